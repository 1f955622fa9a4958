/*
 * Handles Google Cloud Messaging callbacks. On registration, the new id is sent to the server only
 * when both a saved username and a saved token exist. On unregistration, the server is told only
 * if GCMRegistrar records a server registration. An incoming message is dropped when mention
 * notifications are off. Otherwise its message extra is parsed as JSON into a NotificationModel,
 * shown as a notification and recorded in analytics. The error callbacks only log.
 */
package com.selrotix.hooha;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.selrotix.hooha.api.JsonMapper;
import com.selrotix.hooha.model.NotificationModel;
import com.selrotix.hooha.service.ServerUtilities;
import com.selrotix.hooha.a.Analytics;
import com.selrotix.hooha.a.NotificationUtils;
import com.selrotix.lib.util.Logger;

import java.io.IOException;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = Logger.makeTag("GCMIntentService");

    public GCMIntentService() {
        // The base class registers with this sender id.
        super(Constants.AppDetails.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Logger.info(TAG, "Device registered: regId = " + registrationId);
        String username = AppSettings.getUsername();
        Logger.info(TAG, "Device registered: username = " + username);
        String hoohaToken = AppSettings.getToken();
        // Only whether a token is present is logged, never the token itself.
        Logger.info(TAG, "Device registered: token present = " + !TextUtils.isEmpty(hoohaToken));
        
        // If the username or token is missing, the registration id is not sent to the server and
        // nothing here retries.
        if(TextUtils.isEmpty(username)) {
            Logger.error(TAG, "onRegistered username is empty");
            return;
        }
        
        if(TextUtils.isEmpty(hoohaToken)) {
            Logger.error(TAG, "onRegistered token is empty");
            return;
        }

        ServerUtilities.register(context, username, registrationId, hoohaToken);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Logger.info(TAG, "Device unregistered");
        // When GCMRegistrar has no record of a server registration, there is nothing to remove, so
        // the callback is ignored.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, registrationId);
        } else {
            Logger.info(TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Alert! A notification!
        final String message = intent.getStringExtra("message");
        // message is null when the intent has no "message" extra.
        Logger.info(TAG, "Received message %s", message);

        boolean notificationsForHuman = AppSettings.isPaid();
        if (!notificationsForHuman) {
            Logger.warn(TAG, "Got a notification but this guy hasn't paid!.. I'm going to unregister");
            // Unregistering from GCM is followed by the library's onUnregistered callback above.
            GCMRegistrar.unregister(context);
            return;
        }

        boolean userLetNotificationsOn = AppSettings.isNotificationMentionsEnabled();
        // The setting is checked before parsing, so no parsing happens when notifications are off.
        if (!userLetNotificationsOn) {
            Logger.info(TAG, "Got a notification but user has turned them off");
            return;
        }

        try {
            JsonMapper<NotificationModel> mapper = new JsonMapper<NotificationModel>();
            // Malformed JSON throws IOException. It is caught below and logged at debug level, and
            // no notification is shown or recorded.
            NotificationModel notification = mapper.readValue(message, NotificationModel.class);
            NotificationUtils.showPostNotification(context, notification);
            
            // record the notification in analytics
            Analytics.sendEvent("Notification", "post_notification_received");
        } catch (IOException e) {
            Logger.debug(TAG, "Error parsing notification model", e);
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Logger.info(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Logger.info(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Logger.info(TAG, "Received recoverable error: " + errorId);
        // The base class's return value decides whether the library retries.
        return super.onRecoverableError(context, errorId);
    }
}
