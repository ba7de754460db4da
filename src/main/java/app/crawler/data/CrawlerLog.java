/*
 * Static helpers over one java.util.logging logger: info logs at INFO, error logs at SEVERE.
 */
package app.crawler.data;

import java.util.logging.Logger;

public final class CrawlerLog {
	static final Logger LOGGER = Logger.getLogger("app.crawler");

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void error(String message) {
		LOGGER.severe(message);
	}
}
