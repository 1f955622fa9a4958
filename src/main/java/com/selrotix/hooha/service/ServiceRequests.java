/*
 * Builds APIService start intents for every request the screens make, and keeps no state. Each
 * public method picks a MATCH code and goes through createIntent, which sets MATCH and the
 * optional ResultReceiver. Paged requests add BEFORE_ID and SINCE_ID through createPageIntent,
 * user lists add BEFORE_ID only through startUserList, and start logs the code and calls
 * startService. Renaming a key string or changing a code here changes what APIService is sent.
 */
package com.selrotix.hooha.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.selrotix.lib.util.Logger;

/**
 * Starts APIService requests. Each method sends one MATCH code with its extras; the receiver gets
 * 1 (started), 2 (error) or 3 (finished).
 */
public final class ServiceRequests {

    private static final String TAG = Logger.makeTag("ServiceRequests");

    /**
     * Package-private so other classes in this package can use the same keys; the remaining keys
     * are private.
     */
    static final String EXTRA_MATCH = "com.selrotix.jive.extra.MATCH";
    static final String EXTRA_STATUS_RECEIVER = "com.selrotix.jive.extra.STATUS_RECEIVER";
    private static final String EXTRA_BEFORE_ID = "com.selrotix.jive.extra.BEFORE_ID";
    private static final String EXTRA_SINCE_ID = "com.selrotix.jive.extra.SINCE_ID";
    private static final String EXTRA_POST_ID = "com.selrotix.jive.extra.POST_ID";
    private static final String EXTRA_THREAD_ID = "com.selrotix.jive.extra.THREAD_ID";
    private static final String EXTRA_RUNNING_COUNT = "com.selrotix.jive.extra.RUNNING_COUNT";
    private static final String EXTRA_IS_REPOST = "com.selrotix.jive.extra.IS_REPOST";
    private static final String EXTRA_URI = "com.selrotix.jive.extra.URI";
    private static final String EXTRA_USERNAME = "com.selrotix.jive.extra.USERNAME";
    private static final String EXTRA_USER_ID = "com.selrotix.jive.extra.USER_ID";
    private static final String EXTRA_QUERY = "com.selrotix.jive.extra.QUERY";
    private static final String EXTRA_TAG = "com.selrotix.jive.extra.EXTRA_TAG";
    private static final String EXTRA_CHANNEL_ID = "com.selrotix.jive.extra.CHANNEL_ID";

    /**
     * Result codes UserInfoFragment's inline receivers compare with; requests report 1, 2 and 3.
     */
    public static final int ACTION_USER_PROFILE_SUCCESS = 10;
    public static final int ACTION_FOLLOW_SUCCESS = 11;
    public static final int ACTION_UNFOLLOW_SUCCESS = 12;
    public static final int ACTION_MUTE_SUCCESS = 13;
    public static final int ACTION_UNMUTE_SUCCESS = 14;

    public interface FetchMyProfileListener {
        void onComplete(boolean result);
    }

    private ServiceRequests() {
    }

    /** Home stream (100). */
    public static void fetchTimelinePage(Context ctx, ResultReceiver receiver, String beforeId, String sinceId) {
        startPage(ctx, receiver, 100, beforeId, sinceId);
    }

    /** Mentions (102). */
    public static void fetchMentionsPage(Context ctx, ResultReceiver receiver, String beforeId, String sinceId) {
        startPage(ctx, receiver, 102, beforeId, sinceId);
    }

    /** Global stream (101). */
    public static void fetchGlobalPage(Context ctx, ResultReceiver receiver, String beforeId, String sinceId) {
        startPage(ctx, receiver, 101, beforeId, sinceId);
    }

    /**
     * Paged like the streams, with the username added under USERNAME (match 111).
     */
    public static void fetchUserPosts(Context ctx, ResultReceiver receiver, String username, String beforeId, String sinceId) {
        start(ctx, createPageIntent(ctx, receiver, 111, beforeId, sinceId).putExtra(EXTRA_USERNAME, username));
    }

    /**
     * Tagged posts (114) are paged, with the tag under its own TAG key.
     */
    public static void fetchTaggedPosts(Context ctx, ResultReceiver receiver, String tag, String beforeId, String sinceId) {
        start(ctx, createPageIntent(ctx, receiver, 114, beforeId, sinceId).putExtra(EXTRA_TAG, tag));
    }

