/*
 * Finds which thread a post belongs to so the thread activity can show it. The background step
 * reads the post's thread id from the local content database inside a transaction. On a hit it
 * stores the id in the activity's intent, and the main-thread step hides the progress and shows
 * the thread list. On a miss it asks the service for the post details, with the activity's result
 * receiver handling the reply, and the progress is not hidden here.
 */
package com.selrotix.hooha.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.selrotix.hooha.R;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.lib.util.Logger;

class GetThreadIdForPostTask extends AsyncTask<Void, Void, Boolean> {
    final ThreadActivity activity;

    GetThreadIdForPostTask(ThreadActivity threadActivity) {
        super();
        this.activity = threadActivity;
    }

    protected Boolean doInBackground(Void... params) {
        return lookupThreadId(params);
    }

    protected void onPostExecute(Boolean found) {
        onLookupResult(found);
    }

    protected void onPreExecute() {
        this.activity.showProgressRes(R.string.loading);
    }

    protected Boolean lookupThreadId(Void... params) {
        boolean found = false;
        Logger.debug(ThreadActivity.LOG_TAG, "GetThreadIdForPostTask doInBackground mPostId %s", this.activity.postId);
        ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(this.activity);
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        dbHelper.startTransaction(writableDatabase);
        String postThreadId;
        // setTransactionSuccessful is reached only if the query returns; if the query throws, the
        // finally still ends the transaction without marking it successful, and the exception
        // propagates.
        try {
            postThreadId = dbHelper.getPostThreadId(writableDatabase, this.activity.postId);
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        // The id goes into the activity's intent under the THREAD_ID extra before
        // showThreadList is called on the main thread.
        if (postThreadId != null) {
            this.activity.getIntent().putExtra("com.selrotix.jive.extra.THREAD_ID", postThreadId);
            found = true;
        }
        return found;
    }

    protected void onLookupResult(Boolean found) {
        if (found) {
            this.activity.hideProgress();
            this.activity.showThreadList();
            return;
        }
        // Thread id not stored locally, ask the service for the post
        ServiceRequests.fetchPostDetails(this.activity, this.activity.threadResultReceiver, this.activity.postId);
    }
}
