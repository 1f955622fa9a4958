/*
 * Receives a follow request's result and hands the UI work to the UserListAdapter's callback
 * thread, posting FollowSuccessRunnable or FollowErrorRunnable.
 */
package com.selrotix.hooha.ui.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class FollowResultReceiver extends ResultReceiver {
    /**
     * The runnables use this adapter's callback, activity and filter.
     */
    final UserListAdapter owner;

    FollowResultReceiver(UserListAdapter userListAdapter, Handler handler) {
        super(handler);
        this.owner = userListAdapter;
    }

    /**
     * Code 3 hides progress inside the posted runnable. Code 2 hides it here before posting. Other
     * codes do nothing.
     */
    protected void onReceiveResult(int resultCode, Bundle receiverData) {
        if (resultCode == 3) {
            this.owner.callback.runOnUiThread(new FollowSuccessRunnable(this));
        } else if (resultCode == 2) {
            this.owner.callback.hideProgress();
            this.owner.callback.runOnUiThread(new FollowErrorRunnable(this));
        }
    }
}
