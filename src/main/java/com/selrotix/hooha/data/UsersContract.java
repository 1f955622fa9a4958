/*
 * Builds content URIs for users, their following and followers lists, muted, search and top users,
 * and the starrers or reposters of a post. The getters read parts back by their position.
 */
package com.selrotix.hooha.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines URIs for users and user lists.
 * 
 * The root URI is 'content://com.selrotix.hooha.v1'
 * 
 */
public class UsersContract implements BaseColumns {
	public static final Uri USERS_URI = ContentUris.ROOT_URI.buildUpon().appendPath("users").build();

	/**
	 * appendPath encodes the name, so a "/" in it stays inside one segment, and getPathSegments
	 * decodes it again.
	 */
	public static Uri userUri(String username) {
		return USERS_URI.buildUpon().appendPath(username).build();
	}

	public static Uri followingUri(String username) {
		return USERS_URI.buildUpon().appendPath(username).appendPath("following").build();
	}

	public static Uri followersUri(String username) {
		return USERS_URI.buildUpon().appendPath(username).appendPath("follower").build();
	}

	public static Uri mutedUri() {
		return USERS_URI.buildUpon().appendPath("muted").build();
	}

	public static Uri searchUri() {
		return USERS_URI.buildUpon().appendPath("search").build();
	}

	public static Uri topUri() {
		return USERS_URI.buildUpon().appendPath("top").build();
	}

	public static Uri starrersUri(String postId) {
		return USERS_URI.buildUpon().appendPath("starrers").appendPath(postId).build();
	}

	public static Uri repostersUri(String postId) {
		return USERS_URI.buildUpon().appendPath("reposters").appendPath(postId).build();
	}

	/**
	 * Returns the user name in a Uri, e.g. "bob" for users/bob/following.
	 */
	public static String getUsername(Uri uri) {
		// Index 1 assumes the first segment is "users". For mutedUri this returns "muted".
		return uri.getPathSegments().get(1);
	}

	/**
	 * Returns the post id in a Uri, e.g. "42" for users/starrers/42.
	 */
	public static String getPostId(Uri uri) {
		// Fits starrersUri and repostersUri. A URI with fewer than three segments makes get throw
		// IndexOutOfBoundsException.
		return uri.getPathSegments().get(2);
	}
}
