/*
 * Builds a user's avatar URL by inserting the id, unencoded, into a fixed API path.
 */
package com.selrotix.hooha.api;

public class AvatarUrls {
    public static String avatarUrl(String userId){
        return "https://alpha-api.app.net/stream/0/" + String.format( "users/%s/avatar", userId);
    }
}
