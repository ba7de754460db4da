/*
 * Persistent schedule row: a type name, a category, an optional site id, and the last and next run
 * times.
 */
package com.soso.common.cron.schedule;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

@PersistenceCapable(detachable = "true")
public class ScheduleBean {
	/**
	 * Assigned by the datastore when the bean is first made persistent, and null before then.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
	private Long id;

	private String type;
	private String category;
	private Long siteId;
	/**
	 * Both start at 0, so a new bean counts as due at once; reschedule stores epoch milliseconds
	 * here.
	 */
	private Long lastTime = 0L;
	private Long nextTime = 0L;

	public ScheduleBean(String type, String category, Long siteId) {
		this.type = type;
		this.category = category;
		this.siteId = siteId;
	}

	public Long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public Long getSiteId() {
		return siteId;
	}

	public Long getLastTime() {
		return lastTime;
	}

	public void setLastTime(Long lastTime) {
		this.lastTime = lastTime;
	}

	public Long getNextTime() {
		return nextTime;
	}

	public void setNextTime(Long nextTime) {
		this.nextTime = nextTime;
	}
}
