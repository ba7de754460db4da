/*
 * Unchecked exception that holds only a message, so callers need not declare it.
 */
package app.crawler.data;

public class CrawlDataNotFoundException extends RuntimeException {
	public CrawlDataNotFoundException(String message) {
		super(message);
	}
}
