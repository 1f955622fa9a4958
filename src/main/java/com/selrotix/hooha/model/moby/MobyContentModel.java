/*
 * Middle layer of the nested reply. Its content holds one media object, read by Jackson.
 */
package com.selrotix.hooha.model.moby;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MobyContentModel {

	private MobyMediaModel media;

	public void setMedia(MobyMediaModel media) {
		this.media = media;
	}
}
