package com.selrotix.hooha.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines URIs for starred tags.
 * 
 * The root URI is 'content://com.selrotix.hooha.v1'
 * 
 */
public class StarredTagUris implements BaseColumns {
	public static final Uri STARS_URI = ContentUris.ROOT_URI.buildUpon().appendPath("stars").build();

	public static Uri getStarredTagsUri() {
		// Matches STARRED_TAGS, which DataProvider handles only in query.
		return STARS_URI.buildUpon().appendPath("tag").build();
    }
	
    public static Uri getStarredTagUri(String tag) {
    	return STARS_URI.buildUpon().appendPath("tag").appendPath(tag).build();
    }
    
    /**
     * Returns the tag in a Uri
     * @param uri
     * @return
     */
	public static String getStarredTagFromUri(Uri uri) {
		// For stars/tag/icecream, segment 2 is "icecream".
		return uri.getPathSegments().get(2);
	}

}
