/*
 * Lists the user column names in order, so each name's index is its column number in a cursor
 * queried with this array, for example username at index 2.
 */
package com.selrotix.hooha.ui.adapter;

public class UserProjection {

    public static final String[] PROJECTION = {
            "_id",
            "id",
            "username",
            "name",
            "avatar_image",
            "description_html",
            "posts",
            "following",
            "followers",
            "follows_you",
            "you_follow",
            "you_muted",
            "stars",
            "cover_image"
        };
}
