/*
 * Deletes a post, or the user's repost of it, on the server and mirrors the result in the local
 * database. handle reads the post id and repost flag from the intent and sends a DELETE through
 * the inherited executor. When the response carries a post, it removes rows inside one transaction
 * and then notifies the post list URIs so open lists requery. A null response, or one without
 * data, writes nothing and sends no notification. Network and HTTP failures propagate to the
 * caller.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.api.ApiRequestBase;
import com.selrotix.hooha.api.JsonResponseParser;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.data.PostUris;
import com.selrotix.hooha.model.PostModel;
import com.selrotix.hooha.model.PostResultModel;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.IOException;

public class PostDeleteProcessor extends ApiRequestBase<PostResultModel>
{
    private static final String TAG = Logger.makeTag("PostDeleteProcessor");

    @Override
    public void handle(
            Context context,
            Intent intent,
            Bundle extras)
        throws HttpStatusException, IOException
    {
        String postId = intent.getStringExtra("com.selrotix.jive.extra.POST_ID");
        boolean isRepost = intent.getBooleanExtra("com.selrotix.jive.extra.IS_REPOST", false);
        String requestUrl = "https://alpha-api.app.net/stream/0/posts/" + postId;
        // With the repost flag set the request targets the repost sub-resource instead of the post
        // itself, so for id 42 the path ends in posts/42/repost rather than posts/42.
        if (isRepost)
        {
            requestUrl += "/repost";
        }
        JsonResponseParser<PostResultModel> parser =
                new JsonResponseParser<PostResultModel>(PostResultModel.class);
        PostResultModel postResult = executor.executeDelete(parser, requestUrl, AppSettings.getToken());
        if (postResult != null && postResult.getData() != null)
        {
            PostModel post = postResult.getData();
            ContentDatabaseHelper db = ContentDatabaseHelper.getInstance(context);
            SQLiteDatabase tx = db.getWritableDatabase();
            db.startTransaction(tx);
            try
            {
                Logger.debug(TAG,
                              "PostDeleteProcessor - got post %s - starred %b - repost %b - deleted %b",
                              post.getId(),
                              post.isYouStarred(),
                              post.getRepostOf() != null,
                              post.isDeleted());
                // The post row is removed only when the returned post reports itself deleted. The
                // user-post row is removed in both cases, so after a repost is deleted the
                // original post row stays stored.
                if (post.isDeleted())
                {
                    db.deletePost(tx, post.getId());
                }
                db.deleteUserPost(tx, post.getId());
                tx.setTransactionSuccessful();
            }
            finally
            {
                tx.endTransaction();
            }
            // These calls come after endTransaction, so observers requery committed rows. The
            // thread, tag, user and stars URIs are built from an empty string, not from this
            // post's thread, tags or author.
            context.getContentResolver().notifyChange(PostUris.getStreamUri(), null);
            context.getContentResolver().notifyChange(PostUris.getGlobalUri(), null);
            context.getContentResolver().notifyChange(PostUris.getMentionsUri(), null);
            context.getContentResolver().notifyChange(PostUris.getThreadUri(""), null);
            context.getContentResolver().notifyChange((PostUris.getTagUri("")), null);
            context.getContentResolver().notifyChange((PostUris.getUserUri("")), null);
            context.getContentResolver().notifyChange(PostUris.getStarsUri(""), null);
        }
    }
}
