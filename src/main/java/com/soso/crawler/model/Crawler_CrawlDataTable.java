/*
 * Persistent, detachable crawl-data record holding the crawled content with its URL, digests,
 * logs, owning site and status counters.
 */
package com.soso.crawler.model;

import com.soso.common.datastore.Text;

import java.util.Date;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

@PersistenceCapable(detachable = "true")
public class Crawler_CrawlDataTable {
	/**
	 * Assigned by the datastore on the first persist; primaryKey() returns the same value as
	 * getId().
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
	private Long id;

	/**
	 * Stored serialized and kept out of the default fetch group, so it loads only when accessed on
	 * a managed instance. A detached copy has it only if it was fetched before detaching.
	 */
	@Persistent(serialized = "true", defaultFetchGroup = "false")
	private Text data;

	private String crawlUrl;
	private String md5Digest;
	private String checkLog;
	private String deployLog;
	private Date createDate;
	private Long siteId;
	/**
	 * A Long companion to md5Digest; this class never derives either one from the other.
	 */
	private Long md5DigestHash;
	private Long crawlUrlId;
	/**
	 * status, fetchTimes and orderIndex are boxed, so each stays null until set.
	 */
	private Integer status;
	private Integer fetchTimes;
	private Integer orderIndex;

	public Long getId() {
		return id;
	}

	public Long primaryKey() {
		return id;
	}

	public Text getData() {
		return data;
	}

	public void setData(Text data) {
		this.data = data;
	}

	public void setCrawlUrl(String crawlUrl) {
		this.crawlUrl = crawlUrl;
	}

	public void setMd5Digest(String md5Digest) {
		this.md5Digest = md5Digest;
	}

	public void setCheckLog(String checkLog) {
		this.checkLog = checkLog;
	}

	public String getDeployLog() {
		return deployLog;
	}

	public void setDeployLog(String deployLog) {
		this.deployLog = deployLog;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public void setMd5DigestHash(Long md5DigestHash) {
		this.md5DigestHash = md5DigestHash;
	}

	public void setCrawlUrlId(Long crawlUrlId) {
		this.crawlUrlId = crawlUrlId;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setFetchTimes(Integer fetchTimes) {
		this.fetchTimes = fetchTimes;
	}

	public void setOrderIndex(Integer orderIndex) {
		this.orderIndex = orderIndex;
	}
}
