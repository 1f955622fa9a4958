package com.selrotix.hooha.ui.adapter;

import android.database.Cursor;
import android.view.View;

import com.selrotix.hooha.AppSettings;

// Opens the profile of the user whose avatar was clicked; the view id holds the row position
class MessageAvatarClickListener implements View.OnClickListener
{
    final MessageListAdapter adapter;

    MessageAvatarClickListener(MessageListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view)
    {
        int position = view.getId();
        Cursor cursor = adapter.getItemCursor(position);
        if (cursor != null)
        {
            // Column 4 is the username. The current user's own avatar opens their own profile
            // rather than the public one.
            if (cursor.getString(4).equals(AppSettings.getUsername()))
            {
                adapter.navigator.openProfile();
            } else
            {
                adapter.navigator.openUser("@" + cursor.getString(4));
            }
        }
    }
}
