/*
 * Runs on the UI thread after an unmute request succeeds. The adapter's filter is not used, since
 * only the muted list is notified.
 */
package com.selrotix.hooha.ui.adapter;

import com.selrotix.hooha.data.UsersContract;

class UnmuteSuccessRunnable implements Runnable {
    final UnmuteResultReceiver owner;

    UnmuteSuccessRunnable(UnmuteResultReceiver unmuteResultReceiver) {
        this.owner = unmuteResultReceiver;
    }

    /**
     * Hides progress and makes observers of the muted users list reload.
     */
    public void run() {
        this.owner.owner.callback.hideProgress();
        this.owner.owner.activity.getContentResolver().notifyChange(UsersContract.mutedUri(), null);
    }
}
