/*
 * Receives the repost request's result on the handler given at construction and reports it through
 * the adapter's activity as a MessageView. Each repost gets a new receiver.
 */
package com.selrotix.hooha.ui.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.MessageView;

/**
 * Shows the outcome of a repost request on the adapter's activity.
 */
class RepostResultReceiver extends ResultReceiver {
    /**
     * The adapter is held rather than the activity, so the result goes to whatever activity the
     * adapter holds when it arrives.
     */
    final BasePostListAdapter adapter;

    RepostResultReceiver(BasePostListAdapter basePostListAdapter, Handler handler) {
        super(handler);
        this.adapter = basePostListAdapter;
    }

    /**
     * Does nothing once the activity is null, which must implement MessageView. Code 3 shows the
     * repost message, 2 the generic error. Other codes leave progress shown.
     */
    protected void onReceiveResult(int resultCode, Bundle receiverData) {
        if (this.adapter.activity != null) {
            MessageView messageView = (MessageView) this.adapter.activity;
            // Both handled codes hide the progress that RepostListener showed before the request.
            if (resultCode == 3) {
                messageView.hideProgress();
                messageView.showInfo(this.adapter.activity.getString(R.string.repost_successful));
            } else if (resultCode == 2) {
                messageView.hideProgress();
                messageView.showWarning(this.adapter.activity.getString(R.string.error_generic));
            }
        }
    }
}
