/*
 * Turns the result broadcasts sent after a queued post or message ends into a notification: sent
 * or failed, for a post or a message. Actions other than these four are ignored.
 */
package com.selrotix.hooha.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrotix.hooha.a.NotificationUtils;

public class PostResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // These action strings match the ones PostTaskService broadcasts from its callbacks.
        if (action.equals("com.selrotix.hooha.action.POST_SENT")) {
           NotificationUtils.showPostSuccessfulNotification(context);
        } else if (action.equals("com.selrotix.hooha.action.POST_FAILED")) {
            NotificationUtils.showPostFailedNotification(context);
        } else if (action.equals("com.selrotix.hooha.action.MSG_SENT")) {
            NotificationUtils.showMessageSuccessfulNotification(context);
        } else if (action.equals("com.selrotix.hooha.action.MSG_FAILED")) {
            NotificationUtils.showMessageFailedNotification(context);
        }
    }
}
