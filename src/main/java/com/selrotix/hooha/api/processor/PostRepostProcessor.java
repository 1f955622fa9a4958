/*
 * Reposts a post on the server and stores the post the server returns. handle sends a form POST
 * with an empty parameter list to the post's repost path, with annotations requested. It runs the
 * returned post through AnnotationUtil.processPost and inserts it inside one transaction, then
 * notifies the URI the caller supplied. Nothing is written or notified when the response or its
 * data is null, and request failures propagate.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.selrotix.hooha.api.AnnotationUtil;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.api.ApiRequestBase;
import com.selrotix.hooha.api.JsonResponseParser;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.model.PostModel;
import com.selrotix.hooha.model.PostResultModel;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class PostRepostProcessor extends ApiRequestBase<PostResultModel>
{
    private static final String TAG = Logger.makeTag("PostRepostProcessor");

    @Override
    public void handle(
            Context context,
            Intent intent,
            Bundle extras)
        throws HttpStatusException, IOException
    {
        String postId = intent.getStringExtra("com.selrotix.jive.extra.POST_ID");
        String requestUrl = "https://alpha-api.app.net/stream/0/posts/" + postId + "/repost";
        requestUrl += "?include_post_annotations=1";
        // The caller supplies the URI to notify; a caller that leaves it out still gets the
        // database write but no change notification.
        Uri notifyUri = intent.getParcelableExtra("com.selrotix.jive.extra.URI");
        JsonResponseParser<PostResultModel> parser =
                new JsonResponseParser<PostResultModel>(PostResultModel.class);
        // The repost sends no form fields, so an empty list is posted, authenticated with the
        // token from AppSettings.
        PostResultModel postResult = executor.executeFormPost(parser, requestUrl, new ArrayList(), AppSettings.getToken());
        if (postResult != null && postResult.getData() != null)
        {
            PostModel post = postResult.getData();
            ContentDatabaseHelper db = ContentDatabaseHelper.getInstance(context);
            SQLiteDatabase tx = db.getWritableDatabase();
            db.startTransaction(tx);
            try
            {
                Logger.debug(TAG,
                              "got post %s - starred %b - repost %b",
                              post.getId(),
                              post.isYouStarred(),
                              post.getRepostOf() != null);
                // processPost runs on the returned post before insertPost and inside the same
                // transaction, so the insert sees the post as processPost left it.
                AnnotationUtil.processPost(context, post);
                db.insertPost(tx, post);
                tx.setTransactionSuccessful();
            }
            finally
            {
                tx.endTransaction();
            }
            if (notifyUri != null)
            {
                context.getContentResolver().notifyChange(notifyUri, null);
            }
        }
    }
}
