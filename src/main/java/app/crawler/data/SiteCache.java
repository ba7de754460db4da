/*
 * Memoizes each site's enabled flag, loading the site once per id; a missing site counts as
 * disabled. Cached values, false included, stay until clear(), so database changes go unseen until
 * then.
 */
package app.crawler.data;

import com.soso.crawler.model.Crawler_SiteTable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SiteCache {
	private final SiteService siteService;
	private final Map<Long, Boolean> enabled = new ConcurrentHashMap<Long, Boolean>();

	public SiteCache(SiteService siteService) {
		this.siteService = siteService;
	}

	public boolean isEnabled(Long siteId) {
		return enabled.computeIfAbsent(siteId, id -> {
			Crawler_SiteTable site = siteService.findSite(id);
			return site != null && site.isEnabled();
		});
	}

	public void clear() {
		enabled.clear();
	}
}
