/*
 * Jackson-read post that adds repost, counter and starred-by-you fields to CoreDataModel; a repost
 * nests the original PostModel, and absent keys leave counts at 0 and youStarred false.
 */
package com.selrotix.hooha.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A post. For a repost, repostOf holds the original post.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostModel extends CoreDataModel {

	private PostModel repostOf;
	private int numReposts;
	private int numStars;
	private boolean youStarred;

	public PostModel getRepostOf() {
		return repostOf;
	}

	public int getNumReposts() {
		return numReposts;
	}

	public int getNumStars() {
		return numStars;
	}

	public boolean isYouStarred() {
		return youStarred;
	}
}
