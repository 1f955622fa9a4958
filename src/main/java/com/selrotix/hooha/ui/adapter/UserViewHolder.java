/*
 * Caches a user row's child views; UserListAdapter stores it as the row's tag and reuses it when
 * the row is rebound.
 */
package com.selrotix.hooha.ui.adapter;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class UserViewHolder {

    public ImageView avatarIcon;
    public TextView textUsername;
    public TextView textName;
    public TextView textDescription;
    public Button btnFollowToggle;
    public ImageButton btnUnmute;
}
