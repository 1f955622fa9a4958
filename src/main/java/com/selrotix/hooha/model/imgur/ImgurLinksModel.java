/*
 * Link part of the upload reply: the original image url and a page url, set by Jackson. Other link
 * fields are skipped.
 */
package com.selrotix.hooha.model.imgur;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImgurLinksModel {

	private String original;
	private String imgurPage;

	public void setOriginal(String original) {
		this.original = original;
	}

	public void setImgurPage(String imgurPage) {
		this.imgurPage = imgurPage;
	}
}