    /** Posts starred by the user (115). */
    public static void fetchUserLikes(Context ctx, ResultReceiver receiver, String username, String beforeId, String sinceId) {
        start(ctx, createPageIntent(ctx, receiver, 115, beforeId, sinceId).putExtra(EXTRA_USERNAME, username));
    }

    /**
     * Thread page (104) carries both the post and thread ids plus runningCount, passed through
     * untouched as an int extra.
     */
    public static void fetchPostThread(Context ctx, ResultReceiver receiver, String postId, String threadId,
            String beforeId, String sinceId, int runningCount) {
        start(ctx, createPageIntent(ctx, receiver, 104, beforeId, sinceId).putExtra(EXTRA_POST_ID, postId)
                .putExtra(EXTRA_THREAD_ID, threadId).putExtra(EXTRA_RUNNING_COUNT, runningCount));
    }

    /** Single post (130); the result carries THREAD_ID. */
    public static void fetchPostDetails(Context ctx, ResultReceiver receiver, String postId) {
        start(ctx, createIntent(ctx, receiver, 130).putExtra(EXTRA_POST_ID, postId));
    }

    /** Channels (131). */
    public static void fetchChannelsPage(Context ctx, String beforeId, String sinceId, ResultReceiver receiver) {
        startPage(ctx, receiver, 131, beforeId, sinceId);
    }

    /**
     * Paged channel request (132) with the channel id added under CHANNEL_ID.
     */
    public static void fetchChannelPage(Context ctx, String channelId, String beforeId, String sinceId, ResultReceiver receiver) {
        start(ctx, createPageIntent(ctx, receiver, 132, beforeId, sinceId).putExtra(EXTRA_CHANNEL_ID, channelId));
    }

    /**
     * User lists page only backwards: startUserList sends BEFORE_ID and no SINCE_ID. Following is
     * 113 and followers 112.
     */
    public static void fetchUserFollowing(Context ctx, ResultReceiver receiver, String username, String beforeId) {
        startUserList(ctx, receiver, 113, EXTRA_USERNAME, username, beforeId);
    }

    public static void fetchUserFollowers(Context ctx, ResultReceiver receiver, String username, String beforeId) {
        startUserList(ctx, receiver, 112, EXTRA_USERNAME, username, beforeId);
    }

    /** Users who starred the post (126). */
    public static void fetchPostStarrers(Context ctx, ResultReceiver receiver, String postId, String beforeId) {
        startUserList(ctx, receiver, 126, EXTRA_POST_ID, postId, beforeId);
    }

    /** Users who reposted the post (127). */
    public static void fetchPostReposters(Context ctx, ResultReceiver receiver, String postId, String beforeId) {
        startUserList(ctx, receiver, 127, EXTRA_POST_ID, postId, beforeId);
    }

    /** Top mentioned users (129). */
    public static void fetchTopMentions(Context ctx, ResultReceiver receiver) {
        start(ctx, createIntent(ctx, receiver, 129));
    }

    /** Muted users of the current account (118). */
    public static void fetchMutedUsers(Context ctx, ResultReceiver receiver, String username) {
        // Not paged: only the username is sent.
        start(ctx, createIntent(ctx, receiver, 118).putExtra(EXTRA_USERNAME, username));
    }

    /** User search (125). */
    public static void searchUsers(Context ctx, ResultReceiver receiver, String query) {
        // Not paged; the query goes unchanged under QUERY.
        start(ctx, createIntent(ctx, receiver, 125).putExtra(EXTRA_QUERY, query));
    }

    /**
     * Profile lookup (109) by username; fetchMyProfile uses 105 with the literal username me
     * instead.
     */
    public static void fetchUserProfile(Context ctx, String username, ResultReceiver receiver) {
        start(ctx, createIntent(ctx, receiver, 109).putExtra(EXTRA_USERNAME, username));
    }

    /**
     * Sent under USER_ID (106, and 107 for unfollow), while mute and unmute send theirs under
     * USERNAME.
     */
    public static void followUser(Context ctx, String username, ResultReceiver receiver) {
        start(ctx, createIntent(ctx, receiver, 106).putExtra(EXTRA_USER_ID, username));
    }

    public static void unfollowUser(Context ctx, String username, ResultReceiver receiver) {
        start(ctx, createIntent(ctx, receiver, 107).putExtra(EXTRA_USER_ID, username));
    }

