/*
 * Jackson-read wrapper around a single PostModel; data stays null if the JSON has no data key.
 */
package com.selrotix.hooha.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response holding one post.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostResultModel {

	private PostModel data;

	public PostModel getData() {
		return data;
	}
}
