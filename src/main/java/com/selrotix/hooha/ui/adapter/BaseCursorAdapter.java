/*
 * Base list adapter backed by a content cursor; it starts with no cursor and no column mappings
 * and leaves row binding to subclasses. It keeps its own reference to the current cursor, acts as
 * the list's scroll listener to track whether the list is scrolling, and loads row images through
 * the app cache.
 */
package com.selrotix.hooha.ui.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.selrotix.hooha.App;
import com.selrotix.lib.util.Logger;

public class BaseCursorAdapter extends SimpleCursorAdapter implements AbsListView.OnScrollListener {
    private static final String TAG = Logger.makeTag("BaseCursorAdapter");
    protected final Activity activity;
    protected final LayoutInflater inflater;
    protected final int layoutRes;
    protected boolean scrollPending;
    protected boolean scrolling;
    protected Cursor cursor;

    public BaseCursorAdapter(Activity activity, int resLayoutItem) {
        // Empty from and to arrays mean no columns are bound automatically;
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter observe the cursor for content changes.
        super(activity, resLayoutItem, null, new String[0], new int[0], FLAG_REGISTER_CONTENT_OBSERVER);
        this.activity = activity;
        this.layoutRes = resLayoutItem;
        this.inflater = LayoutInflater.from(this.activity);
    }

    public int getViewTypeCount() {
        return 1;
    }

    // Only starts a load when the view is not already showing this url
    protected void loadImage(ImageView imageView, String url, int width, int height, int placeholderId) {
        Object tag = imageView.getTag();
        if (tag == null || !tag.equals(url)) {
            imageView.setTag(url);
            App.getCache().display(url, imageView, width, height, placeholderId);
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Keeps the cursor field on the current cursor; changeCursor also goes through here.
        cursor = newCursor;
        return super.swapCursor(newCursor);
    }

    public void onScrollStateChanged(AbsListView absListView, int newState) {
        // When scrolling stops, a ScrollIdleRefreshRunnable is posted to the list so that it runs
        // after the current event; any other state marks the adapter as scrolling and sets
        // scrollPending.
        if (newState == SCROLL_STATE_IDLE) {
            this.scrolling = false;
            absListView.post(new ScrollIdleRefreshRunnable(this));
            return;
        }
        this.scrolling = true;
        if (!this.scrollPending) {
            this.scrollPending = true;
        }
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void setScrolling(boolean b) {
        this.scrolling = b;
    }

    protected Cursor getItemCursor(int position) {
        Cursor cursor = null;
        // Position -1 or a null item gives null; otherwise getItem returns the adapter's cursor
        // moved to that row.
        if (position != -1 && getItem(position) != null) {
            cursor = (Cursor) getItem(position);
        }
        return cursor;
    }
}
