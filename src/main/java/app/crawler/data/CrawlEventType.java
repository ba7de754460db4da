/*
 * Fixed set of three event-type constants, in the order declared.
 */
package app.crawler.data;

public enum CrawlEventType {
	DFD, CD, FD
}
