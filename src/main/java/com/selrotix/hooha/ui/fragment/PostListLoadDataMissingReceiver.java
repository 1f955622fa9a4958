/*
 * Turns the status code of one gap-fill load into changes on its PostListFragment: both outcomes
 * clear the row's marker in the adapter, then success reports a MIDDLE finish and failure reports
 * the failure and redraws. It holds the fragment and reads its handler, logTag and adapter, so the
 * fragment stays referenced for as long as this receiver is.
 */
package com.selrotix.hooha.ui.fragment;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.selrotix.hooha.ui.adapter.PostListAdapter;
import com.selrotix.lib.util.Logger;

/**
 * Handles the result of one gap-fill request from onLoadMore, and is delivered on the fragment's
 * handler. The stored position says which row's loading marker to remove.
 */
class PostListLoadDataMissingReceiver extends ResultReceiver
{

    final PostListFragment fragment;
    /**
     * Fixed per instance, so each gap-fill request needs its own receiver.
     */
    private final int position;

    public PostListLoadDataMissingReceiver(PostListFragment postlistfragment, int position)
    {
        // Results are posted to this handler's thread.
        super(postlistfragment.handler);
        fragment = postlistfragment;
        this.position = position;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle bundle)
    {
        // 3 is logged as finished and 2 as error; other codes are ignored and the marker stays. On
        // error no finish callback follows, so the adapter is redrawn here.
        if (resultCode == 3)
        {
            Logger.debug(fragment.logTag, "mLoadDataMissingReceiver STATUS_FINISHED");
            ((PostListAdapter)fragment.adapter).removeLoadingPosition(Integer.valueOf(position));
            fragment.onApiRequestFinished(LoadingListFragment.LoadDirection.MIDDLE);
        } else
        if (resultCode == 2)
        {
            Logger.error(fragment.logTag, "mLoadDataMissingReceiver STATUS_ERROR");
            fragment.onLoadFailed();
            ((PostListAdapter)fragment.adapter).removeLoadingPosition(Integer.valueOf(position));
            fragment.adapter.notifyDataSetChanged();
            return;
        }
    }
}
