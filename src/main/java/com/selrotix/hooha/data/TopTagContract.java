/*
 * Builds the content URIs for top hashtags: ROOT_URI/top and ROOT_URI/top/tag.
 */
package com.selrotix.hooha.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines the URI for the top hashtags.
 * 
 * The root URI is 'content://com.selrotix.hooha.v1'
 * 
 */
public class TopTagContract implements BaseColumns {
	public static final Uri TOP_URI = ContentUris.ROOT_URI.buildUpon().appendPath("top").build();

	public static Uri tagUri() {
		// top/tag matches TOP_TAGS.
		return TOP_URI.buildUpon().appendPath("tag").build();
	}
}
