// Stand-in for com.google.android.gcm.GCMBaseIntentService (Google GCM client library):
// dispatches the REGISTRATION and RECEIVE intents to the app's callbacks as GCM does.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    /**
     * The sender ids are ignored; the GCM library keeps them for retrying registration.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
                onUnregistered(context, GCMRegistrar.clearRegistrationId(context));
            } else if (intent.getStringExtra(EXTRA_ERROR) != null) {
                onError(context, intent.getStringExtra(EXTRA_ERROR));
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /**
     * Returning true asks for a retry.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
