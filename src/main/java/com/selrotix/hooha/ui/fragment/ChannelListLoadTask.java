/*
 * Resets the channel list on a worker thread: it deletes every cached row under the channels URI,
 * then asks the service for the first page with no anchor. The fragment's result receiver is
 * passed along so it can report when loading ends.
 */
package com.selrotix.hooha.ui.fragment;

import android.os.AsyncTask;
import android.os.ResultReceiver;

import com.selrotix.hooha.data.ChannelUris;
import com.selrotix.hooha.service.ServiceRequests;

class ChannelListLoadTask extends AsyncTask
{

    final ChannelListFragment fragment;
    private final ResultReceiver receiver;

    public ChannelListLoadTask(ChannelListFragment fragment, ResultReceiver receiver)
    {
        this.fragment = fragment;
        this.receiver = receiver;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The cast works because callers pass a Void[] as the whole varargs array; any other array
        // type would throw ClassCastException.
        return performLoad((Void[])params);
    }

    // Clears the cached channels, then requests the first page again
    protected Void performLoad(Void[] params)
    {
        // The delete runs before the fetch so the newly fetched page is not removed with the old
        // rows.
        fragment.context.getContentResolver().delete(ChannelUris.getChannelsUri(), null, null);
        ServiceRequests.fetchChannelsPage(fragment.context, null, null, receiver);
        return null;
    }
}
