/*
 * Groups the size object and the links object that Jackson reads from the upload part of the
 * reply.
 */
package com.selrotix.hooha.model.imgur;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImgurUploadModel {

	private ImgurImageModel image;
	private ImgurLinksModel links;

	public void setImage(ImgurImageModel image) {
		this.image = image;
	}

	public void setLinks(ImgurLinksModel links) {
		this.links = links;
	}
}
