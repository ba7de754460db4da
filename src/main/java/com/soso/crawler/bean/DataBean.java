/*
 * Mutable holder of a named string value and a unique flag that defaults to false.
 */
package com.soso.crawler.bean;

public class DataBean {
	private String name;
	private String value;
	private boolean unique;

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isUnique() {
		return unique;
	}
}
