/*
 * Fetches a page of the current user's mentions and merges it into the stored mentions list. The
 * constructor's fullPage flag picks a page of 30 or 20 and decides whether observers hear about
 * the change. handle pages with an optional BEFORE_ID (older) and SINCE_ID (newer) and writes
 * every post with its meta in one transaction. On a top refresh it also raises the new-mentions
 * counter and trims the list. HAS_MORE is put into the extras after each completed request.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrotix.hooha.App;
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

public class PostsMentionsProcessor extends ApiRequestBase<PostListResultModel>
{
    private static final String TAG = Logger.makeTag("PostsMentionsProcessor");

    /**
     * Set once per instance: true means 30 posts and a notification, false means 20 posts and
     * none.
     */
    private boolean fullPage;

    public PostsMentionsProcessor(boolean fullPage)
    {
        this.fullPage = fullPage;
    }

    @Override
    public void handle(
            Context context,
            Intent intent,
            Bundle extras)
        throws HttpStatusException, IOException
    {
        String beforeId = intent.getStringExtra("com.selrotix.jive.extra.BEFORE_ID");
        String sinceId = intent.getStringExtra("com.selrotix.jive.extra.SINCE_ID");
        String count = String.valueOf(fullPage ? 30 : 20);
        String requestUrl = "https://alpha-api.app.net/stream/0/users/me/mentions"
                + "?include_post_annotations=1&include_deleted=0&count=" + count;
        // Only non-empty ids reach the query, so a first load sends just the base parameters and
        // the count.
        if (!TextUtils.isEmpty(beforeId))
        {
            requestUrl += "&before_id=" + beforeId;
        }
        if (!TextUtils.isEmpty(sinceId))
        {
            requestUrl += "&since_id=" + sinceId;
        }
        JsonResponseParser<PostListResultModel> parser =
                new JsonResponseParser<PostListResultModel>(PostListResultModel.class);
        PostListResultModel result = executor.executeGet(parser, requestUrl, AppSettings.getToken());
        boolean theresMore = false;
        if (result != null && result.getData() != null && result.getMeta() != null)
        {
            ArrayList<PostModel> posts = result.getData();
            MetaModel refMeta = result.getMeta();
            // This copy keeps the response's id range but has its more flag forced to false. It is
            // stored with every post except the final one of a refresh.
            MetaModel middleMeta = new MetaModel();
            middleMeta.setMaxId(refMeta.getMaxId());
            middleMeta.setMinId(refMeta.getMinId());
            middleMeta.setMore(false);
            // sinceId is compared only with null, so an empty SINCE_ID is left out of the URL but
            // still makes this a refresh and, without BEFORE_ID, a top refresh.
            boolean isTopRefresh = sinceId != null && TextUtils.isEmpty(beforeId);
            boolean isRefresh = sinceId != null;
            Logger.debug(TAG, "PostListProcessor - got %d posts lastItemMeta More %b", posts.size(), refMeta.isMore());
            ContentDatabaseHelper db = ContentDatabaseHelper.getInstance(context);
            SQLiteDatabase tx = db.getWritableDatabase();
            db.startTransaction(tx);
            try
            {
                // For example, a refresh that returns 4 mentions gives indexes 0 to 2 middleMeta
                // and index 3 the response meta. A plain or older-page load gives all 4
                // middleMeta.
                for (int ii = 0; ii < posts.size(); ++ii)
                {
                    PostModel post = posts.get(ii);
                    // on a refresh only the last post keeps the response meta
                    MetaModel meta = isRefresh && (ii == posts.size() - 1) ? refMeta : middleMeta;
                    AnnotationUtil.processPost(context, post);
                    db.insertMentionPost(tx, post, meta);
                }
                // When loading older mentions, the post the page was requested before has its link
                // updated with false in the "mention" list.
                if (!TextUtils.isEmpty(beforeId))
                {
                    db.updatePostLink(tx, "mention", beforeId, false);
                }
                // Only a top refresh counts the fetched mentions as new and calls
                // deleteMentionsOlderThanTop with 1000, both before the commit.
                if (isTopRefresh)
                {
                    Logger.debug(TAG, "isTopRefresh!!!");
                    AppSettings.incrementNewMentionsCount(posts.size());
                    db.deleteMentionsOlderThanTop(tx, 1000);
                }
                // This is captured inside the try after the writes, so a failed write throws out
                // of handle and HAS_MORE is never put.
                theresMore = result.getMeta().isMore();
                tx.setTransactionSuccessful();
            }
            finally
            {
                tx.endTransaction();
            }
            // Partial pages and a suspended app get no notification. It follows the commit, so
            // observers requery the new rows.
            if (fullPage && !App.isSuspended())
            {
                context.getContentResolver().notifyChange(PostUris.getMentionsUri(), null);
            }
        }
        // This is reached for any returned request, so a response without data or meta leaves
        // HAS_MORE false.
        extras.putBoolean("com.selrotix.jive.extra.HAS_MORE", theresMore);
    }
}
