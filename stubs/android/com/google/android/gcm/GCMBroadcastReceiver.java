// Stand-in for com.google.android.gcm.GCMBroadcastReceiver (Google GCM client library): hands
// GCM's RECEIVE and REGISTRATION intents to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (GCMBaseIntentService.ACTION_RECEIVE.equals(action)
                || GCMBaseIntentService.ACTION_REGISTRATION.equals(action)) {
            // Starts the service without the wake lock the GCM library holds until the service
            // finishes.
            context.startService(GCMRegistrar.forwardToService(context, intent));
        }
    }
}
