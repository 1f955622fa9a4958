/*
 * Caches the title and icon views of a recycled side-menu row.
 */
package com.selrotix.hooha.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class SideMenuViewHolder
{
	public TextView titleView;
	public ImageView iconView;
}
