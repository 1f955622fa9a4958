/*
 * Backs a ViewPager with fragments built from TabInfo entries added through addTab, and listens to
 * the tab strip for page changes and tab clicks. The page change callbacks only log. Clicking the
 * tab that is already current sends a broadcast carrying that tab's id. The order of addTab calls
 * is the page order.
 */
package com.selrotix.hooha.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.selrotix.lib.util.Logger;

import java.util.ArrayList;

/**
 * This is a helper class that implements the ViewPager adapter for tab fragments
 */
public class TabsPagerAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener, com.astuetz.OnTabClickListener
{

	private static final String		TAG	= Logger.makeTag("PagerTabsAdapter");
	private final FragmentActivity	activity;
	/**
	 * addTab appends here but does not notify the pager of the new count.
	 */
	private final ArrayList<TabInfo>	tabs = new ArrayList<TabInfo>();
	private final ViewPager				pager;

	public TabsPagerAdapter(FragmentActivity activity, ViewPager pager,
			PagerSlidingTabStrip indicator)
	{
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		this.pager = pager;
		// The strip receives the page change listener, so page events reach this adapter through
		// the indicator.
		indicator.setOnPageChangeListener(this);
		indicator.setOnTabClickListener(this );
	}

	/**
	 * Function for outside to create a tab instance
	 * 
	 * @param tabId
	 *            short description of the target tab fragment
	 */
	public void addTab(String tabId, CharSequence title,
			Class<?> fragmentClass, Bundle bundle)
	{
		TabInfo info = new TabInfo(tabId, title, fragmentClass,
				bundle);
		tabs.add(info);
	}

	@Override
	public int getCount()
	{
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		TabInfo info = tabs.get(position);
		// A new fragment is built by class name with the stored Bundle whenever the pager asks for
		// this position; the same Bundle object is passed each time.
		return Fragment.instantiate(activity, info.fragmentClass.getName(),
				info.arguments);
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return tabs.get(position).title;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels)
	{
		Logger.debug(TAG, "onPageScrolled");
	}

	@Override
	public void onPageSelected(int position)
	{
		Logger.debug(TAG, "onPageSelected");
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		Logger.debug(TAG, "onPageScrollStateChanged");
	}

	@Override
	public void onTabClick(int position)
	{
		// scroll to top
		if (position == pager.getCurrentItem() && tabs.size() > position)
		{
			TabInfo tab = tabs.get(position);
			// tab is never null

			if (tab != null)
			{
				Logger.debug(TAG,
						"onTabReselected Fragment scrolling to the top");
				Intent intent = new Intent(
						"com.selrotix.jive.action.TAB_SELECTED");
				intent.putExtra("com.selrotix.jive.extra.TAB_SELECTED",
						tab.tabId);

				activity.sendBroadcast(intent);
			}

		}
	}
}
