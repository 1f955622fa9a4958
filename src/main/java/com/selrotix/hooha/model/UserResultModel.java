/*
 * Jackson-read wrapper around a single UserModel under the data key; unknown keys are ignored.
 */
package com.selrotix.hooha.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response holding one user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserResultModel {

	private UserModel data;

	public UserModel getData() {
		return data;
	}
}
