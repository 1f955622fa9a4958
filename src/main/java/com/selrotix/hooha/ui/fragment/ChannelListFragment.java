/*
 * Shows the cached channel list and routes its loads and taps. It gives the base list fragment a
 * projection, a content URI and an adapter. Full and top reloads both run a ChannelListLoadTask,
 * which clears the cache and refetches the first page. Bottom paging asks the service for the page
 * after the id in column 3 of the given cursor. A tap opens messages using columns 1 and 2 of the
 * tapped row, and a failed load shows a warning through the hosting activity.
 */
package com.selrotix.hooha.ui.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;

import com.selrotix.hooha.R;
import com.selrotix.hooha.data.ChannelUris;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.hooha.ui.MessageView;
import com.selrotix.hooha.ui.Navigator;
import com.selrotix.hooha.ui.adapter.BaseCursorAdapter;
import com.selrotix.hooha.ui.adapter.ChannelListAdapter;
import com.selrotix.hooha.ui.adapter.ChannelProjection;
import com.selrotix.lib.util.Logger;

public class ChannelListFragment extends LoadingListFragment implements AdapterView.OnItemClickListener {

	private static final String tag = Logger.makeTag("ChannelListFragment");
	private Navigator navigator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(tag, "onCreated");
		// Created here so that onItemClick can use it; it wraps the activity that hosts the
		// fragment at creation time.
		navigator = new Navigator(getActivity());
		setEmptyText(getString(R.string.no_channels));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.debug(tag, "onActivityCreated");
		// Taps on any row, including a loading or footer row, reach onItemClick, which filters
		// them.
		listView.setOnItemClickListener(this);
	}

	@Override
	public String[] getProjection() {
		return ChannelProjection.PROJECTION;
	}

	@Override
	public Uri getContentUri() {
		return ChannelUris.getChannelsUri();
	}

	@Override
	public BaseCursorAdapter createAdapter() {
		final ChannelListAdapter adapter = new ChannelListAdapter(getActivity(), R.layout.channel_list_item);
		// The list's scroll events also go to the adapter, so ChannelListAdapter must implement
		// AbsListView.OnScrollListener for this to compile.
		getListView().setOnScrollListener(adapter);
		return adapter;
	}

	@Override
	public void loadData(ResultReceiver finishReceiver) {
		Logger.debug(tag, "loadData");
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once. The empty Void array is the params array that doInBackground casts back.
		new ChannelListLoadTask(this, finishReceiver).execute(new Void[0]);
	}

	@Override
	public void loadNewerThan(Cursor cursor, ResultReceiver finishReceiver) {
		Logger.debug(tag, "loadMoreDataFromTop");
		// The cursor is ignored: a top refresh does the same full reset as loadData instead of
		// fetching only newer rows.
		new ChannelListLoadTask(this, finishReceiver).execute(new Void[0]);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.debug(tag, "onItemClick %d", position);
		// getItemAtPosition returns null for rows with no data item, so those taps do nothing.
		if (adapter != null && listView.getItemAtPosition(position) != null) {
			final Cursor c = (Cursor) listView.getItemAtPosition(position);
			// Skips a cursor left past its last row; with 20 rows, a cursor at position 20 fails
			// 20 < 20 and no screen opens.
			if (c.getPosition() < c.getCount()) {
				Logger.debug(tag, "onItemClick goToMessages at position %d", position);
				navigator.openMessages(c.getString(1), c.getString(2));
			}
		}
	}

	@Override
	public String getLabel() {
		return "channels";
	}

	@Override
	public void loadOlderThan(Cursor cursor, ResultReceiver receiver) {
		Logger.debug(tag, "loadMoreDataFromBottom");
		// With a null cursor no request is made and the receiver is never called from here.
		if (cursor != null) {
			// Column 3 is read from whatever row the cursor currently points at, so the caller
			// must position it on the bottom row.
			final String bottomId = cursor.getString(3);
			Logger.debug(tag, "loadMoreDataFromBottom get more bottomId : %s", bottomId);
			ServiceRequests.fetchChannelsPage(context, bottomId, null, receiver);
		}
	}

	@Override
	public void onLoadFailed() {
		// The cast throws ClassCastException if the host activity does not implement MessageView;
		// getActivity() is null once detached, which the check below covers.
		final MessageView msgView = (MessageView) getActivity();
		if (msgView != null)
			msgView.showWarning(getString(R.string.error_channels));
	}
}
