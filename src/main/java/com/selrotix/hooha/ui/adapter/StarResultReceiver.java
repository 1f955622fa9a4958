/*
 * Receives the result of a star or unstar request on the given handler. The same class serves both
 * requests, and the MATCH extra tells which one finished.
 */
package com.selrotix.hooha.ui.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.MessageView;

/**
 * Shows the outcome of a star request on the adapter's activity, which must implement MessageView.
 */
class StarResultReceiver extends ResultReceiver {
    /**
     * The adapter is held rather than the activity, so the result goes to whatever activity the
     * adapter holds when it arrives.
     */
    final BasePostListAdapter adapter;

    StarResultReceiver(BasePostListAdapter basePostListAdapter, Handler handler) {
        super(handler);
        this.adapter = basePostListAdapter;
    }

    /**
     * Nothing happens once the activity is null. The bundle is read only for code 3. A match other
     * than 116 or 117 hides progress without a message.
     */
    protected void onReceiveResult(int resultCode, Bundle receiverData) {
        if (this.adapter.activity != null) {
            MessageView messageView = (MessageView) this.adapter.activity;
            // Progress is hidden before the bundle is read, so it is hidden whatever the match.
            if (resultCode == 3) {
                messageView.hideProgress();
                // 116: star added, 117: star removed
                int match = receiverData.getInt("com.selrotix.jive.extra.MATCH");
                if (match == 116) {
                    messageView.showInfo(this.adapter.activity.getString(R.string.star_saved));
                } else if (match == 117) {
                    messageView.showInfo(this.adapter.activity.getString(R.string.star_removed));
                }
            } else if (resultCode == 2) {
                // An error hides progress too and shows the same generic warning for star and
                // unstar.
                messageView.hideProgress();
                messageView.showWarning(this.adapter.activity.getString(R.string.error_generic));
            }
        }
    }
}
