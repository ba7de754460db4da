/*
 * Stores and reads crawled records for sites. Each record is keyed by a digest string plus a
 * 64-bit hash of the site id and that digest. Reads that need the record's "data" field open a
 * persistence context on the current session's id, add a fetch group for that field, query, detach
 * copies and close the context in a finally block. processAndSaveData parses a JSON batch, digests
 * each record and checks it against the url's previous digest and the store. It saves the new
 * records and enqueues their ids for deploy under a short-lived task. The deploy methods set
 * status 1 and keep a semicolon-separated deploy log.
 */
package app.crawler.data;

import com.soso.common.datastore.Text;
import com.soso.crawler.bean.DataBean;
import com.soso.crawler.model.Crawler_CrawlDataTable;
import com.soso.crawler.model.Crawler_CrawlUrlTable;
import com.soso.crawler.model.Crawler_SiteTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.jdo.FetchGroup;
import javax.jdo.PersistenceManager;

public final class CrawlDataDao implements CrawlDataRepository {
	/**
	 * Supplies the session and the site, task, deploy, event and stat services; every method asks
	 * it for the session again rather than keeping one.
	 */
	private CrawlerContext factory;

	public CrawlDataDao(CrawlerContext factory) {
		this.factory = factory;
	}

	@Override
	public Crawler_CrawlDataTable requireCrawlData(Long id) {
		// Loads through the session without a fetch group or detaching, and throws instead of
		// returning null when the id is unknown.
		Crawler_CrawlDataTable crawlData = (Crawler_CrawlDataTable) factory.getSession().getById(
				Crawler_CrawlDataTable.class, id);
		if (crawlData == null) {
			throw new CrawlDataNotFoundException("CrawlDataTable Object with id \"" + id + "\" not found ! ");
		}
		return crawlData;
	}

