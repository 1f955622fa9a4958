/*
 * Caches a welcome row's child views and is kept as the row's tag.
 */
package com.selrotix.hooha.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class WelcomeViewHolder {

    public ImageView avatarIcon;
    public TextView textPost;
    public TextView textName;
    public TextView textTimeElapsed;
}
