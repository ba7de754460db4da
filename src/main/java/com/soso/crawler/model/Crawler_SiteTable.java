/*
 * Persistent, detachable site record: name, enabled flag, repeat-data options, deploy queue name,
 * and interval and delay settings.
 */
package com.soso.crawler.model;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

@PersistenceCapable(detachable = "true")
public class Crawler_SiteTable {
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
	private Long id;

	private String name;
	/**
	 * SiteCache reads this through isEnabled and caches it, so a change takes effect there only
	 * after the cache is cleared.
	 */
	private boolean enabled;
	/**
	 * repeatData and notSaveRepeatData have only getters, so here they keep their stored values or
	 * the default false.
	 */
	private boolean repeatData;
	private boolean notSaveRepeatData;
	private String deployQueueName;
	/**
	 * Boxed like delay, so either one reads null until set.
	 */
	private Integer interval;
	private Integer delay;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isRepeatData() {
		return repeatData;
	}

	public boolean isNotSaveRepeatData() {
		return notSaveRepeatData;
	}

	public String getDeployQueueName() {
		return deployQueueName;
	}

	public Integer getInterval() {
		return interval;
	}

	public void setInterval(Integer interval) {
		this.interval = interval;
	}

	public Integer getDelay() {
		return delay;
	}
}
