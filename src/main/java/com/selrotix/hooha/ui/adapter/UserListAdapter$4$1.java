package com.selrotix.hooha.ui.adapter;

import com.selrotix.hooha.data.UsersContract;

class UserListAdapter$4$1 implements Runnable {
    final UserListAdapter$4 owner;

    UserListAdapter$4$1(UserListAdapter$4 userListAdapter$4) {
        this.owner = userListAdapter$4;
    }

    /**
     * Hides progress and makes observers of the muted users list reload.
     */
    public void run() {
        this.owner.owner.callback.hideProgress();
        this.owner.owner.activity.getContentResolver().notifyChange(UsersContract.mutedUri(), null);
    }
}
