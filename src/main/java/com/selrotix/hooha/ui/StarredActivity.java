/*
 * Shows the user's starred items in a two-tab pager, with posts first and hashtags second, on top
 * of the shared menu-activity base. Both tabs are registered on the adapter before it is attached
 * to the pager, and before the tab strip is bound, so the strip sees both pages when it first
 * draws.
 */
package com.selrotix.hooha.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;

import com.astuetz.PagerSlidingTabStrip;
import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.adapter.TabsPagerAdapter;
import com.selrotix.hooha.ui.fragment.StarredPostsListFragment;
import com.selrotix.hooha.ui.fragment.StarredTagsListFragment;
import com.selrotix.lib.util.Logger;

public class StarredActivity extends BaseMenuActivity {
	private static final String LOG_TAG = Logger.makeTag("StarredActivity");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pager_activity);
		setTitle(getString(R.string.starred));

		PagerSlidingTabStrip pagerTabs = findViewById(R.id.tab_strip);
		ViewPager pager = findViewById(R.id.pager);
		// A limit of 4 is more than the two pages here, so both fragments stay alive when
		// switching tabs.
		pager.setOffscreenPageLimit(4);

		TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(this, pager, pagerTabs);
		pagerAdapter.addTab("star_posts", getString(R.string.tab_posts), StarredPostsListFragment.class, null);
		pagerAdapter.addTab("star_tags", getString(R.string.tab_hashtags), StarredTagsListFragment.class, null);
		pagerAdapter.notifyDataSetChanged();
		pager.setAdapter(pagerAdapter);
		pagerTabs.setViewPager(pager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.starred_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}
}
