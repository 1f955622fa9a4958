/*
 * Lists the starred hashtags from the StarredTagUris content Uri and opens a tag when it is
 * tapped. onActivityCreated starts loader 0 and builds a SimpleCursorAdapter. The LoaderCallbacks
 * hand each finished cursor to that adapter and clear it on reset, while the ViewBinder shows each
 * tag_name with a leading '#'. onItemClick reads the tag name from the tapped row and passes it to
 * the Navigator built in onCreate.
 */
package com.selrotix.hooha.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter.ViewBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.selrotix.hooha.R;
import com.selrotix.hooha.data.StarredTagUris;
import com.selrotix.hooha.ui.Navigator;
import com.selrotix.lib.util.Logger;

public class StarredTagsListFragment extends ListFragment implements LoaderCallbacks<Cursor>, OnItemClickListener {

	private SimpleCursorAdapter adapter;
	private final String logTag = Logger.makeTag("StarredTagsListFragment");
	private Navigator navigator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);	
		setHasOptionsMenu(true);
		navigator = new Navigator(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_fragment, null);
	} 	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View emptyView = getView().findViewById(R.id.empty_results);
		TextView emptyText = (TextView) getView().findViewById(R.id.empty_txt);
		emptyText.setText(getString(R.string.empty_hashtags));
		// The empty_results view replaces the list whenever the adapter has no rows, showing the
		// empty-hashtags message.
		getListView().setEmptyView(emptyView);	
		getListView().setOnItemClickListener(this);
		// initLoader reuses loader 0 if it already exists, such as after the retained fragment's
		// activity is recreated, instead of starting a new query.
		getLoaderManager().initLoader(0, null, this);
		
		String[] fromColumns = {"tag_name"};
		int[] toViews = {R.id.txt_name};
		
		// The adapter starts with no cursor, and onCursorLoaded supplies one; the observer flag
		// makes it requery when the data behind its cursor changes.
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.hashtag_item, null, fromColumns, toViews, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		adapter.setViewBinder(new ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean result = false;
				// Only tag_name is bound here; returning false for any other column lets the
				// adapter bind it in the default way.
				if (columnIndex == cursor.getColumnIndex("tag_name")) {
					TextView textView = (TextView) view;
					textView.setText("#" + cursor.getString(columnIndex));
					result = true;
				}
				return result;
			}
		});
		setListAdapter(adapter);	
	} 
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// _id must be in the projection because the cursor adapter requires that column.
		String[] projection = {
			"_id",
			"tag_name"
		};
		CursorLoader cursorLoader = new CursorLoader(getActivity(), StarredTagUris.getStarredTagsUri(), projection, null, null, null);
		return cursorLoader;
	}		

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		onCursorLoaded(loader, cursor);
	}	
	
	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {		
		Logger.debug(logTag, "onLoadFinished");
		if (adapter != null) {
			// swapCursor leaves the old cursor open, since the loader owns and closes it.
			adapter.swapCursor(cursor);
		}		
	} 	
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
		Logger.debug(logTag, "onLoaderReset");
		if (adapter != null) {
			adapter.swapCursor(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.debug(logTag, "onItemClick %d", position);
		// getItem returns the adapter's cursor moved to that row, so the bounds check keeps clicks
		// within the loaded rows.
		if (adapter != null && position < adapter.getCount()) {
			Cursor cursor = (Cursor) adapter.getItem(position);
			if (cursor != null) {
				Logger.debug(logTag, "onItemClick go to hashtag at position %d", position);
				int tagNameIndex = cursor.getColumnIndex("tag_name");
				navigator.openTag(cursor.getString(tagNameIndex));
			}
		}
	}
}
