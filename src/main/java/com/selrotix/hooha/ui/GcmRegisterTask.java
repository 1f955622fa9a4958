/*
 * Sends an existing GCM registration id to the push server off the UI thread, together with the
 * stored username and token. When the server reports failure, the device is also unregistered from
 * GCM. When the task finishes, it clears the owning activity's registerTask reference.
 */
package com.selrotix.hooha.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.service.ServerUtilities;
import com.selrotix.lib.util.Logger;

class GcmRegisterTask extends AsyncTask<Void, Void, Void> {

    final BaseMenuActivity activity;
    final Context context;
    final String registrationId;

    GcmRegisterTask(BaseMenuActivity activity, Context context, String id) {
        this.activity = activity;
        this.context = context;
        this.registrationId = id;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            boolean registered = ServerUtilities.register(context, AppSettings.getUsername(), registrationId, AppSettings.getToken());
            Logger.debug(BaseMenuActivity.TAG, "GCM register");
            // Registration on the server failed, so unregister the device from GCM.
            if (!registered) {
                GCMRegistrar.unregister(context);
                Logger.debug(BaseMenuActivity.TAG, "GCM isRegisteredOnServer");
            }
        } catch (final Exception e) {
            // Any exception is logged and swallowed, so onPostExecute still runs and the activity
            // reference is still cleared.
            Logger.error(BaseMenuActivity.TAG, "mRegisterTask doInBackground error", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onRegisterFinished(result);
    }

    protected void onRegisterFinished(Void result) {
        // Runs on the UI thread, and after it onDestroy no longer cancels the finished task.
        // AsyncTask skips onPostExecute for a cancelled task, so in that case the field stays set.
        activity.registerTask = null;

    }

}
