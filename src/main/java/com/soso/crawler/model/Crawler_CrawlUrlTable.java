/*
 * Persistent, detachable record of one crawl URL: its site, its address, an origin id, and the old
 * and new content digests.
 */
package com.soso.crawler.model;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

@PersistenceCapable(detachable = "true")
public class Crawler_CrawlUrlTable {
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
	private Long id;

	private Long siteId;
	private String url;
	/**
	 * Has a getter but no setter in this class.
	 */
	private Long originId;
	/**
	 * The old and new digests are separate fields: setting one never changes the other, so
	 * comparing them is left to callers.
	 */
	private String oldMd5Digest;
	private String newMd5Digest;

	public Long getId() {
		return id;
	}

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getOriginId() {
		return originId;
	}

	public String getOldMd5Digest() {
		return oldMd5Digest;
	}

	public void setOldMd5Digest(String oldMd5Digest) {
		this.oldMd5Digest = oldMd5Digest;
	}

	public void setNewMd5Digest(String newMd5Digest) {
		this.newMd5Digest = newMd5Digest;
	}
}
