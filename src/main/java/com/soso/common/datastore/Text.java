/*
 * Serializable holder for one string value, which is set only at construction.
 */
package com.soso.common.datastore;

import java.io.Serializable;

public class Text implements Serializable {
	private String value;

	public Text(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
