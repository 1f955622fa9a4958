/*
 * Runs on the UI thread after a follow request succeeds and reaches the adapter's callback,
 * activity and filter through the receiver's owner.
 */
package com.selrotix.hooha.ui.adapter;

import com.selrotix.hooha.data.UsersContract;

class FollowSuccessRunnable implements Runnable {
    final FollowResultReceiver owner;

    FollowSuccessRunnable(FollowResultReceiver followResultReceiver) {
        this.owner = followResultReceiver;
    }

    /**
     * Hides progress and makes observers reload the following and followers lists for the
     * adapter's filter, and the search list.
     */
    public void run() {
        this.owner.owner.callback.hideProgress();
        // The filter picks which user's following and followers uris are notified; the search uri
        // takes none.
        this.owner.owner.activity.getContentResolver().notifyChange(UsersContract.followingUri(this.owner.owner.filter), null);
        this.owner.owner.activity.getContentResolver().notifyChange(UsersContract.followersUri(this.owner.owner.filter), null);
        this.owner.owner.activity.getContentResolver().notifyChange(UsersContract.searchUri(), null);
    }
}
