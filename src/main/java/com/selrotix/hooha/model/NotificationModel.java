/*
 * Jackson bean for a push payload. All fields are read only through getters, and a missing key
 * gives null.
 */
package com.selrotix.hooha.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A push message: the post id, its text, a title, the sender's avatar URL and the thread id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationModel {

	private String id;
	private String text;
	private String title;
	private String avatar;
	private String thread;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getThread() {
		return thread;
	}
}
