/*
 * Builds and owns the crawler's whole service graph around one session named "crawler" and one
 * Properties object. The properties are loaded from a classpath file in the constructor body,
 * which runs after every field initializer. Services, TaskConfig and ConfigService therefore hold
 * the same, still empty object and see loaded values only once construction ends. SiteService,
 * CrawlUrlService and ScheduleService share the base session. SiteCache is shared by Services and
 * CacheManager, so a flush clears what Services reads.
 */
package app.crawler.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class CrawlerContext extends ContextBase {
	private final Properties config = new Properties();
	/**
	 * Per-id timestamps, shared with callers through getLastSeenMap; evictCache removes one entry.
	 */
	private final Map<Long, Long> lastSeenMap = new ConcurrentHashMap<Long, Long>();
	private final SiteService siteService = new SiteService(getSession());
	private final CrawlUrlService crawlUrlService = new CrawlUrlService(getSession());
	private final SiteCache siteCache = new SiteCache(siteService);
	private final Services services = new Services(siteCache, config);
	private final CacheManager cacheManager = new CacheManager(siteCache);
	private final TaskConfig taskConfig = new TaskConfig(config);
	private final ConfigService configService = new ConfigService(config);
	private final TaskService taskService = new TaskService();
	private final DeployService deployService = new DeployService();
	private final StatService statService = new StatService();
	private final ScheduleService scheduleService = new ScheduleService(getSession());
	private final CallbackService callbackService = new CallbackService();

	public CrawlerContext() {
		super("crawler");
		// The field initializers that call getSession() have already run, which works because
		// super() created the session first. An IOException is rethrown unchecked.
		try (InputStream in = CrawlerContext.class.getResourceAsStream("/crawler.properties")) {
			config.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Map<Long, Long> getLastSeenMap() {
		return lastSeenMap;
	}

	public void evictCache(Long id) {
		lastSeenMap.remove(id);
	}

	public void setLcDate(Long time) {
		getCacheStore().put(CacheKey.LCDATE.name(), time);
	}

	public Long newSnapshotTime() {
		return System.currentTimeMillis();
	}

	public SiteService getSiteService() {
		return siteService;
	}

	public CrawlUrlService getCrawlUrlService() {
		return crawlUrlService;
	}

	public Services getServices() {
		return services;
	}

	public CacheManager getCacheManager() {
		return cacheManager;
	}

	public TaskConfig getTaskConfig() {
		return taskConfig;
	}

	public ConfigService getConfigService() {
		return configService;
	}

	public TaskService getTaskService() {
		return taskService;
	}

	public DeployService getDeployService() {
		return deployService;
	}

	/**
	 * Returns the same StatService instance as getStatService.
	 */
	public StatService getEventService() {
		return statService;
	}

	public StatService getStatService() {
		return statService;
	}

	public ScheduleService getScheduleService() {
		return scheduleService;
	}

	public CallbackService getCallbackService() {
		return callbackService;
	}
}
