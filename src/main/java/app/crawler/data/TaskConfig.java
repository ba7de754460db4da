/*
 * Exposes schedule strings from the shared crawler properties, with one getter per "schedule."
 * key. Each call reads the Properties afresh, so values loaded after construction are seen, and a
 * missing key returns null.
 */
package app.crawler.data;

import java.util.Properties;

public class TaskConfig {
	private final Properties config;

	public TaskConfig(Properties config) {
		this.config = config;
	}

	/**
	 * Each getter maps straight to its key: getCrawlSchedule reads schedule.crawl, and
	 * getEveryMinsSchedule reads schedule.everyMins.
	 */
	public String getCrawlSchedule() {
		return config.getProperty("schedule.crawl");
	}

	public String getDeploySchedule() {
		return config.getProperty("schedule.deploy");
	}

	public String getRemoveDataSchedule() {
		return config.getProperty("schedule.removeData");
	}

	public String getUpdateUrlSchedule() {
		return config.getProperty("schedule.updateUrl");
	}

	public String getPersistentCacheSchedule() {
		return config.getProperty("schedule.persistentCache");
	}

	public String getRetryDeploySchedule() {
		return config.getProperty("schedule.retryDeploy");
	}

	public String getStatisticSchedule() {
		return config.getProperty("schedule.statistic");
	}

	public String getEveryMinsSchedule() {
		return config.getProperty("schedule.everyMins");
	}

	public String getSpiderCheckSchedule() {
		return config.getProperty("schedule.spiderCheck");
	}

	public String getSpiderResetSchedule() {
		return config.getProperty("schedule.spiderReset");
	}

	public String getGaeCheckSchedule() {
		return config.getProperty("schedule.gaeCheck");
	}
}
