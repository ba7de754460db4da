/*
 * Logs an exception and its stack trace at SEVERE through CrawlerLog's logger.
 */
package app.crawler.data;

import java.util.logging.Level;

public final class ErrorReporter {
	public static void report(Exception e) {
		CrawlerLog.LOGGER.log(Level.SEVERE, e.toString(), e);
	}
}
