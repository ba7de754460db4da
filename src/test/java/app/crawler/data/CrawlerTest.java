/*
 * JUnit tests that drive CrawlDataDao, CrawlerScheduler and MinuteTaskRunner against an in-memory
 * H2 database. All tests share one static CrawlerContext and DAO built once in setUp. The site and
 * url helpers save rows at once through the context session, so their generated ids can be used
 * straight away. Most assertions query by a freshly created site id, so rows that other tests
 * leave behind do not count.
 */
package app.crawler.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.soso.common.cron.schedule.ScheduleBean;
import com.soso.crawler.model.Crawler_CrawlDataTable;
import com.soso.crawler.model.Crawler_CrawlUrlTable;
import com.soso.crawler.model.Crawler_SiteTable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class CrawlerTest {
	private static CrawlerContext context;
	private static CrawlDataDao dao;

	@BeforeClass
	public static void setUp() {
		// The property is set before the context is built so its connection points at the named
		// in-memory H2 database; DB_CLOSE_DELAY=-1 keeps that database alive for the whole JVM
		// even when no connection is open.
		System.setProperty("javax.jdo.option.ConnectionURL", "jdbc:h2:mem:crawler;DB_CLOSE_DELAY=-1");
		context = new CrawlerContext();
		dao = new CrawlDataDao(context);
	}

	/**
	 * A null interval leaves the site without a crawl interval, unlike the 30 used in the
	 * scheduler test.
	 */
	private static Crawler_SiteTable site(boolean enabled, Integer interval) {
		Crawler_SiteTable site = new Crawler_SiteTable();
		site.setName("news");
		site.setEnabled(enabled);
		site.setInterval(interval);
		context.getSession().save(site);
		return site;
	}

	private static Crawler_CrawlUrlTable url(Crawler_SiteTable site, String address) {
		Crawler_CrawlUrlTable url = new Crawler_CrawlUrlTable();
		url.setSiteId(site.getId());
		url.setUrl(address);
		context.getSession().save(url);
		return url;
	}

	@Test
	public void storesPageRecordsOnceByDigest() {
		Crawler_SiteTable site = site(true, null);
		Crawler_CrawlUrlTable url = url(site, "http://news/");
		// Two page records in one JSON array; only the first one's field is flagged unique.
		String json = "[[{\"name\":\"title\",\"value\":\"A\",\"unique\":true}],[{\"name\":\"title\",\"value\":\"B\"}]]";
		assertFalse(dao.processAndSaveData(site, url, url.getId(), "http://news/", "http://news/", json, 0, 1,
				site.getId(), "deploy", null, true, 2, 1));
		// The second and third arguments page the ids: the whole range gives both, while starting
		// at 1 with size 1 gives just one.
		assertEquals(2, dao.listPendingIds(site.getId(), 0, 10).size());
		assertEquals(1, dao.listPendingIds(site.getId(), 1, 1).size());

		// Once the url carries an old digest, the same call returns true and stores nothing new,
		// so the count stays at 2.
		url.setOldMd5Digest("known");
		assertTrue(dao.processAndSaveData(site, url, url.getId(), "http://news/", "http://news/", json, 0, 1,
				site.getId(), "deploy", null, true, 2, 1));
		assertEquals(2, dao.listPendingIds(site.getId(), 0, 10).size());
	}

	@Test
	public void readsCrawlData() throws Exception {
		Long siteId = site(true, null).getId();
		Crawler_CrawlDataTable first = dao.saveCrawlData(1L, "[\"a\"]", "http://a/", "a", siteId, 0, null, null, null, 1, 1);
		// The 5 ms pause puts `between` strictly after the first record's time, so the window
		// below holds only the second record.
		Thread.sleep(5);
		Date between = new Date();
		Crawler_CrawlDataTable second = dao.saveCrawlData(1L, "[\"b\"]", "http://b/", "b", siteId, 0, null, null, null, 1, 2);

		// An id that cannot exist must raise rather than return null.
		assertThrows(CrawlDataNotFoundException.class, () -> dao.requireCrawlData(-1L));
		assertEquals("[\"a\"]", dao.getCrawlDataDetached(first.getId()).getData().getValue());
		assertEquals(2, dao.listCrawlDataByIds(new Long[] { first.getId(), second.getId() }).size());
		assertEquals(second.getId(), dao.findLatestBySite(siteId).getId());
		List<Crawler_CrawlDataTable> window = dao.listBySiteInRange(siteId, 0, 10, between, new Date());
		assertEquals(1, window.size());
		assertEquals("[\"b\"]", window.get(0).getData().getValue());
	}

	@Test
	public void keepsDeployLogs() {
		Long siteId = site(true, null).getId();
		Long id = dao.saveCrawlData(1L, "[]", "http://a/", "log", siteId, 0, null, null, null, 1, 1).getId();

		dao.markDeployStarted(id, 7L, 1);
		// Starting a deploy takes the record out of the pending set; with nothing pending the DAO
		// returns null, not an empty list.
		assertNull(dao.listPendingIds(siteId, 0, 10));
		dao.appendDeployLog(dao.requireCrawlData(id), 8L, 2);
		// Entries take the form id:number:digits and are joined with ';'.
		assertTrue(dao.requireCrawlData(id).getDeployLog().matches("7:1:\\d+;8:2:\\d+"));

		// A log already 190 characters long is left exactly as it was by a later start and append.
		String full = "x".repeat(190);
		dao.updateDeployLog(dao.requireCrawlData(id), full);
		dao.markDeployStarted(id, 9L, 3);
		dao.appendDeployLog(dao.requireCrawlData(id), 9L, 3);
		assertEquals(full, dao.requireCrawlData(id).getDeployLog());
	}

	@Test
	public void cachesSiteName() {
		Long siteId = site(true, null).getId();
		Map<Long, String> names = new HashMap<Long, String>();
		assertEquals("news", dao.getSiteNameCached(names, siteId));
		// A name already in the map wins over the database, so the map is checked first.
		names.put(siteId, "cached");
		assertEquals("cached", dao.getSiteNameCached(names, siteId));
	}

	@Test
	public void schedulerMovesDueBeansOn() throws Exception {
		// The timezone is set before the singleton is fetched.
		context.getServices().getSystemConfig().setProperty("system.property.timezone", "Asia/Tokyo");
		CrawlerScheduler scheduler = CrawlerScheduler.getInstance(context);
		List<ScheduleBean> globals = scheduler.getPendingBeans();
		// There is one global pending bean for each ScheduleType.
		assertEquals(ScheduleType.values().length, globals.size());
		for (ScheduleBean bean : globals) {
			assertTrue(scheduler.reschedule(bean));
			if (bean.getType().equals(ScheduleType.EVERY_MINS_TASK.name())) {
				assertEquals(0, bean.getNextTime() % 60000);
				assertTrue(bean.getNextTime() - bean.getLastTime() <= 60000);
			} else if (bean.getType().equals(ScheduleType.REMOVE_DATA.name())) {
				// 18 × 3,600,000 = 64,800,000 ms into the UTC day, which is 18:00 UTC, or 03:00 in
				// the Asia/Tokyo zone set above.
				assertEquals(18 * 3600000, bean.getNextTime() % 86400000);
			}
		}

		ScheduleBean refused = new ScheduleBean(ScheduleType.CRAWL.name(), "1", site(false, null).getId());
		ScheduleBean moved = new ScheduleBean(ScheduleType.CRAWL.name(), "1", site(true, 30).getId());
		context.getSession().save(refused);
		context.getSession().save(moved);
		// A bean for a disabled site is refused and stays pending; the 30-minute site moves on by
		// 30 × 60,000 = 1,800,000 ms.
		assertFalse(scheduler.reschedule(refused));
		assertTrue(scheduler.reschedule(moved));
		assertEquals(30 * 60000L, moved.getNextTime() - moved.getLastTime());
		List<ScheduleBean> pending = scheduler.getPendingBeans();
		assertEquals(1, pending.size());
		assertEquals(refused.getId(), pending.get(0).getId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void minuteTaskResendsDueCallbacksAndDropsStaleUrls() throws Exception {
		// The handler runs on server threads while the test thread reads, hence the thread-safe
		// list.
		List<String> received = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back for the callback url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// -1 sends the 200 status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			Crawler_SiteTable site = site(true, null);
			Long due = url(site, "http://due/").getId();
			Long fresh = url(site, "http://fresh/").getId();
			Crawler_CrawlUrlTable orphan = url(site, "http://orphan/");
			// Site id -1 matches no site, so this url is an orphan.
			orphan.setSiteId(-1L);
			context.getSession().save(orphan);
			String callbackUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			long now = System.currentTimeMillis();
			CacheStore<String, Object[]> callbacks = context.getServices().getCallbackCache();
			// The due and orphan entries start 6 minutes in the past; the fresh entry starts now
			// and must survive the run.
			callbacks.put(due.toString(), new Object[] { now - 6 * 60000L, callbackUrl, now, false,
					"application/json", 1, "crawl", false, 0, 1, 0 });
			callbacks.put(orphan.getId().toString(), new Object[] { now - 6 * 60000L, callbackUrl, now, false,
					"application/json", 1, "crawl", false, 0, 1, 0 });
			callbacks.put(fresh.toString(), new Object[] { now, callbackUrl, now, false,
					"application/json", 1, "crawl", false, 0, 1, 0 });
			// The due url also has a last-seen time, an LCDATE2 entry 2 minutes old and a cached
			// url, and the run must clear all of them.
			context.getLastSeenMap().put(due, now);
			((Map<String, Long>) context.getCacheStore().getMap(CacheKey.LCDATE2.name())).put(due.toString(), now - 120000L);
			context.getServices().getUrlCache().put(due, "cached");

			new MinuteTaskRunner(context).execute(null);

			// Two posts arrive, one per stale entry, and one of them carries the due url.
			assertEquals(2, received.size());
			assertTrue(String.join("", received).contains("http://due/"));
			assertNull(callbacks.get(due.toString()));
			assertNull(callbacks.get(orphan.getId().toString()));
			assertNotNull(callbacks.get(fresh.toString()));
			assertFalse(context.getLastSeenMap().containsKey(due));
			assertNull(context.getServices().getUrlCache().get(due));
		} finally {
			// The server is stopped in finally so its port is freed even when an assertion fails.
			server.stop(0);
		}
	}
}
