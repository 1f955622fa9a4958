/*
 * Callback contract through which a running PostTask reports its outcome; only onMessageSent gets
 * an id, and onFailure gets the PostType.
 */
package com.selrotix.hooha.service;

/**
 * Callbacks of a PostTask: onPostSent = post sent, onMessageSent = message sent to the channel,
 * onFailure = sending failed.
 */
public interface PostTaskListener {

    void onPostSent();

    void onMessageSent(String channelId);

    void onFailure(PostType type);
}
