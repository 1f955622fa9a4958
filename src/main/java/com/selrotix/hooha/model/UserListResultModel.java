/*
 * Jackson-read response pairing a list of UserModel with its MetaModel, the same shape as the post
 * list response; unknown keys are ignored.
 */
package com.selrotix.hooha.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response holding a page of users and its meta.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserListResultModel {

	private ArrayList<UserModel> data;
	private MetaModel meta;

	public ArrayList<UserModel> getData() {
		return data;
	}

	public MetaModel getMeta() {
		return meta;
	}
}
