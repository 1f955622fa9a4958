package com.selrotix.hooha.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines URIs for channels and their messages.
 * 
 * The root URI is 'content://com.selrotix.hooha.v1'
 * 
 */
public class ChannelUris implements BaseColumns {
	public static final Uri CHANNELS_URI = ContentUris.ROOT_URI.buildUpon().appendPath("channel").build();

	public static Uri getChannelsUri() {
		return CHANNELS_URI;
	}
	
    public static Uri getChannelMessagesUri(String id) {
    	// getChannelMessagesUri("42") gives channel/42/messages, which matches CHANNEL_MESSAGES.
    	return CHANNELS_URI.buildUpon().appendPath(id).appendPath("messages").build();
    }
    
    /**
     * Returns the Id of the channel in a Uri
     * 
     * @param uri
     * @return
     */
	public static String getChannelIdFromUri(Uri uri) {
		// For channel/42/messages, segment 1 is "42".
		return uri.getPathSegments().get(1);
	}
}
