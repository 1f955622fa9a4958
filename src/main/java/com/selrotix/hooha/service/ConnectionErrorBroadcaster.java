/*
 * Sends the app-wide connection-error broadcast that ConnectionErrorReceiver handles, either bare
 * or with the HTTP status as an int extra.
 */
package com.selrotix.hooha.service;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the screens that a request failed; a 401 status makes them log out.
 */
class ConnectionErrorBroadcaster {

    private final Context context;

    ConnectionErrorBroadcaster(Context context) {
        this.context = context;
    }

    /**
     * No status extra is added, so receivers read their default, which ConnectionErrorReceiver
     * turns into the plain connection warning.
     */
    void broadcastConnErrorNoStatus() {
        context.sendBroadcast(new Intent("com.selrotix.jive.action.CONN_ERR"));
    }

    void broadcastConnError(int status) {
        Intent intent = new Intent("com.selrotix.jive.action.CONN_ERR");
        intent.putExtra("com.selrotix.jive.extra.EXTRA_STATUS_CODE", status);
        context.sendBroadcast(intent);
    }
}
