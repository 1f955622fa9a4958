/*
 * Jackson bean for the token response. The fields are read only, through getters.
 */
package com.selrotix.hooha.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response of the token request: an access token, or an error with its text and title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthModel {

	/**
	 * Null when the response has no such key.
	 */
	private String accessToken;
	private String error;
	private String errorText;
	private String errorTitle;

	public String getAccessToken() {
		return accessToken;
	}

	public String getError() {
		return error;
	}

	public String getErrorText() {
		return errorText;
	}

	public String getErrorTitle() {
		return errorTitle;
	}
}
