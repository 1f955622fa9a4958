/*
 * Called from BaseActivity's compose item, from LoginTask after a login and from the side drawer's
 * rows. Extra keys are plain strings, so each receiving activity must use exactly the same
 * strings. openMainActivity is the only method that can skip the transition, and the only one that
 * clears the back stack above its target.
 */
package com.selrotix.hooha.ui;

import android.app.Activity;
import android.content.Intent;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;

/**
 * Starts app screens from the given activity, each with the forward transition. Arguments travel
 * as intent extras keyed under "com.selrotix.jive.extra.".
 */
public class Navigator {

    /**
     * The activity that starts every screen and whose pending transition is overridden; it is held
     * for the Navigator's whole lifetime.
     */
    private final Activity activity;

    public Navigator(Activity activity) {
        this.activity = activity;
    }

    public void openMain() {
        // Shortcut that opens the main screen with the transition.
        openMainActivity(true);
    }

    public void openMainActivity(boolean applyTransition) {
        Intent intent = new Intent(activity, MainActivity.class);
        // When MainActivity is already in the task, CLEAR_TOP finishes the activities above it
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

        // Callers passing false keep the system's default animation.
        if (applyTransition) {
            applyEnterTransition();
        }
    }

    public void openSettings() {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
        applyEnterTransition();
    }

    public void openProfile() {
        Intent intent = new Intent(activity, UserMeActivity.class);
        // The stored username gets an "@" prefix, so a stored "abc" is sent as "@abc". openUser
        // passes its argument unchanged.
        intent.putExtra("com.selrotix.jive.extra.USERNAME", "@" + AppSettings.getUsername());
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openStarred() {
        Intent intent = new Intent(activity, StarredActivity.class);
        intent.putExtra("com.selrotix.jive.extra.USERNAME", "@" + AppSettings.getUsername());
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openSearch() {
        activity.startActivity(new Intent(activity, SearchActivity.class));
        applyEnterTransition();
    }

    public void openUser(String username) {
        Intent intent = new Intent(activity, UserActivity.class);
        intent.putExtra("com.selrotix.jive.extra.USERNAME", username);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openReply(String id, String repostText, String username) {
        Intent intent = new Intent(activity, PostCreateActivity.class);
        // A reply carries the post id, a username and the repost text. openReplyTo uses separate
        // REPLY_TO_* keys and sends no USERNAME.
        intent.putExtra("com.selrotix.jive.extra.REPLY_ID", id);
        intent.putExtra("com.selrotix.jive.extra.USERNAME", username);
        intent.putExtra("com.selrotix.jive.extra.REPOST_TEXT", repostText);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openReplyTo(String replyToId, String replyToUsername, String replyToText, String replyToOrigText, String usrImg) {
        Intent intent = new Intent(activity, PostCreateActivity.class);
        intent.putExtra("com.selrotix.jive.extra.REPLY_ID", replyToId);
        intent.putExtra("com.selrotix.jive.extra.REPLY_TO_USERNAME", replyToUsername);
        intent.putExtra("com.selrotix.jive.extra.REPLY_TO_TEXT", replyToText);
        intent.putExtra("com.selrotix.jive.extra.REPLY_TO_ORIG_TEXT", replyToOrigText);
        intent.putExtra("com.selrotix.jive.extra.REPLY_USR_IMG", usrImg);
        activity.startActivity(intent);
        applyEnterTransition();

    }

    public void openPostCreateAs(String username) {
        Intent intent = new Intent(activity, PostCreateActivity.class);
        // Same screen as openPostCreate, but with the USERNAME extra set; openPostCreate sends no
        // extras at all.
        intent.putExtra("com.selrotix.jive.extra.USERNAME", username);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openPostCreate() {
        Intent intent = new Intent(activity, PostCreateActivity.class);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openThread(String rootId, String threadId) {
        Intent intent = new Intent(activity, ThreadActivity.class);
        // Both thread methods set POST_ID, and only this one also sets THREAD_ID.
        intent.putExtra("com.selrotix.jive.extra.POST_ID", rootId);
        intent.putExtra("com.selrotix.jive.extra.THREAD_ID", threadId);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openThreadByPost(String postId) {
        Intent intent = new Intent(activity, ThreadActivity.class);
        intent.putExtra("com.selrotix.jive.extra.POST_ID", postId);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openTag(String tag) {
        Intent intent = new Intent(activity, TagActivity.class);
        // Unlike the other keys, this one keeps an "EXTRA_" part after the shared prefix.
        intent.putExtra("com.selrotix.jive.extra.EXTRA_TAG", tag);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openPhoto(String url) {
        Intent intent = new Intent(activity, PhotoViewActivity.class);
        intent.putExtra("com.selrotix.jive.extra.URL", url);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openPostStarrers(String postId) {
        Intent intent = new Intent(activity, PostStarrersActivity.class);
        intent.putExtra("com.selrotix.jive.extra.POST_ID", postId);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openPostReposters(String postId) {
        Intent intent = new Intent(activity, PostRepostersActivity.class);
        intent.putExtra("com.selrotix.jive.extra.POST_ID", postId);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openChannels() {
        Intent intent = new Intent(activity, ChannelsActivity.class);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openMessageCreate() {
        Intent intent = new Intent(activity, MessageCreateActivity.class);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openMessages(String channelId, String title) {
        Intent intent = new Intent(activity, MessagesActivity.class);
        // MessagesActivity receives both the title and the channel id.
        intent.putExtra("com.selrotix.jive.extra.TITLE", title);
        intent.putExtra("com.selrotix.jive.extra.CHANNEL_ID", channelId);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openGlobal() {
        Intent intent = new Intent(activity, GlobalActivity.class);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openMentions() {
        Intent intent = new Intent(activity, MentionsActivity.class);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    public void openLogin() {
        Intent intent = new Intent(activity, LoginNewActivity.class);
        activity.startActivity(intent);
        applyEnterTransition();
    }

    private void applyEnterTransition() {
        // Must follow startActivity directly, because overridePendingTransition applies to the
        // switch just requested. These are the forward animations, the counterpart of
        // BaseActivity.applyReverseTransition.
        activity.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

}
