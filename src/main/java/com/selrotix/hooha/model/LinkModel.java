/*
 * Jackson bean for a link entity; only the URL is kept.
 */
package com.selrotix.hooha.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A link entity of a post or message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkModel {

	private String url;

	public String getUrl() {
		return url;
	}
}
