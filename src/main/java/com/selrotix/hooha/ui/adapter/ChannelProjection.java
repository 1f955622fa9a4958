/*
 * Lists, in order, the nine columns the channel list query selects: 0 row id, 2 title, 4 and 5 the
 * recent message's text and time, 7 the sender's avatar, 8 the unread flag.
 */
package com.selrotix.hooha.ui.adapter;

/**
 * Columns of the channel list (channel joined with its recent message and that message's author).
 * ChannelListFragment and ChannelListAdapter read them by index.
 */
public class ChannelProjection {
    public static final String[] PROJECTION = new String[] {
            "channel._id",
            "channel.id",
            "channel.title",
            "channel.min_id",
            "message.text",
            "message.created_at",
            "user.username",
            "user.avatar_image",
            "channel.has_unread"
    };
}
