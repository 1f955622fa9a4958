package com.selrotix.hooha.ui.adapter;

import com.selrotix.hooha.data.UsersContract;

class UserListAdapter$2$1 implements Runnable {
    final UserListAdapter$2 owner;

    UserListAdapter$2$1(UserListAdapter$2 userListAdapter$2) {
        this.owner = userListAdapter$2;
    }

    /**
     * Hides progress and makes observers reload the following and followers lists for the
     * adapter's filter, and the search list.
     */
    public void run() {
        this.owner.owner.callback.hideProgress();
        this.owner.owner.activity.getContentResolver().notifyChange(UsersContract.followingUri(this.owner.owner.filter), null);
        this.owner.owner.activity.getContentResolver().notifyChange(UsersContract.followersUri(this.owner.owner.filter), null);
        this.owner.owner.activity.getContentResolver().notifyChange(UsersContract.searchUri(), null);
    }
}
