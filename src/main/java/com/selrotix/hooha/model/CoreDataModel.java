/*
 * Abstract Jackson base for posts and channel messages. The JSON fields are read only through
 * getters. The embed fields are set through setters, and the image and location getters return
 * them. Unknown keys are skipped.
 */
package com.selrotix.hooha.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Fields shared by posts and channel messages. The embed fields are not read from JSON; AnnotationUtil
 * fills them from the annotations and links, and the image and location getters return them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class CoreDataModel {

	private String id;
	private String text;
	private String html;
	private String createdAt;
	private String replyTo;
	private String threadId;
	private int numReplies;
	private boolean isDeleted;
	private UserModel user;
	/**
	 * annotations and entities are null when the JSON has no such key.
	 */
	private ArrayList<AnnotationModel> annotations;
	private Entities entities;

	/**
	 * Until set, the URL and location name are null and the numbers are 0.
	 */
	private String embedImageUrl;
	private int embedImageWidth;
	private int embedImageHeight;
	private String embedLocationName;
	private double embedLocationLat;
	private double embedLocationLon;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getHtml() {
		return html;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public String getThreadId() {
		return threadId;
	}

	public int getNumReplies() {
		return numReplies;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public UserModel getUser() {
		return user;
	}

	public ArrayList<AnnotationModel> getAnnotations() {
		return annotations;
	}

	public Entities getEntities() {
		return entities;
	}

	public String getEmbedImageUrl() {
		return embedImageUrl;
	}

	public void setEmbedImageUrl(String embedImageUrl) {
		this.embedImageUrl = embedImageUrl;
	}

	public void setEmbedImageWidth(int embedImageWidth) {
		this.embedImageWidth = embedImageWidth;
	}

	public void setEmbedImageHeight(int embedImageHeight) {
		this.embedImageHeight = embedImageHeight;
	}

	public void setEmbedLocationName(String embedLocationName) {
		this.embedLocationName = embedLocationName;
	}

	public void setEmbedLocationLat(double embedLocationLat) {
		this.embedLocationLat = embedLocationLat;
	}

	public void setEmbedLocationLon(double embedLocationLon) {
		this.embedLocationLon = embedLocationLon;
	}

	/**
	 * Returns the single embed image URL.
	 */
	public String getImageUrls() {
		return embedImageUrl;
	}

	public int getImageWidth() {
		return embedImageWidth;
	}

	public int getImageHeight() {
		return embedImageHeight;
	}

	/**
	 * Null when no location was set, which tells it apart from real coordinates of 0.0.
	 */
	public String getLocationName() {
		return embedLocationName;
	}

	public double getLatitude() {
		return embedLocationLat;
	}

	public double getLongitude() {
		return embedLocationLon;
	}

	/**
	 * The "entities" object; only the links are used.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Entities {

		/**
		 * null when the entities object has no links.
		 */
		private ArrayList<LinkModel> links;

		public ArrayList<LinkModel> getLinks() {
			return links;
		}
	}
}
