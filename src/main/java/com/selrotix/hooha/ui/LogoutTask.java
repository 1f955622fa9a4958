/*
 * Runs the logout clean-up off the UI thread. Then, on the UI thread, it dismisses LogoutHelper's
 * progress dialog and opens WelcomeActivity. Both steps take the context and dialog from the
 * helper that started the task.
 */
package com.selrotix.hooha.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.selrotix.hooha.App;
import com.selrotix.hooha.data.PostUris;
import com.selrotix.hooha.service.ServerUtilities;
import com.selrotix.hooha.service.SyncAlarmScheduler;
import com.selrotix.lib.util.Logger;

/** Clears the user's data and returns to the welcome screen. */
class LogoutTask extends AsyncTask<Void, Void, Void> {

    final LogoutHelper helper;

    LogoutTask(LogoutHelper helper) {
        this.helper = helper;
    }


    @Override
    protected Void doInBackground(Void... params) {
        return clearDataInBackground(params);
    }

    protected Void clearDataInBackground(Void... param) {
        // All steps sit inside one try, so an exception in any step skips every step after it and
        // is only logged. For example, a failed post delete leaves the push server registration in
        // place.
        try {
            SyncAlarmScheduler.cancelUpdateAlarm(helper.context);
            App.logout();

            //clear all posts from the database
            helper.context.getContentResolver().delete(PostUris.POSTS_URI, null, null);

            // The server call is made only when a registration id exists, but the
            // registered-on-server flag is cleared either way.
            if (GCMRegistrar.isRegisteredOnServer(helper.context)) {
                String registrationId = GCMRegistrar.getRegistrationId(helper.context);
                if (!TextUtils.isEmpty(registrationId)) {
                    ServerUtilities.unregister(helper.context, registrationId);
                }
                GCMRegistrar.setRegisteredOnServer(helper.context, false);
            }
        } catch (Exception ex) {
            Logger.error(LogoutHelper.TAG, "error clearing out data", ex);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onLogoutFinished(result);
    }

    protected void onLogoutFinished(Void result) {
        if (helper.context != null) {
            try {
                if (helper.progressDialog.isShowing()) {
                    helper.progressDialog.dismiss();
                }
            } catch (Exception ex) {
                // dialog errors are ignored
            }
            Intent intent = new Intent(helper.context, WelcomeActivity.class);
            // If WelcomeActivity is already in the task, CLEAR_TOP finishes the activities above
            // it instead of stacking them under the new screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            helper.context.startActivity(intent);

        }
    }

}
