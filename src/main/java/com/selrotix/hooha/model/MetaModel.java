/*
 * Jackson bean for a list response's paging data. The setters allow a meta to be built in code as
 * well as read from JSON.
 */
package com.selrotix.hooha.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The "meta" part of a list response: the id range of the page and whether older items exist.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaModel {

	private String minId;
	private String maxId;
	/**
	 * false when the key is missing.
	 */
	private boolean more;

	public String getMinId() {
		return minId;
	}

	public void setMinId(String minId) {
		this.minId = minId;
	}

	public String getMaxId() {
		return maxId;
	}

	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}
}
