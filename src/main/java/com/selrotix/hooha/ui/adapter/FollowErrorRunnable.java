/*
 * Runs on the UI thread after a follow request fails; it reaches the UserListAdapter's callback
 * and activity through the receiver's owner.
 */
package com.selrotix.hooha.ui.adapter;

import com.selrotix.hooha.R;

class FollowErrorRunnable implements Runnable {
    final FollowResultReceiver owner;

    FollowErrorRunnable(FollowResultReceiver followResultReceiver) {
        this.owner = followResultReceiver;
    }

    /**
     * Shows the generic error. The receiver hid progress before posting this.
     */
    public void run() {
        this.owner.owner.callback.showWarning(this.owner.owner.activity.getString(R.string.error_generic));
    }
}
