/*
 * Jackson bean for a channel, with nested Counts and Acl types. Unknown keys are skipped. setTitle
 * is the only setter.
 */
package com.selrotix.hooha.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A channel. The title is not in the JSON; it is set from the members' names before storing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelModel {

	private String id;
	private String type;
	private String title;
	private UserModel owner;
	/**
	 * null when the JSON has no counts object.
	 */
	private Counts counts;
	private boolean hasUnread;
	private boolean youCanEdit;
	private boolean youSubscribed;
	/**
	 * The latest message as an object, kept next to its id.
	 */
	private MessageModel recentMessage;
	private String recentMessageId;
	/**
	 * null when the JSON has no writers object.
	 */
	private Acl writers;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public UserModel getOwner() {
		return owner;
	}

	public Counts getCounts() {
		return counts;
	}

	public boolean hasUnread() {
		return hasUnread;
	}

	public boolean isYouCanEdit() {
		return youCanEdit;
	}

	public boolean isYouSubscribed() {
		return youSubscribed;
	}

	public MessageModel getRecentMessage() {
		return recentMessage;
	}

	public String getRecentMessageId() {
		return recentMessageId;
	}

	public Acl getWriters() {
		return writers;
	}

	/**
	 * The channel's counters.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Counts {

		private int messages;

		public int getMessages() {
			return messages;
		}
	}

	/**
	 * An access list; getUserIds returns a copy the caller may change.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Acl {

		/**
		 * Starts empty, so a writers object without user ids gives an empty list, not null.
		 */
		private ArrayList<String> userIds = new ArrayList<String>();

		public ArrayList<String> getUserIds() {
			return new ArrayList<String>(userIds);
		}
	}
}
