package com.selrotix.hooha.ui.adapter;

import com.selrotix.hooha.R;

class UserListAdapter$4$2 implements Runnable {
    final UserListAdapter$4 owner;

    UserListAdapter$4$2(UserListAdapter$4 userListAdapter$4) {
        this.owner = userListAdapter$4;
    }

    /**
     * Shows the generic error. The receiver hid progress before posting this.
     */
    public void run() {
        this.owner.owner.callback.showWarning(this.owner.owner.activity.getString(R.string.error_generic));
    }
}