	@Override
	public Crawler_CrawlDataTable getCrawlDataDetached(Long id) {
		Crawler_CrawlDataTable crawlData = null;
		DataStoreSession session = factory.getSession();
		PersistenceContext context = PersistenceContextFactory.getInstance()
				.open(session.getSessionId());
		PersistenceManager pm = context.getManager();
		try {

			// Adds "data" to a named fetch group in the plan so the field is loaded and carried
			// into the detached copy, which callers read after the context is closed.
			FetchGroup fg = pm.getFetchGroup(Crawler_CrawlDataTable.class,
					"serializedField");
			fg.addMember("data");
			pm.getFetchPlan().addGroup(
					"serializedField");

			crawlData = (Crawler_CrawlDataTable) session.findById(pm, Crawler_CrawlDataTable.class, id);

			if (crawlData != null) {
				// Detaching lets the returned object outlive the context closed in the finally
				// block.
				crawlData = pm.detachCopy(crawlData);
			}

		} finally {
			context.close();
		}
		return crawlData;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Crawler_CrawlDataTable> listPendingIds(Long siteId, int startIndex,
			int pageSize) {

		// Works in two steps: a paged query for the ids of status-0 records, then a load of the
		// full objects for just those ids.
		String sQuery = "select id from " + Crawler_CrawlDataTable.class.getName()
				+ " where status==0";

		if (siteId != null) {
			sQuery += " & siteId==" + siteId;
		}

		DataStoreSession session = factory.getSession();
		// The end index is startIndex + pageSize, so startIndex 20 with pageSize 10 asks for 20 to
		// 30.
		List<Long> ids = session.queryRange(sQuery, startIndex, startIndex + pageSize);

		if (ids == null || ids.isEmpty()) {
			// Returns null, not an empty list, when no ids match, so callers must check for null.
			return null;
		}

		PersistenceContext context = null;
		PersistenceManager pm = null;
		List<Crawler_CrawlDataTable> list = null;

		context = PersistenceContextFactory.getInstance().open(
				session.getSessionId());
		pm = context.getManager();

		try {

			FetchGroup fg = pm.getFetchGroup(Crawler_CrawlDataTable.class,
					"serializedField");
			fg.addMember("data");
			pm.getFetchPlan().addGroup(
					"serializedField");

			// The second query sorts the loaded page by createDate ascending.
			sQuery = "select from "
					+ Crawler_CrawlDataTable.class.getName()
					+ " where :p.contains(id) order by createDate asc";

			list = session.executeQuery(pm, sQuery, ids);

			if (list != null && !list.isEmpty()) {
				list = (List<Crawler_CrawlDataTable>) pm.detachCopyAll(list);
			}

		} finally {
			context.close();
		}

		return list;

	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Crawler_CrawlDataTable> listCrawlDataByIds(Long[] ids) {

		// A null or empty array yields null without opening a context.
		if (ids == null || ids.length == 0) {
			return null;
		}

		List<Long> idList = Arrays.asList(ids);
		List<Crawler_CrawlDataTable> list = null;
		PersistenceContext context = null;
		PersistenceManager pm = null;

		DataStoreSession session = factory.getSession();
		context = PersistenceContextFactory.getInstance().open(
				session.getSessionId());
		pm = context.getManager();
		try {
			FetchGroup fg = pm.getFetchGroup(Crawler_CrawlDataTable.class,
					"serializedField");
			fg.addMember("data");
			pm.getFetchPlan().addGroup(
					"serializedField");

			String sQuery = "select from "
					+ Crawler_CrawlDataTable.class.getName()
					+ " where :p.contains(id) order by createDate asc";

			list = session.executeQuery(pm, sQuery, idList);

			if (list != null && !list.isEmpty()) {
				list = (List<Crawler_CrawlDataTable>) pm.detachCopyAll(list);
			}
		} finally {
			context.close();
		}

		return list;

	}

	@Override
	public String getSiteNameCached(Map<Long, String> siteNameMap, Long siteId) {
		// The map is the caller's cache. A null name from the site service is stored too, so
		// containsKey stops the same missing site from being looked up again.
		if (siteNameMap.containsKey(siteId)) {
			return siteNameMap.get(siteId);
		} else {

			String siteName = factory.getSiteService().getSiteName(siteId);
			siteNameMap.put(siteId, siteName);
			return siteName;
		}
	}

	@Override
	public boolean processAndSaveData(Crawler_SiteTable site,
			Crawler_CrawlUrlTable urlBean, Long urlId, String ruleName, String rootUrl, String json,
			Integer urlStatus, Integer fetchCount, Long siteId, String deployQueueName,
			Long rootId, boolean isDuplicate, int total, int fetchIndex) {

		List<List<DataBean>> datas = new JsonHelper<List<List<DataBean>>>() {
		}.fromJson(json);

		// Set when any record's digest equals the url's previous digest.
		boolean checkNew = false;

		// stays true while every record is already known
		boolean checkRepeat = true;

		if (datas != null && !datas.isEmpty()) {

			String currentMd5Hash = null;

			// Only on a duplicate url's first fetch whose rule name equals the root url is the
			// url's digest tracked; each record reaching the check below overwrites it.
			boolean digestDuplicate = isDuplicate && fetchCount.intValue() == 1 && ruleName.equals(rootUrl);

			// Records missing from the batch shift the order index. With total 12, 10 records,
			// fetchCount 2 and i 3, the index is 2000000 - (2 + 3) = 1999995, so later records get
			// smaller indexes. The int product stays positive only while fetchCount is at most
			// 2147.
			int differ = total - datas.size();

			List<Long> ids = new ArrayList<Long>();
			Long taskId = null;
			try {

				for (int i = 0, size = datas.size(); i < size; i++) {
					List<DataBean> data = datas.get(i);
					if (data == null || data.isEmpty()) {
						continue;
					}

					// tag each record with the origin id of its url
					if (urlBean.getOriginId() != null) {
						DataBean db = new DataBean();
						db.setName("OriginId");
						db.setValue(urlBean.getOriginId().toString());
						data.add(db);
					}

					String jsonResult = JsonHelper.toJson(data);
					String md5Hash = buildDataDigest(site.getId(), ruleName, data,
							jsonResult);

					if (digestDuplicate) {
						currentMd5Hash = md5Hash;
					}

					boolean found = false;

					// A match with the url's stored digest counts as found even without a store
					// lookup.
					if (md5Hash.equals(urlBean.getOldMd5Digest())) {
						found = true;
						checkNew = true;
					}

					// A record that is neither the url's old digest nor in the store clears
					// checkRepeat and goes on to be saved. A known record is skipped when the site
					// disallows repeat data, and processing stops entirely if it matched the url's
					// old digest. When repeats are allowed but not saved, it is skipped; otherwise
					// it falls through.
					if (!found && !existsByDigest(site.getId(), md5Hash)) {
						checkRepeat = false;
					} else {
						if (!site.isRepeatData()) {
							if (found) {
								break;
							}
							continue;
						}
						if (site.isNotSaveRepeatData()) {
							continue;
						}
					}

					// A known record that got this far reuses its existing row, whose id is
					// enqueued again without a second save.
					Crawler_CrawlDataTable crawlData = findByDigest(site.getId(), md5Hash);

					if (crawlData == null) {

						int orderIndex = fetchCount * 1000000
								- (differ + i);
						try {
							// rootId is passed as the task id and fetchIndex as the fetch count.
							crawlData = saveCrawlData(urlId, jsonResult, rootUrl, md5Hash,
									site.getId(), 0, null, rootId, null, fetchIndex, orderIndex);
						} catch (Exception e) {
							CrawlerLog.error("Save data failure, url:" + rootUrl + ", log:" + e.toString());
							// A failed save is logged and the record is left out of the deploy
							// ids.
							continue;
						}
					}

					ids.add(crawlData.getId());
				}

				if (ids != null && !ids.isEmpty()) {

					// A task is created only when at least one id was collected, and every id is
					// enqueued under it.
					taskId = factory.getTaskService().createTask(rootId, site.getId(), "DEPOLY", site.getDeployQueueName());

					for (Long id : ids) {
						factory.getDeployService().getDeployQueue().enqueue(site.getId(), id, deployQueueName, site.getDeployQueueName(), siteId, taskId);
					}

				}

			} finally {
				if (taskId != null) {
					// The task is removed once enqueueing ends, even if an enqueue threw.
					factory.getTaskService().removeTask(taskId);
				}
			}

			// update url md5Digest
			if (currentMd5Hash != null && !currentMd5Hash.equals(urlBean.getOldMd5Digest())) {
				urlBean.setNewMd5Digest(currentMd5Hash);
				factory.getSiteService().updateCrawlData(urlBean);
			}
		}

		// An empty or null batch leaves checkRepeat true. With repeat data off and an old digest
		// set, an all-known batch or one matching the old digest returns true.
		return (checkNew || checkRepeat) && !site.isRepeatData() && (urlBean == null || urlBean.getOldMd5Digest() != null);
	}

	/**
	 * Builds siteId, ">", rule name and a key. The key joins the values of the beans marked unique
	 * in list order, or is the whole JSON when none is unique. Site 7, rule "r" and unique values
	 * "a","b" give "7>rab". Returns null if hashing throws.
	 */
	private String buildDataDigest(Long siteId, String ruleName, List<DataBean> dataList, String json) {

		String mdContent = siteId + ">" + ruleName;
		String mdKey = "";
		boolean unique = false;
		for (DataBean bean : dataList) {
			if (bean.isUnique()) {
				mdKey += bean.getValue();
				unique = true;
			}
		}

		if (!unique) {
			mdKey = json;
		}

		mdContent += mdKey;

		String md5Digest = null;
		try {
			md5Digest = StringHasher.hash(mdContent);
		} catch (Exception e) {
			md5Digest = null;
		}

		return md5Digest;
	}

	@Override
	public Crawler_CrawlDataTable findByDigest(Long siteId, String digest) {
		// Filters on the numeric hash alongside the digest text and site id, and returns the first
		// match or null.
		String sQuery = "select from "
				+ Crawler_CrawlDataTable.class.getName()
				+ " where md5DigestHash==" + computeDigestHash(siteId, digest)
				+ "  && md5Digest=='" + digest + "' && siteId==" + siteId;
		List<Crawler_CrawlDataTable> list = factory.getSession().queryList(sQuery);
		if (list == null || list.isEmpty()) {
			return null;
		} else {
			return list.get(0);
		}
	}

	@Override
	public boolean existsByDigest(Long siteId, String digest) {
		String sQuery = "select from "
				+ Crawler_CrawlDataTable.class.getName()
				+ " where md5DigestHash==" + computeDigestHash(siteId, digest)
				+ " && md5Digest=='" + digest + "' && siteId==" + siteId;
		// Same filter as findByDigest, but only counts.
		return factory.getSession().count(sQuery) > 0;
	}

	private Long computeDigestHash(Long siteId, String digest) {
		// The hash input is the site id's decimal text followed by the digest: site 7 and "abc"
		// hash "7abc".
		return HashUtil.FNV1_64_HASH.hash(siteId + digest);
	}

	@Override
	public Crawler_CrawlDataTable saveCrawlData(Long urlId, String data,
			String urlDesc, String md5Digest, Long siteId, Integer status,
			Date createDate, Long taskId, String archiveKey, Integer fetchCount,
			Integer orderIndex) {
		// The createDate argument is not used; the record is stamped with the current time, and
		// archiveKey is stored as the check log.
		Crawler_CrawlDataTable dataBean = new Crawler_CrawlDataTable();
		dataBean.setData(new Text(data));
		dataBean.setCrawlUrl(urlDesc);
		dataBean.setMd5Digest(md5Digest);
		dataBean.setCreateDate(new Date());
		dataBean.setSiteId(siteId);
		dataBean.setMd5DigestHash(computeDigestHash(siteId, md5Digest));
		dataBean.setCrawlUrlId(urlId);
		dataBean.setStatus(status);
		dataBean.setCheckLog(archiveKey);
		dataBean.setFetchTimes(fetchCount);
		dataBean.setOrderIndex(orderIndex);
		factory.getSession().save(dataBean);
		// Every save records one event and one per-site stat, plus a per-task stat when taskId is
		// set.
		factory.getEventService().recordEvent(
				1, CrawlEventType.DFD.name(),
				siteId);

		factory.getStatService().recordStat(
				1, CrawlEventType.CD.name(),
				siteId.toString());
		if (taskId != null) {
			factory.getStatService().recordStat(1,
					CrawlEventType.FD.name(), String.valueOf(taskId));
		}

		return dataBean;

	}

	@Override
	public Crawler_CrawlDataTable findLatestBySite(Long siteId) {
		Crawler_CrawlDataTable crawlData = null;
		PersistenceContext context = null;
		PersistenceManager pm = null;

		DataStoreSession session = factory.getSession();
		context = PersistenceContextFactory.getInstance().open(
				session.getSessionId());
		pm = context.getManager();

		try {
			FetchGroup fg = pm.getFetchGroup(Crawler_CrawlDataTable.class,
					"serializedField");
			fg.addMember("data");
			pm.getFetchPlan().addGroup(
					"serializedField");

			String sQuery = "select from " + Crawler_CrawlDataTable.class.getName()
					+ " where siteId==" + siteId + " order by createDate desc";

			List<Crawler_CrawlDataTable> list = session.queryPage(pm, sQuery, 0, 1);

			if (list != null && !list.isEmpty()) {
				crawlData = pm.detachCopy(list.get(0));
			}
		} finally {
			context.close();
		}
		return crawlData;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Crawler_CrawlDataTable> listBySiteInRange(Long siteId,
			Integer startIndex, Integer maxCount, Date startTime, Date endTime) {

		DataStoreSession session = factory.getSession();
		String query = "select id from "
				+ Crawler_CrawlDataTable.class.getName()
				+ " where siteId==" + siteId;

		// With both times the range is inclusive on both ends. With only startTime it becomes an
		// upper bound on createDate, and an endTime given alone is ignored.
		List parameters = new ArrayList(2);
		if (startTime != null && endTime != null) {
			query += " & createDate >= startTimeParam "
					+ " & createDate <= endTimeParam "
					+ "parameters java.util.Date startTimeParam, java.util.Date endTimeParam";
			parameters.add(startTime);
			parameters.add(endTime);
		} else if (startTime != null) {
			query += " & createDate <= startTimeParam "
					+ "parameters java.util.Date startTimeParam";
			parameters.add(startTime);
		}

		// The id tiebreak keeps paging stable for equal dates, and the second query applies the
		// same order to the loaded objects.
		query += " order by createDate desc, id desc";

		List<Long> ids = null;
		if (parameters.isEmpty()) {
			ids = session.queryRange(query, startIndex,
					startIndex + maxCount);
		} else {
			ids = session.queryRangeWithParams(query, startIndex,
					startIndex + maxCount, parameters.toArray());
		}

		if (ids == null || ids.isEmpty()) {
			// Null, not an empty list, when nothing falls in the range.
			return null;
		}

		PersistenceContext context = null;
		PersistenceManager pm = null;
		List<Crawler_CrawlDataTable> list = null;

		context = PersistenceContextFactory.getInstance().open(
				session.getSessionId());
		pm = context.getManager();

		try {

			FetchGroup fg = pm.getFetchGroup(Crawler_CrawlDataTable.class,
					"serializedField");
			fg.addMember("data");
			pm.getFetchPlan().addGroup(
					"serializedField");

			query = "select from "
					+ Crawler_CrawlDataTable.class.getName()
					+ " where :p.contains(id) order by createDate desc, id desc";

			list = session.executeQuery(pm, query, ids);

			if (list != null && !list.isEmpty()) {
				list = (List<Crawler_CrawlDataTable>) pm.detachCopyAll(list);
			}

		} finally {
			context.close();
		}

		return list;
	}

	@Override
	public void markDeployStarted(Long id, Long sequence, int deployCount) {

		// Each entry is sequence:deployCount:millis, and entries are joined with ";".
		String deployLog = sequence + ":" + deployCount + ":"
				+ System.currentTimeMillis();

		PersistenceContext context = null;
		PersistenceManager pm = null;

		DataStoreSession session = factory.getSession();
		context = PersistenceContextFactory.getInstance().open(
				session.getSessionId());
		pm = context.getManager();

		try {
			// If the method returns before commit, the finally block rolls back. This happens when
			// the joined log would exceed 200 characters, and then the record keeps its status and
			// log.
			context.begin();

			Crawler_CrawlDataTable crawlData = (Crawler_CrawlDataTable) session.findById(pm,
					Crawler_CrawlDataTable.class, id);

			if (crawlData != null) {
				// A null or empty log takes the new entry alone; otherwise it is appended after a
				// semicolon.
				if (crawlData.getDeployLog() == null
						|| "".equals(crawlData.getDeployLog())) {
					crawlData.setStatus(1);
					crawlData.setDeployLog(deployLog);
				} else {
					deployLog = crawlData.getDeployLog() + ";" + deployLog;
					if (deployLog.length() > 200) {
						return;
					}
					crawlData.setStatus(1);
					crawlData.setDeployLog(deployLog);
				}
			}

			context.commit();
		} finally {
			if (context.isActive()) {
				context.rollback();
			}
			context.close();
		}

	}

	@Override
	public void appendDeployLog(Crawler_CrawlDataTable crawlData, Long sequence,
			int deployCount) {

		String deployLog = sequence + ":" + deployCount + ":"
				+ System.currentTimeMillis();

		// The joined log is built from the passed object's log before any store access, and a
		// result over 200 characters returns without touching the store.
		if (crawlData.getDeployLog() != null
				&& !"".equals(crawlData.getDeployLog())) {
			deployLog = crawlData.getDeployLog() + ";" + deployLog;
			if (deployLog.length() > 200) {
				return;
			}
		}

		PersistenceContext context = null;
		PersistenceManager pm = null;

		DataStoreSession session = factory.getSession();
		context = PersistenceContextFactory.getInstance().open(
				session.getSessionId());
		pm = context.getManager();

		try {
			context.begin();

			// Reloads by primary key inside the transaction so the write goes to a managed
			// instance rather than the passed copy.
			crawlData = (Crawler_CrawlDataTable) session.findById(pm, Crawler_CrawlDataTable.class,
					crawlData.primaryKey());
			crawlData.setStatus(1);
			crawlData.setDeployLog(deployLog);

			context.commit();
		} finally {
			if (context.isActive()) {
				context.rollback();
			}
			context.close();
		}

	}

	@Override
	public void updateDeployLog(Crawler_CrawlDataTable crawlData, String log) {

		PersistenceContext context = null;
		PersistenceManager pm = null;

		DataStoreSession session = factory.getSession();
		context = PersistenceContextFactory.getInstance().open(
				session.getSessionId());
		pm = context.getManager();

		try {
			context.begin();

			crawlData = (Crawler_CrawlDataTable) session.findById(pm, Crawler_CrawlDataTable.class,
					crawlData.primaryKey());
			crawlData.setStatus(1);
			crawlData.setDeployLog(log);

			context.commit();
		} finally {
			if (context.isActive()) {
				context.rollback();
			}
			context.close();
		}

	}
}
