/*
 * Endless-list wrapper for the welcome feed. When more rows are wanted, it takes the last row from
 * the fragment's cursor adapter and passes it to loadMoreFromBottom, which pages the global feed
 * from that row. Nothing is requested while the cursor adapter is null or empty.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListAdapter;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.adapter.BaseEndlessAdapter;
import com.selrotix.lib.util.Logger;

class WelcomeEndlessAdapter extends BaseEndlessAdapter {

	final WelcomeListFragment fragment;

	public WelcomeEndlessAdapter(WelcomeListFragment fragment, Context context, ListAdapter list) {
		super(context, list, R.layout.loading_list_item, false);
		this.fragment = fragment;
	}

	@Override
	protected boolean cacheInBackground() {
		Logger.debug(fragment.tag, "PostsEndlessAdapter cacheInBackground");
		if (fragment.cursorAdapter != null && fragment.cursorAdapter.getCount() > 0) {
			// Asks for the item at index count-1, which is 19 when 20 rows are shown;
			// loadMoreFromBottom then reads column 11 from the returned cursor.
			final Cursor c = (Cursor) fragment.cursorAdapter.getItem(fragment.cursorAdapter.getCount()-1);
			fragment.loadMoreFromBottom(c);
		}
		// Returns true even when no page was requested.
		return true;
	}

	@Override
	protected void onCacheComplete() {
	}

}
