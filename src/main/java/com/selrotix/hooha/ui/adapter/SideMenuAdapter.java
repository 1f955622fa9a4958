/*
 * Supplies seven fixed side-menu rows. Row 0 shows the signed-in user's handle and avatar from its
 * own layout, and rows 1 to 6 show a title and icon taken from the two parallel arrays at the same
 * index. getView dispatches on getItemViewType, and every row goes through highlightItem, which
 * marks the row equal to selectedPosition.
 */
package com.selrotix.hooha.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.api.AvatarUrls;

public class SideMenuAdapter extends ArrayAdapter
{

	/**
	 * Both this and MENU_ICONS are indexed by list position and hold seven entries to match
	 * getCount; entry 0 is not read because row 0 uses the me layout.
	 */
	static final int[]      MENU_TITLES   = new int[] { R.string.side_menu_me, R.string.side_menu_stream,
	                                              R.string.side_menu_mentions, R.string.side_menu_msg, R.string.side_menu_starred,
	                                              R.string.side_menu_global, R.string.side_menu_settings };
	
	static final int[]      MENU_ICONS   = new int[] { R.drawable.ic_action_me,
		R.drawable.ic_action_stream_dark,
		R.drawable.ic_action_mention_dark,
		R.drawable.ic_action_dialog_dark, R.drawable.ic_action_star_on_dark,
		R.drawable.ic_action_planet_dark, R.drawable.ic_action_gear_dark };

	private final LayoutInflater  inflater;
	private final Context   context;
	private final int       iconSize;
	private int selectedPosition;
	public SideMenuAdapter(Context c)
	{
		super(c, R.layout.side_menu_list_item);
		
		this.context = c;
		inflater = LayoutInflater.from(this.context);
		iconSize = context.getResources().getDimensionPixelSize(R.dimen.list_view_icon_size);
	} 
	/**
	 * Two types keep the list from handing a me-row view, with its different layout, to a title
	 * row or the reverse.
	 */
	@Override
    public int getViewTypeCount()
	{
	    return 2;
	}
	@Override
	public int getItemViewType(int position)
	{
	    return (position == 0? 0 : 1); 
	}
	
	@Override
	public int getCount()
	{
		// Fixed at seven, independent of any items held by the ArrayAdapter.
		return 7;
	}
	
	/**
	 * Takes effect on the next getView; this setter does not refresh the list. Until it is called,
	 * row 0 is highlighted because the field starts at 0.
	 */
	public void setSelectedPosition(int p)
	{
		selectedPosition = p;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		
		if(type == 0)
		{
			return getMeItemView(position, convertView, parent);
		}
		return getStreamItemView(position, convertView, parent);
	}
	
	private View getStreamItemView(int position, View convertView, ViewGroup parent)
	{
		SideMenuViewHolder viewHolder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.side_menu_list_item, parent, false);
			viewHolder = new SideMenuViewHolder();
	
			viewHolder.titleView = convertView.findViewById(R.id.txt_title);
			viewHolder.iconView = convertView.findViewById(R.id.img_icon);
			convertView.setTag(viewHolder);
			
		} else
		{
			viewHolder = (SideMenuViewHolder) convertView.getTag();
		}
		
		viewHolder.titleView.setText(context.getString(MENU_TITLES[position]));
		viewHolder.iconView.setImageResource(MENU_ICONS[position]);
		highlightItem(position, convertView);
		
		return convertView;
	}
	
	/**
	 * There is no view holder here, so the two child views are looked up again on every bind.
	 */
	private View getMeItemView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.side_menu_list_item_me, 
			        parent, false);
		}
		
		TextView name = convertView.findViewById(R.id.txt_title);
		ImageView avatarView = convertView.findViewById(R.id.img_user_icon);
		
		// The handle is the stored username with an @ prefix, and the same string is used to build
		// the avatar URL.
		String userId = "@" + AppSettings.getUsername();
		userId = userId != null? userId : "";
		name.setText(userId);
		
		String avatarUrl = AvatarUrls.avatarUrl(userId);
		avatarView.setTag(avatarUrl);
		
		App.getCache().display(avatarUrl, 
		                                      avatarView, 
		                                      iconSize, 
		                                      iconSize, 
		                                      R.drawable.bg_app);
		highlightItem(position, convertView);
		return convertView;
	}
	
	private void highlightItem(int position, View view)
	{
		// Both branches set a background so a recycled row loses an earlier highlight.
		if(position == selectedPosition)
        {
            view.setBackgroundResource(R.drawable.bg_active_menu);
        }
        else
        {
            view.setBackgroundResource(R.color.transparent);
        }
	}
}
