/*
 * Runs on the UI thread after a follow or mute request fails, reaching the fragment through the
 * receiver.
 */
package com.selrotix.hooha.ui.fragment;

import com.selrotix.hooha.R;

class FollowMuteErrorRunnable implements Runnable
{

    /**
     * The receiver that posted this; its fragment supplies callbacks and context.
     */
    final FollowMuteReceiver parent;

    FollowMuteErrorRunnable(FollowMuteReceiver receiver)
    {
        parent = receiver;
    }

    @Override
    public void run()
    {
        // Posted by FollowMuteReceiver on error. The string is read through fragment.context.
        parent.fragment.callbacks.showWarning(parent.fragment.context.getString(R.string.error_generic));
    }
}
