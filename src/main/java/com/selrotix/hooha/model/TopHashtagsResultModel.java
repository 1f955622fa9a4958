/*
 * Jackson-read wrapper whose tags list holds plain tag names; unknown keys are ignored, and a
 * missing tags key leaves the list null.
 */
package com.selrotix.hooha.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response of the top hashtags service: a list of tag names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopHashtagsResultModel {

	private ArrayList<String> tags;

	public ArrayList<String> getTags() {
		return tags;
	}
}
