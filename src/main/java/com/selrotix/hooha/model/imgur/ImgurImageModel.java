/*
 * Size part of the upload reply, read by Jackson through the setters. Extra fields in the JSON are
 * ignored.
 */
package com.selrotix.hooha.model.imgur;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImgurImageModel {

	private int width;
	private int height;

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
