/*
 * Holds a message row's child views, looked up once at inflation and reused on rebind; there are
 * two frame and avatar pairs, one per sender side.
 */
package com.selrotix.hooha.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

// View Holder pattern
class MessageViewHolder
{

    public TextView postText;
    public ImageView avatar;
    public ImageView avatarAlt;
    public TextView nameText;
    public TextView timeText;

    public ImageView embedImage;
    public View locationPanel;
    public TextView locationText;
    public View frame;
    public View frameAlt;
}
