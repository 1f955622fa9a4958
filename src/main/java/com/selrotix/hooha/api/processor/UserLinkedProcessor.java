/*
 * Loads a page of up to 20 users linked to a user, a post or a query, and stores them in the table
 * for that link. The link type fixed at construction chooses the URL, the insert method and the
 * content URI notified afterwards. Intent extras supply the username, post id, before id and
 * search query. Every user of the page is inserted in one transaction with the page's min id.
 * HAS_MORE is set only when the response has meta.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.api.ApiRequestBase;
import com.selrotix.hooha.api.JsonResponseParser;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.data.UsersContract;
import com.selrotix.hooha.model.UserListResultModel;
import com.selrotix.hooha.model.UserModel;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class UserLinkedProcessor extends ApiRequestBase<UserListResultModel> {

    private static final String TAG = Logger.makeTag("UserLinkedProcessor");

    public enum UserLinkType {
        FOLLOWERS,
        FOLLOWING,
        MUTED,
        SEARCH,
        STARRERS,
        REPOSTERS,
        TRENDING
    }

    /**
     * This one value drives all three choices below: the request URL, the insert method and the
     * URI to notify.
     */
    private final UserLinkType linkType;

    public UserLinkedProcessor(final UserLinkType linkType) {
        this.linkType = linkType;
    }

    @Override
    public void handle(final Context context, final Intent intent, final Bundle results) throws HttpStatusException, IOException {
        String userName = intent.getStringExtra("com.selrotix.jive.extra.USERNAME");
        String beforeId = intent.getStringExtra("com.selrotix.jive.extra.BEFORE_ID");
        String postId = intent.getStringExtra("com.selrotix.jive.extra.POST_ID");
        // This remains null only when linkType is null, because each of the seven types assigns a
        // URL below.
        String url = null;

        if (linkType == UserLinkType.FOLLOWERS) {
            // Only the followers, following, starrers and reposters URLs take a before id for
            // paging back.
            url = "https://alpha-api.app.net/stream/0/users/" + userName + "/followers?include_annotations=0&count=20";
            if (!TextUtils.isEmpty(beforeId)) {
                url = url + "&before_id=" + beforeId;
            }
        }
        else if (linkType == UserLinkType.FOLLOWING) {
            url = "https://alpha-api.app.net/stream/0/users/" + userName + "/following?include_annotations=0&count=20";
            if (!TextUtils.isEmpty(beforeId)) {
                url = url + "&before_id=" + beforeId;
            }
        }
        else if (linkType == UserLinkType.STARRERS) {
            url = "https://alpha-api.app.net/stream/0/posts/" + postId + "/stars?include_annotations=0&count=20";
            if (!TextUtils.isEmpty(beforeId)) {
                url = url + "&before_id=" + beforeId;
            }
        }
        else if (linkType == UserLinkType.REPOSTERS) {
            url = "https://alpha-api.app.net/stream/0/posts/" + postId + "/reposters?include_annotations=0&count=20";
            if (!TextUtils.isEmpty(beforeId)) {
                url = url + "&before_id=" + beforeId;
            }
        }
        else if (linkType == UserLinkType.MUTED) {
            // The muted list always refers to the signed-in user, so the username extra is not
            // used.
            url = "https://alpha-api.app.net/stream/0/users/me/muted?include_annotations=0&count=20";
        }
        else if (linkType == UserLinkType.SEARCH) {
            // The query is percent-encoded as UTF-8, so for example "a b&c" becomes "a+b%26c" and
            // cannot split the query string.
            String q = URLEncoder.encode(intent.getStringExtra("com.selrotix.jive.extra.QUERY"),"UTF-8");
            url = "https://alpha-api.app.net/stream/0/users/search?include_annotations=0&count=20&q=" + q;
        } else if (linkType == UserLinkType.TRENDING) {
            // The trending list uses a different host and sends no count or paging parameters.
            url = "https://push-service.example/top/mentions";
        }

        // This is thrown before any request, so a processor built with a null type fails without
        // network access.
        if (url == null) {
            throw new IllegalArgumentException("Unknown Link Type " + linkType);
        }

        JsonResponseParser<UserListResultModel> parser = new JsonResponseParser<UserListResultModel>(UserListResultModel.class);

        final UserListResultModel model = executor.executeGet(parser, url,AppSettings.getToken());

        // This returns without setting HAS_MORE and without notifying observers.
        if(model == null || model.getData() == null)
            return;

        ArrayList<UserModel> users = model.getData();

        Logger.debug(TAG, "UserLinkedProcessor - got %d users", users.size());

        // store them in the db
        ContentDatabaseHelper contentDatabase = ContentDatabaseHelper.getInstance(context);
        SQLiteDatabase db = contentDatabase.getWritableDatabase();
        contentDatabase.startTransaction(db);

        try {
            // minId stays "" when the response has no meta. Every user of the page is stored
            // with the same min id.
            String minId = "";

            if (model.getMeta() != null) {
                minId = model.getMeta().getMinId();
            }

            Logger.debug(TAG, "UserLinkedProcessor min id #### %s", minId);

            // Every "@" is stripped for follower and following rows, so "@alice" is stored as
            // "alice". The notify URIs below still use the raw username.
            String localUserName = "";
            if(userName != null)
                localUserName = userName.replace("@", "");

            for (UserModel user : users) {
                if (linkType == UserLinkType.FOLLOWERS) {
                    contentDatabase.insertUserFollower(db, localUserName, user, minId);
                }
                else if (linkType == UserLinkType.FOLLOWING) {
                    contentDatabase.insertUserFollowing(db, localUserName, user, minId);
                }
                else if (linkType == UserLinkType.MUTED) {
                    contentDatabase.insertUserMuted(db, user, minId);
                }
                else if (linkType == UserLinkType.SEARCH) {
                    contentDatabase.insertUserSearch(db, user, minId);
                }
                else if (linkType == UserLinkType.STARRERS) {
                    // Starrer and reposter rows are keyed by the post id extra rather than a
                    // username.
                    contentDatabase.insertUserStarrer(db, postId, user, minId);
                }
                else if (linkType == UserLinkType.REPOSTERS) {
                    contentDatabase.insertUserReposter(db, postId, user, minId);
                } else if (linkType == UserLinkType.TRENDING) {
                    contentDatabase.insertUserTopMention(db, user, minId);

                }
            }

            // This is reached only after every insert succeeds, so a failure leaves none of the
            // page stored.
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        // Without meta no key is written, so a reader of the bundle cannot tell "no more" apart
        // from "unknown".
        if (model.getMeta() != null) {
            results.putBoolean("com.selrotix.jive.extra.HAS_MORE", model.getMeta().isMore());
        }

        // notify observers of the matching user list
        if (linkType == UserLinkType.FOLLOWERS) {
            Uri uri = UsersContract.followersUri(userName);
            Logger.debug(TAG, "UserLinkedProcessor FOLLERS URI NOTIFY %s", uri.toString());
            context.getContentResolver().notifyChange(uri, null);
        }
        else if (linkType == UserLinkType.FOLLOWING) {
            Uri uri = UsersContract.followingUri(userName);
            Logger.debug(TAG, "UserLinkedProcessor FOLLOWINGS URI NOTIFY %s", uri.toString());
            context.getContentResolver().notifyChange(uri, null);
        }
        else if (linkType == UserLinkType.MUTED) {
            Uri uri = UsersContract.mutedUri();
            Logger.debug(TAG, "UserLinkedProcessor MUTED URI NOTIFY %s", uri.toString());
            context.getContentResolver().notifyChange(uri, null);
        }
        else if (linkType == UserLinkType.SEARCH) {
            Uri uri = UsersContract.searchUri();
            Logger.debug(TAG, "UserLinkedProcessor SEARCH URI NOTIFY %s", uri.toString());
            context.getContentResolver().notifyChange(uri, null);
        }
        else if (linkType == UserLinkType.STARRERS) {
            Uri uri = UsersContract.starrersUri(postId);
            Logger.debug(TAG, "UserLinkedProcessor STARRERS URI NOTIFY %s", uri.toString());
            context.getContentResolver().notifyChange(uri, null);
        }
        else if (linkType == UserLinkType.REPOSTERS) {
            Uri uri = UsersContract.repostersUri(postId);
            Logger.debug(TAG, "UserLinkedProcessor REPOSTERS URI NOTIFY %s", uri.toString());
            context.getContentResolver().notifyChange(uri, null);
        } else if (linkType == UserLinkType.TRENDING) {
            Uri uri = UsersContract.topUri();
            Logger.debug(TAG, "UserLinkedProcessor TOP MENTIONS URI NOTIFY %s", uri.toString());
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}
