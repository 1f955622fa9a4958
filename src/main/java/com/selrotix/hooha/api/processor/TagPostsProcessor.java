/*
 * Fetches posts for one tag and stores them under that tag. Like the timeline processors, it pages
 * with BEFORE_ID and SINCE_ID, gives only the last post of a refresh the response's meta, and
 * trims after a top refresh. Unlike them, the page size is fixed at 20, no new-post counter is
 * raised, and the tag's URI is notified whenever the response is valid, with no suspended check.
 * HAS_MORE is put only when the response has data and meta; otherwise the bundle is left
 * untouched.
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

public class TagPostsProcessor extends ApiRequestBase<PostListResultModel>
{
    private static final String TAG = Logger.makeTag("TagPostsProcessor");

    @Override
    public void handle(
            Context context,
            Intent intent,
            Bundle extras)
        throws HttpStatusException, IOException
    {
        // The tag goes into the request path as given and is also passed to the insert, the trim
        // and the notify URI, so all three use the same string.
        String tag = intent.getStringExtra("com.selrotix.jive.extra.EXTRA_TAG");
        String beforeId = intent.getStringExtra("com.selrotix.jive.extra.BEFORE_ID");
        String sinceId = intent.getStringExtra("com.selrotix.jive.extra.SINCE_ID");
        String count = String.valueOf(20);
        String requestUrl = "https://alpha-api.app.net/stream/0/posts/tag/" + tag
                + "?include_post_annotations=1&include_deleted=0&count=" + count;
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
        if (result != null && result.getData() != null && result.getMeta() != null)
        {
            ArrayList<PostModel> posts = result.getData();
            MetaModel refMeta = result.getMeta();
            MetaModel middleMeta = new MetaModel();
            middleMeta.setMaxId(refMeta.getMaxId());
            middleMeta.setMinId(refMeta.getMinId());
            middleMeta.setMore(false);
            // As in the timeline processors, only null is tested, so an empty SINCE_ID is not sent
            // but still makes this a refresh.
            boolean isTopRefresh = sinceId != null && TextUtils.isEmpty(beforeId);
            boolean isRefresh = sinceId != null;
            Logger.debug(TAG, "TagPostsProcessor - got %d posts theresMore %b", posts.size(), refMeta.isMore());
            ContentDatabaseHelper db = ContentDatabaseHelper.getInstance(context);
            SQLiteDatabase tx = db.getWritableDatabase();
            db.startTransaction(tx);
            try
            {
                // For a refresh that returns a full page of 20, indexes 0 to 18 get middleMeta
                // with more false and index 19 gets the response meta.
                for (int ii = 0; ii < posts.size(); ++ii)
                {
                    PostModel post = posts.get(ii);
                    // on a refresh only the last post keeps the response meta
                    MetaModel meta = isRefresh && (ii == posts.size() - 1) ? refMeta : middleMeta;
                    AnnotationUtil.processPost(context, post);
                    db.insertTagPost(tx, post, tag, meta);
                }
                // Any older-page load updates the link on the post it started before, with false,
                // in the "tag_post" list.
                if (!TextUtils.isEmpty(beforeId))
                {
                    db.updatePostLink(tx, "tag_post", beforeId, false);
                }
                if (isTopRefresh)
                {
                    // The trim is passed this tag along with 1000 and runs only on a top refresh,
                    // before the commit.
                    db.deleteTagPostsOlderThanTop(tx, tag, 1000);
                }
                tx.setTransactionSuccessful();
            }
            finally
            {
                tx.endTransaction();
            }
            // This runs only after the commit, so the flag and the notification follow stored
            // rows. If a write throws, neither happens.
            extras.putBoolean("com.selrotix.jive.extra.HAS_MORE", result.getMeta().isMore());
            Uri notifyUri = PostUris.getTagUri(tag);
            Logger.debug(TAG, "TagPostsProcessor - TAG_POSTS - notify %s", notifyUri.toString());
            context.getContentResolver().notifyChange(notifyUri, null);
        }
    }
}
