/*
 * Read-only global post feed with a login button. When the activity is created it empties the
 * cached global posts, starts a cursor loader on the global URI, and wraps a WelcomeListAdapter in
 * a SlideExpandableListAdapter and then a WelcomeEndlessAdapter. Each loader result is swapped
 * into the cursor adapter. The first non-empty result shows the list and starts appending; an
 * empty result after that shows the empty row. The first result also triggers one network fetch of
 * the feed, and later pages come from loadMoreFromBottom through the endless adapter.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrotix.hooha.R;
import com.selrotix.hooha.data.PostUris;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.hooha.ui.Navigator;
import com.selrotix.hooha.ui.adapter.BaseCursorAdapter;
import com.selrotix.hooha.ui.adapter.PostProjection;
import com.selrotix.hooha.ui.adapter.WelcomeListAdapter;
import com.selrotix.lib.util.Logger;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

public class WelcomeListFragment extends ListFragment
      	implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Package-visible so that WelcomeEndlessAdapter can log under the same tag.
	 */
	final String tag = Logger.makeTag("WelcomeListFragment");
	/**
	 * Created when the fragment is built; the result receivers below deliver their callbacks
	 * through it.
	 */
	final Handler handler = new Handler();

	private Navigator navigator;
	private String[] projection;

	/**
	 * Holds the application context, which outlives activity recreation; this matters because the
	 * instance is retained.
	 */
	Context context;
	Uri uri;
	String emptyText;
	View loadingView;
	View emptyResultsView;
	BaseCursorAdapter cursorAdapter;
	WelcomeEndlessAdapter adapter;

	/**
	 * Becomes true at the first non-empty load and is reset on each onActivityCreated.
	 */
	boolean loaded;

	/**
	 * Once set to true it is never cleared in this class, so a retained instance does not repeat
	 * the first fetch.
	 */
	private boolean refreshRequested;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment object survives configuration changes, so the fields and flags above carry
		// over.
		setRetainInstance(true);
		context = getActivity().getApplicationContext();
		navigator = new Navigator(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root view's layout params from XML are not
		// applied until the fragment attaches the view.
		return inflater.inflate(R.layout.welcome_list_fragment, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingView = getView().findViewById(R.id.loading_view);
		emptyResultsView = getView().findViewById(R.id.empty_results);
		final TextView txt = (TextView) getView().findViewById(R.id.empty_txt);
		txt.setText(emptyText);
		getView().findViewById(R.id.btn_login).setOnClickListener(this);

		// Shows the spinner until a non-empty cursor arrives in handleLoadFinished.
		loaded = false;
		showLoading();

		// The cache is cleared before the loader starts, so the list shows only posts fetched
		// after this point.
		context.getContentResolver().delete(PostUris.getGlobalUri(), null, null);
		projection = PostProjection.getProjection("global");
		uri = PostUris.getGlobalUri();

		// Prepare the loader.  Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
		cursorAdapter = new WelcomeListAdapter(getActivity(), R.layout.post_list_item_readonly, uri);
		// The cursor adapter is wrapped twice: the expandable wrapper uses the toggle button and
		// expandable area ids, and the endless wrapper adds the loading row.
		adapter = new WelcomeEndlessAdapter(this, getActivity(), new SlideExpandableListAdapter(cursorAdapter, R.id.expandable_toggle_button, R.id.expandable));
		setListAdapter(adapter);
		Logger.debug(tag, "onActivityCreated");
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Logger.debug(tag, "onCreateLoader URI %s", uri);
		// uri and projection are assigned before initLoader, so a new loader uses the global feed.
		return new CursorLoader(getActivity(), uri, projection, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		handleLoadFinished(loader, data);
	}

	/**
	 * Swaps the loaded cursor into the adapter, updates the list state
	 * and requests the first refresh from the service.
	 */
	public void handleLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Logger.debug(tag, "onLoadFinished");
		if (cursorAdapter != null)
			cursorAdapter.swapCursor(cursor);
		if (cursor != null) {
			Logger.debug(tag, "onLoadFinished mLoaded %b", loaded);
			// With loaded false and 0 rows the spinner stays. With loaded false and rows present,
			// the list is shown and appending starts. With loaded true and 0 rows the empty row
			// shows. With loaded true and rows present, only the cursor swap happens.
			if (loaded && cursor.getCount() == 0) {
				if (adapter != null)
					adapter.showEmpty();
				Logger.debug(tag, "onLoadFinished empty");
			} else if (!loaded && cursor.getCount() > 0) {
				Logger.debug(tag, "onLoadFinished loaded");
				showList();
				loaded = true;
				if (adapter != null) {
					Logger.info(tag, "onLoadFinished Start Appending");
					adapter.startAppending();
				}
			}
		}
		Logger.warn(tag, "onLoadFinished mRefreshRequested %b", refreshRequested);
		// The first result sends one first-page fetch with no anchor. Later results only attach
		// the empty view if none is set yet.
		if (!refreshRequested) {
			refreshRequested = true;
			ServiceRequests.fetchGlobalPage(context, new WelcomeLoadDataReceiver(this, handler), null, null);
		} else if (getListView().getEmptyView() == null) {
			getListView().setEmptyView(emptyResultsView);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Logger.debug(tag, "onLoaderReset");
		// Dropping the cursor stops the adapter from using it after the loader resets.
		if (cursorAdapter != null)
			cursorAdapter.swapCursor(null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login)
			navigator.openLogin();
	}

	ResultReceiver bottomReceiver = new ResultReceiver(handler) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			Logger.info(tag, "bottomReceiver onReceiveResult code " + resultCode + " results " + resultData);
		}
	};

	ResultReceiver topReceiver = new ResultReceiver(handler) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			Logger.info(tag, "topReceiver onReceiveResult code " + resultCode + " results " + resultData);
		}
	};

	/**
	 * Load more data from bottom
	 * @param cursor
	 */
	final void loadMoreFromBottom(Cursor cursor) {
		Logger.debug(tag, "loadMoreDataFromBottom");
		if (cursor != null) {
			// Column 11 of the cursor's current row is the anchor for the next page.
			final String bottomId = cursor.getString(11);
			Logger.debug(tag, "loadMoreDataFromBottom get more bottomId : %s", bottomId);
			// Each page request gets its own receiver bound to this fragment and its handler.
			ServiceRequests.fetchGlobalPage(context, new WelcomeLoadFromBottomReceiver(this, handler), bottomId, null);
		}
	}

	/**
	 * Shows only the loading view; showList below shows only the list. Both require the view to
	 * exist, since they touch the list and the views found in onActivityCreated.
	 */
	void showLoading() {
		getListView().setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		emptyResultsView.setVisibility(View.GONE);
	}

	void showList() {
		getListView().setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		emptyResultsView.setVisibility(View.GONE);
	}

}
