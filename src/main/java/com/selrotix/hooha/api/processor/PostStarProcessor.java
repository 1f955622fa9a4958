/*
 * Stars or unstars a post, depending on the action fixed at construction. STAR sends an empty form
 * POST to the post's star URL, and UNSTAR sends a DELETE to the same URL. The returned post is
 * passed to storePost, which processes its annotations, inserts it in a transaction and notifies
 * the post list URIs. storePost does nothing when the response or its data is null.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.api.AnnotationUtil;
import com.selrotix.hooha.api.ApiRequestBase;
import com.selrotix.hooha.api.JsonResponseParser;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.data.PostUris;
import com.selrotix.hooha.model.PostModel;
import com.selrotix.hooha.model.PostResultModel;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class PostStarProcessor extends ApiRequestBase<PostResultModel> {

    private static final String TAG = Logger.makeTag("PostStarProcessor");

    public enum StarAction {
        STAR,
        UNSTAR
    }

    /**
     * This is fixed per instance, so one processor only ever stars or only ever unstars.
     */
    private final StarAction action;

    public PostStarProcessor(final StarAction action) {
        this.action = action;
    }

    @Override
    public void handle(final Context context, final Intent intent, final Bundle results) throws HttpStatusException, IOException {
        String url = "https://alpha-api.app.net/stream/0/posts/"
                + intent.getStringExtra("com.selrotix.jive.extra.POST_ID") + "/star?include_post_annotations=1";

        JsonResponseParser<PostResultModel> parser = new JsonResponseParser<PostResultModel>(PostResultModel.class);

        // If action is null, neither branch runs, the model stays null and storePost returns
        // without touching the database.
        PostResultModel model = null;

        if (action == StarAction.STAR) {
            // The star request has an empty form body. The post id in the URL is all the endpoint
            // receives.
            model = executor.executeFormPost(parser, url, new ArrayList(), AppSettings.getToken());
        } else if (action == StarAction.UNSTAR) {
            model = executor.executeDelete(parser, url, AppSettings.getToken());
        }

        storePost(model, context);
    }

    /**
     * This is public, so a caller holding a PostResultModel can store it without a request.
     */
    public void storePost(final PostResultModel model, final Context context) {
        if(model == null || model.getData() == null)
            return;

        final PostModel post = model.getData();

        // store the post in the db
        ContentDatabaseHelper contentDatabase = ContentDatabaseHelper.getInstance(context);
        SQLiteDatabase db = contentDatabase.getWritableDatabase();
        contentDatabase.startTransaction(db);

        try {
            Logger.debug(TAG, "PostProcessor - got post %s - starred %b - repost %b", post.getId(), post.isYouStarred(), (post.getRepostOf() != null));
            // Annotations are processed before the insert so the stored post reflects them.
            AnnotationUtil.processPost(context, post);
            contentDatabase.insertPost(db, post);

            // This is skipped if processing or the insert throws, and endTransaction then rolls
            // the insert back.
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        // notify observers of every post list
        context.getContentResolver().notifyChange(PostUris.getStreamUri(),null);
        context.getContentResolver().notifyChange(PostUris.getGlobalUri(), null);
        context.getContentResolver().notifyChange(PostUris.getMentionsUri(), null);
        context.getContentResolver().notifyChange(PostUris.getThreadUri(""),null);
        context.getContentResolver().notifyChange(PostUris.getTagUri(""),null);
        context.getContentResolver().notifyChange(PostUris.getUserUri(""),null);
        context.getContentResolver().notifyChange(PostUris.getStarsUri(""),null);
    }
}
