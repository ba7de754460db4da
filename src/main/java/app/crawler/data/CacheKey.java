/*
 * Constants whose name() strings serve as cache-store keys, as CrawlerContext does with LCDATE.
 */
package app.crawler.data;

public enum CacheKey {
	LCDATE, LOGS, LCDATE2
}
