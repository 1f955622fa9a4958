/*
 * Binds channel list rows from a cursor in ChannelProjection column order. Row views are reused
 * through a view holder kept in the row's tag. Any exception while binding is logged and the row
 * is returned as far as it got.
 */
package com.selrotix.hooha.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;
import com.selrotix.hooha.a.ImageUrls;
import com.selrotix.hooha.a.TimeFormatter;
import com.selrotix.lib.util.Logger;

/**
 * Channel rows from ChannelProjection: title (bold while unread), recent message text, its
 * elapsed time and its sender's avatar.
 */
public class ChannelListAdapter extends BaseCursorAdapter {

    private static final String TAG = Logger.makeTag("ChannelListAdapter");

    private final int iconSize;

    public ChannelListAdapter(Activity activity, int layoutRes) {
        super(activity, layoutRes);
        iconSize = activity.getResources().getDimensionPixelSize(R.dimen.list_view_icon_size);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A missing cursor or a position it cannot reach returns the recycled view unchanged,
        // which may be null.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return convertView;
        }
        View itemView = convertView;
        try {
            WelcomeViewHolder holder;
            // A new row is inflated without a parent; the holder caches its child views so later
            // binds skip findViewById.
            if (itemView == null) {
                itemView = inflater.inflate(layoutRes, null);
                holder = new WelcomeViewHolder();
                holder.textName = itemView.findViewById(R.id.txt_name);
                holder.textPost = itemView.findViewById(R.id.txt_post);
                holder.textTimeElapsed = itemView.findViewById(R.id.txt_time_elapsed);
                holder.avatarIcon = itemView.findViewById(R.id.img_user_icon);
                itemView.setTag(holder);
            } else {
                holder = (WelcomeViewHolder) itemView.getTag();
            }

            holder.textName.setText(cursor.getString(2));
            // Column 8 above zero makes the title bold. The typeface is set in both cases because
            // a reused row may still be bold.
            holder.textName.setTypeface(null, cursor.getInt(8) > 0 ? Typeface.BOLD : Typeface.NORMAL);
            holder.textPost.setText(cursor.getString(4));
            // Column 5 is the recent message's creation time, shown as elapsed time.
            holder.textTimeElapsed.setText(TimeFormatter.formatElapsed(cursor.getLong(5)));

            // Like the other lists, uncached avatars are not loaded while the list scrolls.
            String url = ImageUrls.withSizeParams(cursor.getString(7), iconSize);
            if (scrolling && !App.getCache().isCached(url)) {
                App.getCache().setPlaceholder(holder.avatarIcon, R.drawable.ic_avatar_bg, false);
                holder.avatarIcon.setTag(null);
            } else {
                loadImage(holder.avatarIcon, url, iconSize, iconSize, R.drawable.ic_avatar_bg);
            }
        } catch (Exception e) {
            Logger.error(TAG, "error getview", e);
        }
        return itemView;
    }
}
