/*
 * Turns the status code of one gap-fill load into changes on its StarredPostsListFragment: either
 * outcome clears the row's loading marker through the PostListAdapter, then the fragment gets a
 * MIDDLE finish or a failure.
 */
package com.selrotix.hooha.ui.fragment;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.selrotix.hooha.ui.adapter.PostListAdapter;
import com.selrotix.lib.util.Logger;

/**
 * Handles the result of one gap-fill request from onLoadMore. The stored position says which row's
 * loading marker to clear, and results arrive on the fragment's handler.
 */
class StarredPostsLoadDataMissingReceiver extends ResultReceiver
{

    final StarredPostsListFragment fragment;
    /**
     * Index passed to removeLoadingPosition, boxed to Integer on each call.
     */
    private final int position;

    public StarredPostsLoadDataMissingReceiver(StarredPostsListFragment starredpostslistfragment, int position)
    {
        // onReceiveResult runs on the thread of this handler, not on the sender's.
        super(starredpostslistfragment.handler);
        fragment = starredpostslistfragment;
        this.position = position;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle bundle)
    {
        // 3 is logged as finished and 2 as error; other codes leave the marker in place. On error
        // the adapter is redrawn here, since no finish callback follows.
        if (resultCode == 3)
        {
            Logger.debug(fragment.logTag, "mLoadDataMissingReceiver STATUS_FINISHED");
            ((PostListAdapter)fragment.adapter).removeLoadingPosition(Integer.valueOf(position));
            fragment.onApiRequestFinished(LoadingListFragment.LoadDirection.MIDDLE);
        } else
        if (resultCode == 2)
        {
            Logger.error(fragment.logTag, "mLoadDataMissingReceiver STATUS_ERROR");
            // Failure is reported to the fragment before the marker goes, and the redraw below
            // comes last.
            fragment.onLoadFailed();
            ((PostListAdapter)fragment.adapter).removeLoadingPosition(Integer.valueOf(position));
            fragment.adapter.notifyDataSetChanged();
            return;
        }
    }
}
