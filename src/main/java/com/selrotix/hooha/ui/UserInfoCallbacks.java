/*
 * Extends MessageView with five calls that each open one profile section, so a host must implement
 * both.
 */
package com.selrotix.hooha.ui;

/**
 * interface for the hosts of UserInfoFragment, which show a profile's posts, following,
 * followers, stars and muted users.
 */
public interface UserInfoCallbacks extends MessageView {

    void showFollowing();

    void showFollowers();

    void showPosts();

    void showStars();

    void showMuted();

}
