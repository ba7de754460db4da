/*
 * Reads sites and saves crawl URL records through the shared session. findSite gives null for an
 * unknown id, and updateCrawlData persists the URL in its own transaction.
 */
package app.crawler.data;

import com.soso.crawler.model.Crawler_CrawlUrlTable;
import com.soso.crawler.model.Crawler_SiteTable;

public class SiteService {
	private final DataStoreSession session;

	public SiteService(DataStoreSession session) {
		this.session = session;
	}

	public Crawler_SiteTable findSite(Long siteId) {
		return (Crawler_SiteTable) session.getById(Crawler_SiteTable.class, siteId);
	}

	public String getSiteName(Long siteId) {
		return findSite(siteId).getName();
	}

	public void updateCrawlData(Crawler_CrawlUrlTable url) {
		session.save(url);
	}
}
