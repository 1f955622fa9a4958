package com.selrotix.hooha.ui.adapter;

import android.database.Cursor;
import android.view.View;

/**
 * Reads the row position from the button tag and opens the users who reposted the post in
 * column 1. A position of -1 or a missing item does nothing.
 */
class RepostsClickListener implements View.OnClickListener {

    final ThreadListAdapter owner;

    RepostsClickListener(ThreadListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if(position == -1 || owner.getItem(position) == null)
            return;

        Cursor cc = (Cursor)owner.getItem(position);
        String postId = cc.getString(1);

        owner.actions.repost(postId);
    }
}
