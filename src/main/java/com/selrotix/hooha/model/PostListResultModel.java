/*
 * Jackson-read response pairing a list of posts with its MetaModel; unknown JSON keys are skipped
 * instead of failing the read.
 */
package com.selrotix.hooha.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response holding a page of posts and its meta.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostListResultModel {

	private ArrayList<PostModel> data;
	private MetaModel meta;

	public ArrayList<PostModel> getData() {
		return data;
	}

	public MetaModel getMeta() {
		return meta;
	}
}
