/*
 * Runnable carrying a message and cancelable flag to apply to BaseActivity's shared progressDialog
 * when it runs.
 */
package com.selrotix.hooha.ui;

/**
 * Replaces any visible progress dialog with one showing message. Exceptions, such as showing after
 * the window is gone, are ignored.
 */
class ShowProgressRunnable implements Runnable {
    final BaseActivity activity;
    final String message;
    final boolean cancelable;

    ShowProgressRunnable(BaseActivity activity, String message, boolean cancelable) {
        this.activity = activity;
        this.message = message;
        this.cancelable = cancelable;
    }

    @Override
    public void run() {
        try {
            // hideProgress runs first, so the new message and cancelable flag are set before show.
            activity.hideProgress();
            activity.progressDialog.setMessage(message);
            activity.progressDialog.setCancelable(cancelable);
            activity.progressDialog.show();
            return;
        } catch (Exception e) {
        }
    }
}
