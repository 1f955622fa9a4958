/*
 * Receives the message-sent broadcast for a BaseActivity and always consumes it, showing the
 * success note only while App reports suspended.
 */
package com.selrotix.hooha.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;

class MessageSentNoticeReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    MessageSentNoticeReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stops an ordered broadcast from reaching lower-priority receivers. The info is shown
        // only while App.isSuspended() is true.
        abortBroadcast();
        // Aborting comes before this check, so no later receiver gets the broadcast even when no
        // note shows.
        if (App.isSuspended()) {
            activity.showInfo(activity.getString(R.string.msg_successful));
        }
    }
}
