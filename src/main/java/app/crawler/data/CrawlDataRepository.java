/*
 * Contract for reading and writing crawl-data records by id, by an id list, by digest within a
 * site, or by site and date range, together with saving processed data and deploy bookkeeping.
 */
package app.crawler.data;

import com.soso.crawler.model.Crawler_CrawlDataTable;
import com.soso.crawler.model.Crawler_CrawlUrlTable;
import com.soso.crawler.model.Crawler_SiteTable;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CrawlDataRepository {
	Crawler_CrawlDataTable requireCrawlData(Long id);

	Crawler_CrawlDataTable getCrawlDataDetached(Long id);

	List<Crawler_CrawlDataTable> listPendingIds(Long siteId, int startIndex, int pageSize);

	List<Crawler_CrawlDataTable> listCrawlDataByIds(Long[] ids);

	/**
	 * Takes a map from site id to name, owned by the caller, next to the id, so repeated lookups
	 * can share that map.
	 */
	String getSiteNameCached(Map<Long, String> siteNameMap, Long siteId);

	/**
	 * Receives the site and URL beans and their ids, the JSON payload, a duplicate flag and
	 * fetchIndex within total, and returns a boolean result.
	 */
	boolean processAndSaveData(Crawler_SiteTable site,
			Crawler_CrawlUrlTable urlBean, Long urlId, String ruleName, String rootUrl, String json,
			Integer urlStatus, Integer fetchCount, Long siteId, String deployQueueName,
			Long rootId, boolean isDuplicate, int total, int fetchIndex);

	Crawler_CrawlDataTable findByDigest(Long siteId, String digest);

	boolean existsByDigest(Long siteId, String digest);

	Crawler_CrawlDataTable saveCrawlData(Long urlId, String data,
			String urlDesc, String md5Digest, Long siteId, Integer status,
			Date createDate, Long taskId, String archiveKey, Integer fetchCount,
			Integer orderIndex);

	Crawler_CrawlDataTable findLatestBySite(Long siteId);

	/**
	 * startIndex and maxCount page the rows, while startTime and endTime bound them by date.
	 */
	List<Crawler_CrawlDataTable> listBySiteInRange(Long siteId,
			Integer startIndex, Integer maxCount, Date startTime, Date endTime);

	void markDeployStarted(Long id, Long sequence, int deployCount);

	void appendDeployLog(Crawler_CrawlDataTable crawlData, Long sequence, int deployCount);

	void updateDeployLog(Crawler_CrawlDataTable crawlData, String log);
}
