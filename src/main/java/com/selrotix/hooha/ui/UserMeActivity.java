/*
 * Shows the signed-in user's own profile in a five-tab pager on top of the menu-activity base. It
 * has a muted-users tab where the other-user screen has a starred tab. The UserInfoCallbacks
 * methods select pages by index, except showStars, which opens the separate starred screen because
 * this pager has no starred page.
 */
package com.selrotix.hooha.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;

import com.astuetz.PagerSlidingTabStrip;
import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.adapter.TabsPagerAdapter;
import com.selrotix.hooha.ui.fragment.MutedUserListFragment;
import com.selrotix.hooha.ui.fragment.FollowersListFragment;
import com.selrotix.hooha.ui.fragment.UserPostsListFragment;
import com.selrotix.hooha.ui.fragment.UserInfoFragment;
import com.selrotix.hooha.ui.fragment.FollowingListFragment;
import com.selrotix.lib.util.Logger;

public class UserMeActivity extends BaseMenuActivity implements UserInfoCallbacks {
	private static final String LOG_TAG = Logger.makeTag("UserMeActivity");
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pager_activity);
		setTitle(getString(R.string.me));

		pager = findViewById(R.id.pager);
		// With five pages, a limit of 4 keeps all of them alive.
		pager.setOffscreenPageLimit(4);

		PagerSlidingTabStrip pagerTabs = findViewById(R.id.tab_strip);

		TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(this, pager, pagerTabs);
		// Page indices follow addTab order: 0 profile, 1 posts, 2 following, 3 followers, 4 muted.
		// The UserInfoCallbacks methods below select pages by these numbers.
		pagerAdapter.addTab("profile", getString(R.string.tab_profile), UserInfoFragment.class, null);
		pagerAdapter.addTab("posts", getString(R.string.tab_posts), UserPostsListFragment.class, null);
		pagerAdapter.addTab("following", getString(R.string.tab_following), FollowingListFragment.class, null);
		pagerAdapter.addTab("followers", getString(R.string.tab_followers), FollowersListFragment.class, null);
		pagerAdapter.addTab("muted", getString(R.string.tab_muted), MutedUserListFragment.class, null);
		pagerAdapter.notifyDataSetChanged();
		pager.setAdapter(pagerAdapter);
		pagerTabs.setViewPager(pager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.user_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void showPosts() {
		pager.setCurrentItem(1);
	}

	@Override
	public void showFollowing() {
		// Indices differ from the other-user layout: following is 2 here, not 3, and followers is
		// 3, not 4.
		pager.setCurrentItem(2);
	}

	@Override
	public void showFollowers() {
		pager.setCurrentItem(3);
	}

	@Override
	public void showStars() {
		getNavigator().openStarred();
	}

	@Override
	public void showMuted() {
		pager.setCurrentItem(4);
	}
}
