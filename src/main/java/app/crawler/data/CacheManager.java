/*
 * Wraps the site cache so that flush() drops every cached enabled flag.
 */
package app.crawler.data;

public class CacheManager {
	private final SiteCache siteCache;

	public CacheManager(SiteCache siteCache) {
		this.siteCache = siteCache;
	}

	public void flush() {
		siteCache.clear();
	}
}
