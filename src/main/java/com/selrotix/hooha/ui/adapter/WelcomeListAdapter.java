/*
 * Shows post rows with the author name, post text in a highlight color, elapsed time and avatar.
 * getView inflates a row or reuses a tagged holder, fills the text fields, and then either loads
 * the avatar or, while scrolling with no cached copy, shows a placeholder and returns early.
 */
package com.selrotix.hooha.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;
import com.selrotix.hooha.a.ImageUrls;
import com.selrotix.hooha.a.TextFormatter;
import com.selrotix.hooha.a.TimeFormatter;
import com.selrotix.lib.util.Logger;

public class WelcomeListAdapter extends BasePostListAdapter {

    private static final String TAG = Logger.makeTag("WelcomeListAdapter");

    /**
     * The list icon size in pixels is used both in the avatar URL and as the width and height
     * requested from loadImage.
     */
    private final int iconSize;

    public WelcomeListAdapter(Activity context, int layoutResId, Uri contentUri) {
        super(context, layoutResId, contentUri);
        iconSize = activity.getResources().getDimensionPixelSize(R.dimen.list_view_icon_size);
        
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // With no cursor, convertView is returned as it is, which may be null.
        if(cursor == null)
            return convertView;
        final boolean couldMove = cursor.moveToPosition(position);
        View itemView = convertView;

        try {
            // Cursor has slot for this view? bind its data
            if (couldMove) {
                // initialize view holder to be set on tag
                WelcomeViewHolder holder;
                if (itemView == null) {
                    itemView = inflater.inflate(layoutRes, null);

                    holder = new WelcomeViewHolder();
                    holder.textPost = itemView.findViewById(R.id.txt_post);
                    holder.avatarIcon = itemView.findViewById(R.id.img_user_icon);
                    holder.textName = itemView.findViewById(R.id.txt_name);
                    holder.textTimeElapsed = itemView.findViewById(R.id.txt_time_elapsed);

                    // The movement method is cleared once at inflate time and never set again in
                    // this adapter.
                    holder.textPost.setMovementMethod(null);

                    itemView.setTag(holder);
                } else {
                    holder = (WelcomeViewHolder) itemView.getTag();
                }

                // set text views
                String name = cursor.getString(4);
                holder.textName.setText(name);
                // The red_highlight color is passed to TextFormatter, which is where this
                // adapter's text differs from a plain post row.
                holder.textPost.setText(
                        TextFormatter.format(cursor.getString(13), activity,
                                activity.getResources().getColor(R.color.red_highlight))
                        );

                // populate elapsed time
                String elapsedTime = TimeFormatter.format(cursor.getLong(3));
                // Column 3 is the time given to TimeFormatter, which produces the elapsed-time
                // text.
                holder.textTimeElapsed.setText(elapsedTime);

                // The avatar URL comes from column 6 of this cursor.
                String imgUrl = cursor.getString(6);
                String url = ImageUrls.withSizeParams(imgUrl, iconSize);
                // While scrolling with no cached copy, the early return leaves only the
                // placeholder and skips loadImage. Unlike UserListAdapter, the icon's view id is
                // not changed here.
                if (scrolling && !App.getCache().isCached(url)) {
                    App.getCache().setPlaceholder(holder.avatarIcon, R.drawable.ic_avatar_bg, false);
                    holder.avatarIcon.setTag(null);
                    return itemView;
                }
                loadImage(holder.avatarIcon, url, iconSize, iconSize, R.drawable.ic_avatar_bg);
            }

        } catch (Exception e) {

            // Any failure during binding is logged and the view is still returned.
            Logger.error(TAG, "error getview", e);
        }

        return itemView;
    }
}
