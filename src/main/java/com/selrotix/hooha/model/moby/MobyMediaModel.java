/*
 * Innermost reply object: the media id and url, set by Jackson. Unknown fields are ignored.
 */
package com.selrotix.hooha.model.moby;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MobyMediaModel {

	private String id;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
