/*
 * Shows another user's profile in a five-tab pager. The username comes either from the part of a
 * data URI after "://", with an @ added, or from an intent extra. When that name matches the
 * signed-in user, the activity opens the own-profile screen and finishes. The UserInfoCallbacks
 * methods switch pages by index, and the compose menu item starts a post using this username.
 */
package com.selrotix.hooha.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.adapter.TabsPagerAdapter;
import com.selrotix.hooha.ui.fragment.FollowersListFragment;
import com.selrotix.hooha.ui.fragment.UserPostsListFragment;
import com.selrotix.hooha.ui.fragment.StarredPostsListFragment;
import com.selrotix.hooha.ui.fragment.UserInfoFragment;
import com.selrotix.hooha.ui.fragment.FollowingListFragment;
import com.selrotix.lib.util.Logger;

public class UserActivity extends BaseActivity implements UserInfoCallbacks {
	private static final String LOG_TAG = Logger.makeTag("UserActivity");
	private ViewPager pager;

	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		Uri uri = i.getData();
		if (uri != null) {
			String data = uri.toString();
			Logger.debug(LOG_TAG, "onCreated from URL %s", data);
			username = "@" + data.substring(data.indexOf("://") + 3);
			i.putExtra("com.selrotix.jive.extra.USERNAME", username);
		} else {
			username = i.getStringExtra("com.selrotix.jive.extra.USERNAME");
		}

		// Every @ is stripped before comparing, so "@alice" matches a stored "alice". finish()
		// does not return from onCreate, so the layout below is still built for the finishing
		// activity.
		if (username != null && username.replace("@", "").equals(AppSettings.getUsername())) {
			getNavigator().openProfile();
			finish();
		}

		setContentView(R.layout.pager_activity);
		setTitle(username);

		pager = findViewById(R.id.pager);
		// With five pages, a limit of 4 keeps every page alive from any position.
		pager.setOffscreenPageLimit(4);

		PagerSlidingTabStrip pagerTabs = findViewById(R.id.tab_strip);

		TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(this, pager, pagerTabs);
		// Page indices follow addTab order: 0 profile, 1 posts, 2 starred, 3 following, 4
		// followers. The UserInfoCallbacks methods below select pages by these numbers.
		pagerAdapter.addTab("profile", getString(R.string.tab_profile), UserInfoFragment.class, null);
		pagerAdapter.addTab("posts", getString(R.string.tab_posts), UserPostsListFragment.class, null);
		pagerAdapter.addTab("star_posts", getString(R.string.tab_starred), StarredPostsListFragment.class, null);
		pagerAdapter.addTab("following", getString(R.string.tab_following), FollowingListFragment.class, null);
		pagerAdapter.addTab("followers", getString(R.string.tab_followers), FollowersListFragment.class, null);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			case android.R.id.home:
				// app icon in navigation bar responds to touch
				finish();
				result = true;
				break;
			case R.id.menu_compose:
				Navigator nav = new Navigator(this);
				// Passes the username as held here, which carries the @ prefix when it came from a
				// URI.
				nav.openPostCreateAs(username);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public void showPosts() {
		pager.setCurrentItem(1);
	}

	@Override
	public void showFollowing() {
		pager.setCurrentItem(3);
	}

	@Override
	public void showFollowers() {
		pager.setCurrentItem(4);
	}

	@Override
	public void showStars() {
		pager.setCurrentItem(2);

	}

	@Override
	public void showMuted() {

	}
}
