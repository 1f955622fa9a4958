package com.selrotix.hooha.ui.adapter;

import android.database.Cursor;
import android.view.View;

// Opens the embedded image of the clicked row; the view id holds the row position
class MessageContentClickListener implements View.OnClickListener
{
    final MessageListAdapter adapter;

    MessageContentClickListener(MessageListAdapter adapter)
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
            String url = cursor.getString(14);
            adapter.navigator.openPhoto(url);
        }
    }
}
