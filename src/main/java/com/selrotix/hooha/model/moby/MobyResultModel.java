/*
 * Top of the nested reply. Jackson reads its content object into MobyContentModel.
 */
package com.selrotix.hooha.model.moby;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MobyResultModel {

	private MobyContentModel content;

	public void setContent(MobyContentModel content) {
		this.content = content;
	}
}
