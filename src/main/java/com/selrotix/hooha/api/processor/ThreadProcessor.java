/*
 * Fetches one page of replies to a post, stores each reply in a single transaction after
 * annotation processing, and reports through the HAS_MORE extra whether more remain. When the
 * request carried a before id and the server reports more, it queues another thread fetch from
 * inside the transaction. That fetch carries the page's min id and a running count of replies
 * fetched so far, so paging backwards goes on as a chain of requests.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.api.AnnotationUtil;
import com.selrotix.hooha.api.ApiRequestBase;
import com.selrotix.hooha.api.JsonResponseParser;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.model.MetaModel;
import com.selrotix.hooha.model.PostListResultModel;
import com.selrotix.hooha.model.PostModel;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class ThreadProcessor extends ApiRequestBase<PostListResultModel> {
    private static final String TAG = Logger.makeTag("ThreadProcessor");

    @Override
    public void handle(Context context, Intent intent, Bundle result) throws HttpStatusException, IOException {
        String threadId = intent.getStringExtra("com.selrotix.jive.extra.THREAD_ID");
        String replyToId = intent.getStringExtra("com.selrotix.jive.extra.POST_ID");
        String beforeId = intent.getStringExtra("com.selrotix.jive.extra.BEFORE_ID");
        String sinceId = intent.getStringExtra("com.selrotix.jive.extra.SINCE_ID");
        // Defaults to 0 on the first request of a chain. Each page adds its size before passing
        // the total on, so two pages of 20 give 20 and then 40.
        int runningCount = intent.getIntExtra("com.selrotix.jive.extra.RUNNING_COUNT", 0);

        // The URL is built from replyToId, and each page asks for 20 posts. threadId is only
        // forwarded to the follow-up fetch.
        String apiEndpoint = "https://alpha-api.app.net/stream/0/posts/" + replyToId
                + "/replies?include_post_annotations=1&include_deleted=0&count=" + String.valueOf(20);
        // A null or empty id adds no parameter, so with only beforeId "500" the URL ends in
        // "&count=20&before_id=500".
        if (!TextUtils.isEmpty(beforeId)) {
            apiEndpoint = apiEndpoint + "&before_id=" + beforeId;
        }
        if (!TextUtils.isEmpty(sinceId)) {
            apiEndpoint = apiEndpoint + "&since_id=" + sinceId;
        }

        PostListResultModel resultModel = executor.executeGet(new JsonResponseParser<PostListResultModel>(PostListResultModel.class),
                apiEndpoint, AppSettings.getToken());

        // Stays false when the response, its data or its meta is null, so the extra is written on
        // every path.
        boolean theresMore = false;
        if (resultModel != null && resultModel.getData() != null && resultModel.getMeta() != null) {
            ArrayList<PostModel> posts = resultModel.getData();
            MetaModel meta = resultModel.getMeta();
            // Only fetches made with a before id continue the chain below. First-page and since-id
            // fetches stop after one page.
            boolean backpaging = beforeId != null;

            runningCount += posts.size();

            Logger.debug(TAG, "ThreadProcessor - got %d posts theresMore %b", posts.size(), meta.isMore());

            ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.startTransaction(db);
            try {
                Logger.debug(TAG, "ThreadProcessor - got %d posts", posts.size());
                // save the posts of the thread
                for (PostModel post : posts) {
                    AnnotationUtil.processPost(context, post);
                    dbHelper.insertThreadPost(db, post, meta);
                }

                // keep paging back through the thread while there are older replies
                if (backpaging && meta.isMore()) {
                    // Called while the transaction is still open, before setTransactionSuccessful
                    // marks it for commit.
                    ServiceRequests.fetchPostThread(context, null, replyToId, threadId, meta.getMinId(), null, runningCount);
                }
                theresMore = resultModel.getMeta().isMore();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        result.putBoolean("com.selrotix.jive.extra.HAS_MORE", theresMore);
    }
}
