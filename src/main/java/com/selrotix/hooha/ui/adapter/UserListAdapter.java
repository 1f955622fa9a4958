/*
 * Shows users from a cursor: username, name, description, avatar, and either a follow toggle or an
 * unmute button, as chosen once by showUnmute. Each button is tagged with its row position, and
 * FollowClickListener and UnmuteClickListener read that position back through getItem before
 * sending a service request. Both listeners show progress through callback, which is the hosting
 * activity seen as a MessageView.
 */
package com.selrotix.hooha.ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.MessageView;
import com.selrotix.hooha.a.ImageUrls;
import com.selrotix.lib.util.Logger;

public class UserListAdapter extends BaseCursorAdapter {

    private static final String TAG = Logger.makeTag("UserListAdapter");

    final View.OnClickListener followClickListener = new FollowClickListener(this);
    /**
     * Hides the progress message whatever the result code is. Because it has a null Handler,
     * onReceiveResult runs on whichever thread sends the result.
     */
    final ResultReceiver followResultReceiver = new ResultReceiver(null) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            callback.hideProgress();
        }
    };

    final View.OnClickListener unmuteClickListener = new UnmuteClickListener(this);
    final ResultReceiver unmuteResultReceiver = new ResultReceiver(null) {

        @Override
        protected void onReceiveResult(int resultCode,
                Bundle resultData) {
            callback.hideProgress();
        }
    };

    /**
     * This is the activity cast to MessageView, so the hosting activity must implement MessageView
     * or the constructor throws ClassCastException.
     */
    final MessageView callback;

    private final boolean showUnmute;
    final String filter;

    /**
     * The list icon size in pixels is used both as the size parameter in the avatar URL and as the
     * width and height requested from loadImage.
     */
    private final int iconSize;

    public UserListAdapter(final Activity context, final boolean showUnmute, final String filter, int layoutResId) {
        super(context, layoutResId);

        this.showUnmute = showUnmute;
        this.filter     = filter;
        // This uses the activity field that the base constructor sets, so it has to come after the
        // super call.
        callback        = (MessageView)activity;

        iconSize = activity.getResources().getDimensionPixelSize(R.dimen.list_view_icon_size);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // With no cursor there is nothing to bind, so convertView is returned as it is.
        if(cursor == null)
            return convertView;
        final boolean couldMove = cursor.moveToPosition(position);
        View itemView = convertView;

        try {
            if (couldMove) {
                UserViewHolder holder;
                // A holder is only created when a new row is inflated; a reused row brings its
                // holder along as its tag.
                if (itemView == null) {
                    itemView = inflater.inflate(layoutRes, null);

                    holder = new UserViewHolder();
                    holder.avatarIcon = itemView.findViewById(R.id.img_user_icon);
                    holder.textUsername = itemView.findViewById(R.id.txt_username);
                    holder.textName = itemView.findViewById(R.id.txt_name);
                    holder.textDescription = itemView.findViewById(R.id.txt_description);
                    holder.btnFollowToggle = itemView.findViewById(R.id.btn_follow_toggle);
                    holder.btnUnmute = itemView.findViewById(R.id.btn_unmute);

                    itemView.setTag(holder);

                } else {

                    holder = (UserViewHolder) itemView.getTag();
                }

                // set row visibility
                if (showUnmute) {
                    // showUnmute is fixed when the adapter is built, so every row shows exactly
                    // one of the two buttons.
                    holder.btnFollowToggle.setVisibility(View.GONE);
                    holder.btnUnmute.setVisibility(View.VISIBLE);

                } else {
                    holder.btnFollowToggle.setVisibility(View.VISIBLE);
                    holder.btnUnmute.setVisibility(View.GONE);
                }

                // set user username, name and description
                holder.textUsername.setText(cursor.getString(2));
                holder.textName.setText(cursor.getString(3));
                holder.textDescription.setText(cursor.getString(4));

                // user icon
                String imgUrl = cursor.getString(5);
                // The cache is checked with the same sized URL that loadImage requests, so a hit
                // here means the image at that size is cached.
                String url = ImageUrls.withSizeParams(imgUrl, iconSize);
                // While the list is scrolling and the image is not cached, the row gets only a
                // placeholder, a null tag and a view id of -1, so no load is started. Otherwise
                // the image is loaded and the icon's view id is set to the row position.
                if (scrolling && !App.getCache().isCached(url)) {
                    App.getCache().setPlaceholder(holder.avatarIcon, R.drawable.ic_avatar_bg, false);
                    holder.avatarIcon.setTag(null);
                    holder.avatarIcon.setId(-1);
                } else {
                    loadImage(holder.avatarIcon, url, iconSize, iconSize, R.drawable.ic_avatar_bg);
                    holder.avatarIcon.setId(position);
                }

                // follow state
                boolean followed = cursor.getInt(7) > 0;
                // A nonzero column 7 labels the button Unfollow. FollowClickListener reads the
                // same column to decide which request to send.
                if (followed)
                holder.btnFollowToggle.setText(activity.getString(R.string.unfollow));
                else {
                    holder.btnFollowToggle.setText(activity.getString(R.string.follow));
                }
                // The position tag is rewritten on every bind, so a reused row points at its
                // current row and not the one it showed before.
                holder.btnFollowToggle.setTag(position);
                holder.btnFollowToggle.setOnClickListener(followClickListener);

                // mute state
                holder.btnUnmute.setTag(position);
                holder.btnUnmute.setOnClickListener(unmuteClickListener);
            }

        } catch (Exception e) {

            // Any failure during binding is logged and the view is still returned.
            Logger.error(TAG, "error getview", e);
        }

        return itemView;
    }

}