    /** Mutes the user (119). */
    public static void muteUser(Context ctx, String username, ResultReceiver receiver) {
        start(ctx, createIntent(ctx, receiver, 119).putExtra(EXTRA_USERNAME, username));
    }

    /** Unmutes the user (120). */
    public static void unmuteUser(Context ctx, String username, ResultReceiver receiver) {
        start(ctx, createIntent(ctx, receiver, 120).putExtra(EXTRA_USERNAME, username));
    }

    /**
     * Fetches "me", which stores the current user's id and username; the listener hears once
     * whether it succeeded.
     */
    public static void fetchMyProfile(Context ctx, final FetchMyProfileListener listener) {
        // With a null Handler, onReceiveResult runs on whichever thread sends the result, so the
        // listener may be called off the main thread. Code 1 is ignored; 3 calls onComplete(true)
        // and 2 calls onComplete(false).
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 3 || resultCode == 2) {
                    listener.onComplete(resultCode == 3);
                }
            }
        };
        start(ctx, createIntent(ctx, receiver, 105).putExtra(EXTRA_USERNAME, "me"));
    }

    /**
     * Star (116) and unstar (117) send only the post id.
     */
    public static void starPost(Context ctx, ResultReceiver receiver, String postId) {
        start(ctx, createIntent(ctx, receiver, 116).putExtra(EXTRA_POST_ID, postId));
    }

    public static void unstarPost(Context ctx, ResultReceiver receiver, String postId) {
        start(ctx, createIntent(ctx, receiver, 117).putExtra(EXTRA_POST_ID, postId));
    }

    /**
     * listUri, when given, is notified once the repost is stored.
     */
    public static void repostPost(Context ctx, ResultReceiver receiver, String postId, Uri listUri) {
        // Built step by step so the URI extra exists at all only when listUri is non-null.
        Intent intent = createIntent(ctx, receiver, 121);
        intent.putExtra(EXTRA_POST_ID, postId);
        if (listUri != null) {
            intent.putExtra(EXTRA_URI, listUri);
        }
        start(ctx, intent);
    }

    public static void deletePost(Context ctx, ResultReceiver receiver, String postId, boolean isRepost) {
        // Delete (124) also sends IS_REPOST as a boolean extra.
        start(ctx, createIntent(ctx, receiver, 124).putExtra(EXTRA_POST_ID, postId).putExtra(EXTRA_IS_REPOST, isRepost));
    }

    /**
     * Shared by the streams and channels requests, which need no key beyond the two page ids.
     */
    private static void startPage(Context ctx, ResultReceiver receiver, int match, String beforeId, String sinceId) {
        start(ctx, createPageIntent(ctx, receiver, match, beforeId, sinceId));
    }

    /** A page of users linked to the user or post named under key. */
    private static void startUserList(Context ctx, ResultReceiver receiver, int match, String key, String value, String beforeId) {
        start(ctx, createIntent(ctx, receiver, match).putExtra(key, value).putExtra(EXTRA_BEFORE_ID, beforeId));
    }

    /**
     * Null before or since ids are stored as null string extras rather than left out, so both keys
     * are always present; a first page passes null for both.
     */
    private static Intent createPageIntent(Context ctx, ResultReceiver receiver, int match, String beforeId, String sinceId) {
        return createIntent(ctx, receiver, match).putExtra(EXTRA_BEFORE_ID, beforeId).putExtra(EXTRA_SINCE_ID, sinceId);
    }

    /**
     * Package-private because SyncAlarmScheduler builds its alarm intent here with a null
     * receiver; STATUS_RECEIVER is added only when a receiver exists, so callers needing no result
     * can pass null.
     */
    static Intent createIntent(Context ctx, ResultReceiver receiver, int match) {
        Intent intent = new Intent(ctx, APIService.class);
        intent.putExtra(EXTRA_MATCH, match);
        if (receiver != null) {
            intent.putExtra(EXTRA_STATUS_RECEIVER, receiver);
        }
        return intent;
    }

    private static void start(Context ctx, Intent intent) {
        // -1 is only a log fallback; createIntent always sets MATCH.
        Logger.debug(TAG, "start match %d", intent.getIntExtra(EXTRA_MATCH, -1));
        ctx.startService(intent);
    }
}
