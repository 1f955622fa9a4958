/*
 * Runnable form of dismissing BaseActivity's progressDialog, for posting to a thread; it reads the
 * dialog through the activity each time it runs.
 */
package com.selrotix.hooha.ui;

/**
 * Dismisses the progress dialog only if it is showing, and any exception is ignored.
 */
class HideProgressRunnable implements Runnable {
    final BaseActivity activity;

    HideProgressRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
                return;
            }
        } catch (Exception e) {
        }
    }
}
