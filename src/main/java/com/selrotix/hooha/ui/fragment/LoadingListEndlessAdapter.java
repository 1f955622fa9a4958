/*
 * Endless-list wrapper for LoadingListFragment. When the base adapter wants more rows, it records
 * the current row count on the fragment and asks it to load from the bottom. It reads and writes
 * the fragment's package-visible fields directly.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.Context;
import android.widget.ListAdapter;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.adapter.BaseEndlessAdapter;
import com.selrotix.lib.util.Logger;

class LoadingListEndlessAdapter extends BaseEndlessAdapter
{

    final LoadingListFragment fragment;

    public LoadingListEndlessAdapter(LoadingListFragment fragment, Context context, ListAdapter listAdapter)
    {
        super(context, listAdapter, R.layout.loading_list_item, false);
        this.fragment = fragment;
    }

    @Override
    protected boolean cacheInBackground()
    {
        Logger.debug(fragment.tag, "PostsEndlessAdapter cacheInBackground");
        // An empty or missing adapter offers no bottom row to page from, so no load is started.
        if (fragment.adapter != null && fragment.adapter.getCount() > 0)
        {
            // Saved before loadFromBottom runs, so the fragment keeps the count from before the
            // load.
            fragment.postCountBeforeLoad = fragment.adapter.getCount();
            fragment.loadFromBottom();
        }
        // Returns true in every case, including when no load was started.
        return true;
    }

    @Override
    protected void onCacheComplete()
    {
    }
}
