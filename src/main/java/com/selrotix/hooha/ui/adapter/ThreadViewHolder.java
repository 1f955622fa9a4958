/*
 * Holds one post row's child views, looked up once when the row is inflated and kept as its tag,
 * so rebinding skips findViewById.
 */
package com.selrotix.hooha.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class ThreadViewHolder {

    public View itemFrame;
    public TextView textPost;
    public ImageView iconImage;
    public TextView textName;
    public TextView textName2;
    public TextView textTimeElapsed;
    public ImageButton btnReply;
    public ImageButton btnRepost;
    public ImageButton btnMore;
    public ImageButton btnStar;
    public ImageButton btnDelete;
    public ImageView imgEmbedded;

    public View panelLocation;
    public TextView textLocationName;

    /**
     * These two are only set for the thread layout and stay null in ordinary rows.
     */
    public Button btnStars;
    public Button btnReposts;
}
