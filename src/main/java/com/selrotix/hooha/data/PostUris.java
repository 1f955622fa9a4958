/*
 * Builds content URIs for post lists under the posts path of the shared root and reads the thread
 * id, user or tag back out of them. Each getter builds a new Uri by appending fixed segments to
 * POSTS_URI. The readers take path segment 2, so they expect the shape posts/kind/value.
 */
package com.selrotix.hooha.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines URIs for posts.
 * 
 * The root URI is 'content://com.selrotix.hooha.v1'
 * 
 */
public class PostUris implements BaseColumns {
	public static final Uri POSTS_URI = ContentUris.ROOT_URI.buildUpon().appendPath("posts").build();

	public static Uri getStreamUri() {
    	return POSTS_URI.buildUpon().appendPath("stream").build();
    }
    
    public static Uri getGlobalUri() {
    	return POSTS_URI.buildUpon().appendPath("global").build();
    }

    public static Uri getMentionsUri() {
    	return POSTS_URI.buildUpon().appendPath("mentions").build();
    }

    public static Uri getThreadUri(String threadId) {
    	return POSTS_URI.buildUpon().appendPath("thread").appendPath(threadId).build();
    }
    
	/**
	 * Example: getThreadUri("12345") has segments [posts, thread, 12345], so this returns "12345".
	 * On a two-segment URI such as posts/stream, get(2) throws IndexOutOfBoundsException.
	 */
	public static String getThreadIdFromUri(Uri uri) {
		return uri.getPathSegments().get(2);
	}
 
    public static Uri getUserUri(String userId) {
    	return POSTS_URI.buildUpon().appendPath("user").appendPath(userId).build();
    }

    public static Uri getStarsUri(String userId) {
    	return POSTS_URI.buildUpon().appendPath("stars").appendPath(userId).build();
    }
    
    /**
     * Returns the Id of the user in a Uri
     * 
     * @param uri
     * @return
     */
	public static String getUserIdFromUri(Uri uri) {
		// Also reads the user from stars URIs, which put the user at the same position.
		return uri.getPathSegments().get(2);
	}

    public static Uri getTagUri(String tag) {
    	return POSTS_URI.buildUpon().appendPath("tag").appendPath(tag).build();
    }
    
    /**
     * Returns the tag in a Uri
     * 
     * @param uri
     * @return
     */
	public static String getTagFromUri(Uri uri) {
		return uri.getPathSegments().get(2);
	}

}
