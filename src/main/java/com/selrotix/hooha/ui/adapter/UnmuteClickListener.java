package com.selrotix.hooha.ui.adapter;

import android.database.Cursor;
import android.view.View;

import com.selrotix.hooha.R;
import com.selrotix.hooha.service.ServiceRequests;

/**
 * Unmute sends unmuteUser for "@" plus the username in column 2. A position of -1 or a missing
 * item does nothing.
 */
class UnmuteClickListener implements View.OnClickListener {

    final UserListAdapter owner;

    UnmuteClickListener(UserListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if(position == -1 || owner.getItem(position) == null)
            return;

        Cursor cc = (Cursor)owner.getItem(position);

        String userId = "@" + cc.getString(2);
        // Hidden again by UnmuteResultReceiver when the request reports back.
        owner.callback.showProgress(owner.activity.getString(R.string.processing_unmute));

        ServiceRequests.unmuteUser(owner.activity, userId, new UnmuteResultReceiver(owner, null));
    }
}
