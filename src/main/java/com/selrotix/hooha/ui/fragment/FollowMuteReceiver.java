/*
 * Receives a follow or mute result for UserInfoFragment. Success hides progress and reloads the
 * user info; an error hides progress and posts a warning to the UI thread.
 */
package com.selrotix.hooha.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class FollowMuteReceiver extends ResultReceiver
{

    /**
     * The fragment whose callbacks show progress and warnings.
     */
    final UserInfoFragment fragment;

    FollowMuteReceiver(UserInfoFragment userInfoFragment, Handler handler)
    {
        super(handler);
        fragment = userInfoFragment;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        // Same as UserProfileReceiver, except an error shows the generic warning and keeps the
        // activity open.
        if (resultCode == 3)
        {
            // Progress is hidden before a new UserInfoLoadTask starts for the fragment; each
            // result needs a new task instance.
            fragment.callbacks.hideProgress();
            (new UserInfoLoadTask(fragment)).execute(new Void[0]);
        } else
        if (resultCode == 2)
        {
            fragment.callbacks.hideProgress();
            fragment.callbacks.runOnUiThread(new FollowMuteErrorRunnable(this));
            return;
        }
    }
}
