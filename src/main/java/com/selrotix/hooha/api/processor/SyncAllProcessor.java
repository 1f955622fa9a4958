/*
 * Runs a background refresh of the stream, mentions and global lists in one pass. handle only logs
 * when the app is suspended or has no connection. Otherwise it reads the newest stored post id of
 * each list in a short transaction, then runs the matching full-page processor with that id as
 * SINCE_ID. Lists with no stored post are skipped. Every error is caught and logged, so handle
 * never throws.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrotix.hooha.App;
import com.selrotix.hooha.api.ApiRequestBase;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.lib.net.NetworkHelper;
import com.selrotix.lib.util.Logger;

public class SyncAllProcessor extends ApiRequestBase<Void>
{
    private static final String TAG = Logger.makeTag("SyncAllProcessor");

    @Override
    public void handle(Context context, Intent intent, Bundle extras)
    {
        if (App.isSuspended())
        {
            Logger.warn(TAG, "API Sync All not run due to foreground activity being visible");
        }
        else if (!NetworkHelper.isConnected(context))
        {
            Logger.warn(TAG, "API Sync All not run due to NO CONNECTION");
        }
        else
        {
            try
            {
                // The read transaction ends before the first fetch; each processor then opens and
                // closes its own transaction on the same helper.
                ContentDatabaseHelper db = ContentDatabaseHelper.getInstance(context);
                SQLiteDatabase tx = db.getWritableDatabase();
                db.startTransaction(tx);
                String topStream = null;
                String topMentions = null;
                String topGlobal = null;
                try
                {
                    topStream = db.getTopStreamPostId(tx);
                    topMentions = db.getTopMentionsPostId(tx);
                    topGlobal = db.getTopGlobalPostId(tx);
                    tx.setTransactionSuccessful();
                }
                finally
                {
                    tx.endTransaction();
                }
                Logger.info(TAG, "handleSyncAll top stream %s mentions %s global %s", topStream, topMentions, topGlobal);
                // each list is refreshed from its newest stored post
                Bundle fakeExtras = new Bundle();
                if (!TextUtils.isEmpty(topStream))
                {
                    Intent fakeIntent = new Intent();
                    fakeIntent.putExtra("com.selrotix.jive.extra.SINCE_ID", topStream);
                    // Each run is a full page with SINCE_ID and no BEFORE_ID, so it counts as a
                    // top refresh. It raises that list's new-post counter, trims the list and,
                    // unless the app is suspended by then, notifies that list's URI.
                    PostsStreamProcessor streamProcessor = new PostsStreamProcessor(true);
                    streamProcessor.handle(context, fakeIntent, fakeExtras);
                }
                if (!TextUtils.isEmpty(topMentions))
                {
                    Intent fakeIntent = new Intent();
                    fakeIntent.putExtra("com.selrotix.jive.extra.SINCE_ID", topMentions);
                    PostsMentionsProcessor mentionsProcessor = new PostsMentionsProcessor(true);
                    mentionsProcessor.handle(context, fakeIntent, fakeExtras);
                }
                if (!TextUtils.isEmpty(topGlobal))
                {
                    Intent fakeIntent = new Intent();
                    fakeIntent.putExtra("com.selrotix.jive.extra.SINCE_ID", topGlobal);
                    PostsGlobalProcessor globalProcessor = new PostsGlobalProcessor(true);
                    globalProcessor.handle(context, fakeIntent, fakeExtras);
                }
            }
            catch (Exception ex)
            {
                // A single try covers all three fetches, so a failure in the stream fetch also
                // skips mentions and global until the next sync.
                Logger.debug(TAG, "handleSyncAll error", ex);
            }
        }
    }
}
