/*
 * Loads crawl URL records by id through the shared session; an unknown id gives null because
 * findById catches the not-found exception.
 */
package app.crawler.data;

import com.soso.crawler.model.Crawler_CrawlUrlTable;

public class CrawlUrlService {
	private final DataStoreSession session;

	public CrawlUrlService(DataStoreSession session) {
		this.session = session;
	}

	public Crawler_CrawlUrlTable findUrlById(Long id) {
		return (Crawler_CrawlUrlTable) session.getById(Crawler_CrawlUrlTable.class, id);
	}
}
