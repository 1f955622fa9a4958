/*
 * Outer Jackson target. The JSON's upload object is read into an ImgurUploadModel.
 */
package com.selrotix.hooha.model.imgur;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImgurResultModel {

	private ImgurUploadModel upload;

	public void setUpload(ImgurUploadModel upload) {
		this.upload = upload;
	}
}
