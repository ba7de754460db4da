/*
 * Bundles shared state for the crawler services: the site cache and config Properties passed in,
 * plus two in-memory caches created with each instance, one generic and one mapping strings to
 * Object arrays.
 */
package app.crawler.data;

import java.util.Properties;

public class Services {
	private final SiteCache siteCache;
	private final CacheStore<Object, Object> urlCache = new CacheStore<Object, Object>();
	private final CacheStore<String, Object[]> callbackCache = new CacheStore<String, Object[]>();
	private final Properties systemConfig;

	public Services(SiteCache siteCache, Properties systemConfig) {
		this.siteCache = siteCache;
		this.systemConfig = systemConfig;
	}

	public SiteCache getSiteCache() {
		return siteCache;
	}

	public CacheStore<Object, Object> getUrlCache() {
		return urlCache;
	}

	public CacheStore<String, Object[]> getCallbackCache() {
		return callbackCache;
	}

	public Properties getSystemConfig() {
		return systemConfig;
	}
}
