/*
 * Runs off the main thread to fill in a thread from one post. If the post named by the fragment's
 * postId is already stored, it builds the thread rows from that post in one transaction. It then
 * clears the fragment's refreshRequested flag and notifies observers of the fragment's contentUri.
 * Otherwise it asks the service for the post details, and the reply goes to the given receiver.
 */
package com.selrotix.hooha.ui.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.ResultReceiver;

import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.lib.util.Logger;

class InsertThreadPostTask extends AsyncTask<Void ,Void, Void>{

    final ThreadListFragment threadList;
    private final ResultReceiver receiver;

    public InsertThreadPostTask(ThreadListFragment threadList, ResultReceiver receiver) {
        super();
        this.threadList = threadList;
        this.receiver = receiver;
    }

    protected Void doInBackground(Void ... params) {

        Logger.debug(ThreadListFragment.TAG, "InsertThreadPostTask doInBackground mPostId %s mThreadId %s", threadList.postId, threadList.threadId);

        ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(threadList.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        boolean postExists = dbHelper.postExists(db, threadList.postId);
        if (postExists) {

            //save the post to database
            dbHelper.startTransaction(db);
            try {
                dbHelper.insertThreadFromPost(db, threadList.postId, threadList.threadId);
                // Without this mark, the endTransaction in finally rolls the work back, so an
                // exception from insertThreadFromPost leaves no partial thread rows.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            threadList.refreshRequested = false;

            Logger.debug(ThreadListFragment.TAG, "InsertThreadPostTask - POST INSERTED");
            // Only the stored-post branch notifies; in the fetch branch the receiver is left to
            // react to the service reply.
            threadList.context.getContentResolver().notifyChange(threadList.contentUri, null);

        }else{

            Logger.debug(ThreadListFragment.TAG, "Post doesn't exist - we'll get it from the API!");
            ServiceRequests.fetchPostDetails(threadList.context, receiver, threadList.postId);
        }
        return null;
    }
}
