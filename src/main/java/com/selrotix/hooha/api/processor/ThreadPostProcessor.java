/*
 * Loads a single post by id and stores it as part of its thread. handle fetches the post with
 * annotations, processes them, and inserts the post through insertThreadPost in one transaction.
 * It then returns the post's thread id in the extras and notifies that thread's URI. A null
 * response or data leaves the database and the extras unchanged, and request failures propagate.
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

public class ThreadPostProcessor extends ApiRequestBase<PostResultModel>
{
    private static final String TAG = Logger.makeTag("ThreadPostProcessor");

    @Override
    public void handle(
            Context context,
            Intent intent,
            Bundle extras)
        throws HttpStatusException, IOException
    {
        String postId = intent.getStringExtra("com.selrotix.jive.extra.POST_ID");
        String requestUrl = "https://alpha-api.app.net/stream/0/posts/" + postId + "?include_post_annotations=1";
        JsonResponseParser<PostResultModel> parser =
                new JsonResponseParser<PostResultModel>(PostResultModel.class);
        PostResultModel postResult = executor.executeGet(parser, requestUrl, AppSettings.getToken());
        if (postResult != null && postResult.getData() != null)
        {
            PostModel post = postResult.getData();
            // The thread id comes from the fetched post, not from the intent, and is handed back
            // to the caller as THREAD_ID after the write.
            String threadId = post.getThreadId();
            Logger.debug(TAG, "ThreadPostProcessor - got post %s thread %s", post.getId(), threadId);
            ContentDatabaseHelper db = ContentDatabaseHelper.getInstance(context);
            SQLiteDatabase tx = db.getWritableDatabase();
            db.startTransaction(tx);
            try
            {
                AnnotationUtil.processPost(context, post);
                // A null meta is passed because this single fetch has no paging metadata, unlike
                // the list processors.
                db.insertThreadPost(tx, post, null);
                tx.setTransactionSuccessful();
            }
            finally
            {
                tx.endTransaction();
            }
            extras.putString("com.selrotix.jive.extra.THREAD_ID", threadId);
            // The notification comes after the commit and targets only this thread's URI, built
            // from the id read from the post.
            context.getContentResolver().notifyChange(PostUris.getThreadUri(threadId), null);
        }
    }
}
