/*
 * Names the 23 columns of the message list query: the message joined with its author and its
 * paging meta row. Order is the contract, so a column added anywhere but the end moves every index
 * after it.
 */
package com.selrotix.hooha.ui.adapter;

/**
 * Columns of a channel's message list. MessageListFragment and MessageListAdapter read them by
 * index: 14-16 embedded image, 17/18 paging ids, 19-21 location.
 */
public class MessageProjection {
    /**
     * Besides the ranges above: 0 row id, 1 id, 2 html, 3 creation time, 4-7 author's username,
     * name, avatar and id, 8 thread id, 9 reply count, 10 text, 11 channel, 12 reply target, 13
     * deleted flag, 22 more flag.
     */
    public static final String[] PROJECTION = new String[] {
            "message._id",
            "message.id",
            "message.html",
            "message.created_at",
            "user.username",
            "user.name",
            "user.avatar_image",
            "user.id",
            "message.thread_id",
            "message.num_replies",
            "message.text",
            "message.channel_id",
            "message.reply_to",
            "message.is_deleted",
            "message.img_urls",
            "message.img_width",
            "message.img_height",
            "message_meta.min_id",
            "message_meta.max_id",
            "message.loc_name",
            "message.loc_lat",
            "message.loc_lon",
            "message_meta.more"
    };
}
