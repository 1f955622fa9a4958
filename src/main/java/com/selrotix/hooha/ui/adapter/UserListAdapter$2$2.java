package com.selrotix.hooha.ui.adapter;

import com.selrotix.hooha.R;

class UserListAdapter$2$2 implements Runnable {
    final UserListAdapter$2 owner;

    UserListAdapter$2$2(UserListAdapter$2 userListAdapter$2) {
        this.owner = userListAdapter$2;
    }

    /**
     * Shows the generic error. The receiver hid progress before posting this.
     */
    public void run() {
        this.owner.owner.callback.showWarning(this.owner.owner.activity.getString(R.string.error_generic));
    }
}
