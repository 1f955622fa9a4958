/*
 * Jackson fills this through its setters with an uploaded media item. It holds the media url and
 * pixel size, a short code, a thumbnail with its own url and size, and a title. It also holds
 * author and provider names and urls, and an embeddable url.
 */
package com.selrotix.hooha.model.blims;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * ignoreUnknown lets the reply carry fields that have no matching setter without the read failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlimsUploadModel {

	private String url;
	/**
	 * Width, height and the thumbnail sizes are primitive ints, so they stay 0 when the JSON
	 * leaves them out.
	 */
	private int width;
	private int height;
	private String shortCode;
	private String thumbnailUrl;
	private int thumbnailWidth;
	private int thumbnailHeight;
	private String title;
	private String authorName;
	private String authorUrl;
	private String providerName;
	private String providerUrl;
	private String embeddableUrl;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setEmbeddableUrl(String embeddableUrl) {
		this.embeddableUrl = embeddableUrl;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public void setAuthorUrl(String authorUrl) {
		this.authorUrl = authorUrl;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumbnailHeight(int thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
	}

	public void setThumbnailWidth(int thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
