package com.selrotix.hooha.service;

/**
 * Callbacks of a PostTask. The names are kept as callers use them: onComplete = post sent,
 * onFailure = message sent to the channel, onPostTypeSelected = sending failed.
 */
public interface PostTaskListener {

    void onComplete();

    void onFailure(String channelId);

    void onPostTypeSelected(PostType type);
}
