package com.selrotix.hooha.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.selrotix.hooha.R;
import com.selrotix.hooha.service.ServiceRequests;

/**
 * Fetches the current user's profile in the background.
 */
class InitTask extends AsyncTask<Void, Void, Void> {

    final BaseMenuActivity activity;
    /** Ends the progress dialog on 3 and also shows the error on 2. */
    private final ResultReceiver receiver = new InitResultReceiver(this, new Handler(Looper.getMainLooper()));

    InitTask(BaseMenuActivity context) {
        this.activity = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return initInBackground(params);
    }

    @Override
    protected void onPreExecute() {
        // Shows a non-cancellable progress dialog before the profile fetch.
        activity.showProgress(activity.getString(R.string.initialising));
    }

    protected Void initInBackground(Void... params) {
        ServiceRequests.fetchMyProfile(activity.getApplicationContext(), new ServiceRequests.FetchMyProfileListener() {
            @Override
            public void onComplete(boolean result) {
                receiver.send(result ? 3 : 2, null);
                // GCM registration is requested only when the fetch succeeds.
                if (result) {
                    // Set on this activity instance before registerGcm runs.
                    activity.setGcmRegisterPending(true);
                    activity.registerGcm();
                }
            }
        });

        return null;
    }

}
