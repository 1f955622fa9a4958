/*
 * Handles a tap on a user row's follow toggle by reading that row's cursor and sending either an
 * unfollow or a follow request for the user, after showing a progress message.
 */
package com.selrotix.hooha.ui.adapter;

import android.database.Cursor;
import android.view.View;

import com.selrotix.hooha.R;
import com.selrotix.hooha.service.ServiceRequests;

class FollowClickListener implements View.OnClickListener {

    final UserListAdapter owner;

    FollowClickListener(UserListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the row position that UserListAdapter.getView set, so the listener finds
        // its row without keeping a reference to it.
        int position = (Integer) v.getTag();
        if(position == -1 || owner.getItem(position) == null)
            return;

        Cursor cc = (Cursor)owner.getItem(position);

        // Column 7 is the same column getView reads for the button label, so the request sent
        // matches the label: a value of 1 sends unfollow and 0 sends follow.
        boolean followed = cc.getInt(7) > 0;

        // The service takes the username from column 2 with "@" in front, so "user1" is sent as
        // "@user1".
        String userId = "@" + cc.getString(2);

        if (followed) {

            // The progress shown here is hidden only when FollowResultReceiver gets a result.
            owner.callback.showProgress(owner.activity.getString(R.string.processing_unfollowing));
            ServiceRequests.unfollowUser(owner.activity, userId, new FollowResultReceiver(owner, null));

        } else {

            owner.callback.showProgress(owner.activity.getString(R.string.processing_following));
            ServiceRequests.followUser(owner.activity, userId, new FollowResultReceiver(owner, null));
        }
    }
}
