/*
 * Plain data holder for a user profile, filled from JSON and read through getters, with
 * setUsername as its only mutator. The nested Description, Image and Counts classes are static, so
 * each can be created on its own without an enclosing UserModel, and keys absent from the JSON
 * leave fields at null, 0 or false.
 */
package com.selrotix.hooha.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user. Read by Jackson and also written by Gson inside queued post tasks, so it holds only plain
 * fields and nested value objects.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserModel {

	private String id;
	private String username;
	private String name;
	private Description description;
	private String timezone;
	private String locale;
	private Image avatarImage;
	private Image coverImage;
	private String type;
	/**
	 * Kept as the raw string from the JSON; nothing here parses it into a date.
	 */
	private String createdAt;
	private Counts counts;
	private boolean followsYou;
	private boolean youFollow;
	private boolean youMuted;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * The only setter, so username is the one field callers can change after reading; getters hand
	 * back the nested objects themselves, not copies.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public Description getDescription() {
		return description;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getLocale() {
		return locale;
	}

	public Image getAvatarImage() {
		return avatarImage;
	}

	public Image getCoverImage() {
		return coverImage;
	}

	public String getType() {
		return type;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public Counts getCounts() {
		return counts;
	}

	public boolean isFollowsYou() {
		return followsYou;
	}

	public boolean isYouFollow() {
		return youFollow;
	}

	public boolean isYouMuted() {
		return youMuted;
	}

	/**
	 * The profile text as plain text and as HTML.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Description {

		private String text;
		private String html;

		public String getText() {
			return text;
		}

		public String getHtml() {
			return html;
		}
	}

	/**
	 * An avatar or cover image.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Image {

		private String url;
		private int width;
		private int height;

		public String getUrl() {
			return url;
		}
	}

	/**
	 * The user's counters.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Counts {

		/**
		 * Counters stay 0 when the JSON omits them, so 0 can mean absent as well as none.
		 */
		private int following;
		private int followers;
		private int posts;
		private int stars;

		public int getFollowing() {
			return following;
		}

		public int getFollowers() {
			return followers;
		}

		public int getPosts() {
			return posts;
		}

		public int getStars() {
			return stars;
		}
	}
}
