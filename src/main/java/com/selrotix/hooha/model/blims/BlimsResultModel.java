/*
 * Jackson target for a reply that wraps one BlimsUploadModel under the key result, skipping
 * unknown fields.
 */
package com.selrotix.hooha.model.blims;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BlimsResultModel {

	private BlimsUploadModel result;

	public void setResult(BlimsUploadModel result) {
		this.result = result;
	}
}
