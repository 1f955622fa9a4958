/*
 * Jackson bean holding the body of a new post or message. Its fields are set one at a time, and it
 * is then written as JSON.
 */
package com.selrotix.hooha.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The body of a new post or message. All four keys are always written; reply_to and destinations
 * are null when not set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostCreateModel {

	private String text;
	private String replyTo;
	private ArrayList<AnnotationModel> annotations;
	private ArrayList<String> destinations;

	public void setText(String text) {
		this.text = text;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public void setAnnotations(ArrayList<AnnotationModel> annotations) {
		this.annotations = annotations;
	}

	/**
	 * The list is created on the first call, so destinations stays null until then. Duplicates are
	 * kept in the order added.
	 */
	public void addDestination(String destination) {
		if (destinations == null) {
			destinations = new ArrayList<String>();
		}
		destinations.add(destination);
	}
}
