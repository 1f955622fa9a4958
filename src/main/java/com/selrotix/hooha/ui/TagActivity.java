/*
 * Shows posts for one hashtag. The tag can come from a search query, from the part of a data URI
 * after "://", or from an intent extra. For the first two sources the tag is written back into
 * that extra, so later readers of the intent find it under one key whatever the source. The star
 * menu icon follows the starred field. A fragment is added only when the content frame is empty.
 */
package com.selrotix.hooha.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.TagPostsListFragment;
import com.selrotix.lib.util.Logger;

public class TagActivity extends BaseActivity {
	static final String LOG_TAG = Logger.makeTag("TagActivity");
	String tag;

	/**
	 * Defaults to false, so the off icon shows until this is set to true.
	 */
	boolean starred;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		Uri uri = i.getData();

		if (Intent.ACTION_SEARCH.equals(i.getAction())) {
			// Every # and space is removed, e.g. "#android dev" becomes "androiddev".
			tag = i.getStringExtra(SearchManager.QUERY).replace("#", "").replace(" ", "");

			// Save recent hashtags
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					"com.selrotix.hooha.data.SearchHistoryTagProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			// History stores the tag with a single leading #, so suggestions read as hashtags.
			suggestions.saveRecentQuery("#" + tag, null);
			i.putExtra("com.selrotix.jive.extra.EXTRA_TAG", tag);
		} else if (uri != null) {
			String data = uri.toString();
			Logger.debug(LOG_TAG, "onCreated from URL %s", data);
			tag = data.substring(data.indexOf("://") + 3);
			i.putExtra("com.selrotix.jive.extra.EXTRA_TAG", tag);
		} else {
			tag = i.getStringExtra("com.selrotix.jive.extra.EXTRA_TAG");
		}

		setTitle("#" + tag);
		// Runs while the layout is set up; the icon only changes once onPrepareOptionsMenu runs
		// again.
		new UpdateIfStarredTask(this).execute();

		setContentView(R.layout.content_frame);
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.content);
		// On recreation the fragment manager restores the old fragment, so a new one is added only
		// when the frame is empty.
		if (fragment == null) {
			fragment = new TagPostsListFragment();
			fm.beginTransaction()
					.add(R.id.content, fragment)
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tag_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			MenuItem menuStar = menu.findItem(R.id.menu_star);
			if (menuStar != null) {
				if (starred) {
					menuStar.setIcon(R.drawable.ic_action_star_on);
				} else {
					menuStar.setIcon(R.drawable.ic_action_star_off);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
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
			case R.id.menu_star:
				new ToggleStarTask(this).execute();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}
