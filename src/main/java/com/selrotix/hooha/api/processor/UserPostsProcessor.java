/*
 * Fetches a page of 20 posts written by one user and stores them in one transaction with per-post
 * paging meta. A since id fetches forward, a before id fetches backward, and neither gives the
 * newest page. Every post gets a copy of the response meta with more set to false, except the last
 * post of a since-id fetch, which keeps the real meta. In the same transaction, a before-id fetch
 * updates the user_post link for that id and a since-only fetch prunes the user's rows. After
 * commit it reports HAS_MORE and notifies the user's post URI.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.api.AnnotationUtil;
import com.selrotix.hooha.api.ApiRequestBase;
import com.selrotix.hooha.api.JsonResponseParser;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.data.PostUris;
import com.selrotix.hooha.model.MetaModel;
import com.selrotix.hooha.model.PostListResultModel;
import com.selrotix.hooha.model.PostModel;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class UserPostsProcessor extends ApiRequestBase<PostListResultModel> {
    private static final String TAG = Logger.makeTag("UserPostsProcessor");

    @Override
    public void handle(Context context, Intent intent, Bundle result) throws HttpStatusException, IOException {
        String username = intent.getStringExtra("com.selrotix.jive.extra.USERNAME");
        String beforeId = intent.getStringExtra("com.selrotix.jive.extra.BEFORE_ID");
        String sinceId = intent.getStringExtra("com.selrotix.jive.extra.SINCE_ID");

        String apiEndpoint = "https://alpha-api.app.net/stream/0/users/" + username
                + "/posts?include_post_annotations=1&include_deleted=0&count=" + String.valueOf(20);
        if (!TextUtils.isEmpty(beforeId)) {
            apiEndpoint = apiEndpoint + "&before_id=" + beforeId;
        }
        if (!TextUtils.isEmpty(sinceId)) {
            apiEndpoint = apiEndpoint + "&since_id=" + sinceId;
        }

        PostListResultModel resultModel = executor.executeGet(new JsonResponseParser<PostListResultModel>(PostListResultModel.class),
                apiEndpoint, AppSettings.getToken());

        if (resultModel != null && resultModel.getData() != null && resultModel.getMeta() != null) {
            ArrayList<PostModel> posts = resultModel.getData();
            MetaModel meta = resultModel.getMeta();
            // Keeps the response's min and max ids but always has more set to false, so only the
            // post chosen below can carry the server's more flag.
            MetaModel fake = new MetaModel();
            fake.setMinId(meta.getMinId());
            fake.setMaxId(meta.getMaxId());
            fake.setMore(false);

            // True only for a since-id fetch without a before id, the one case that triggers the
            // pruning below.
            boolean atTop = sinceId != null && beforeId == null;
            boolean hasSince = sinceId != null;

            Logger.debug(TAG, "UserPostsProcessor - got %d posts theresMore %b", posts.size(), meta.isMore());

            ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.startTransaction(db);
            try {
                for (int i = 0; i < posts.size(); i++) {
                    PostModel post = posts.get(i);
                    // only the last post of a since_id fetch keeps the real meta
                    final MetaModel postMeta = hasSince && (i == posts.size() - 1) ? meta : fake;
                    AnnotationUtil.processPost(context, post);
                    dbHelper.insertUserPost(db, post, postMeta);
                }

                // see if we need to update the post link
                if (beforeId != null) {
                    dbHelper.updatePostLink(db, "user_post", beforeId, false);
                }

                if (atTop) {
                    // Runs inside the same transaction as the inserts, so the deletion and the new
                    // rows commit or roll back together.
                    dbHelper.deleteUserPostsOlderThanTop(db, username, 1000);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Set only when the response was complete. Otherwise the bundle gets no HAS_MORE entry
            // at all.
            result.putBoolean("com.selrotix.jive.extra.HAS_MORE", resultModel.getMeta().isMore());

            // notify anyone listening
            Uri uri = PostUris.getUserUri(username);
            Logger.debug(TAG, "UserPostsProcessor - USER_POSTS - notify %s", uri.toString());
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}
