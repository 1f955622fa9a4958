/*
 * Jackson target for an upload reply holding an id, an image url and its width and height. Fields
 * absent from the JSON keep null or 0.
 */
package com.selrotix.hooha.model.imgly;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImglyResultModel {

	private String id;
	private String url;
	private int width;
	private int height;

	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
