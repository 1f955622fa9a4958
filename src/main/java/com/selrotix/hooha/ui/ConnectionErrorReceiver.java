/*
 * Handles the connection-error broadcast for a BaseActivity by showing a warning, and on 401 also
 * logging out through the activity's logoutHelper.
 */
package com.selrotix.hooha.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrotix.hooha.R;

import java.net.HttpURLConnection;

class ConnectionErrorReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    ConnectionErrorReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status code reads as -1. Only 401 logs out, with false; any other error shows
        // the connection warning.
        if (intent.getIntExtra("com.selrotix.jive.extra.EXTRA_STATUS_CODE", -1) == HttpURLConnection.HTTP_UNAUTHORIZED) {
            activity.showWarning(activity.getString(R.string.unauthorized_access_logout));
            activity.logoutHelper.logout(false);
        } else {
            activity.showWarning("No connection available.");
        }
    }
}
