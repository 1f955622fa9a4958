/*
 * Bridges a profile request and UserInfoFragment: the sender reports a status code, and this
 * receiver turns it into calls on the fragment's callbacks, handing success on to a new
 * UserInfoLoadTask.
 */
package com.selrotix.hooha.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class UserProfileReceiver extends ResultReceiver
{

    /**
     * Also read by UserNotFoundRunnable for its string and callbacks.
     */
    final UserInfoFragment fragment;

    UserProfileReceiver(UserInfoFragment userInfoFragment, Handler handler)
    {
        // The handler picks the thread onReceiveResult runs on.
        super(handler);
        fragment = userInfoFragment;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        // On 3 the progress is hidden and UserInfoLoadTask runs. On 2 the warning is queued and
        // the activity finishes straight after. Other codes are ignored.
        if (resultCode == 3)
        {
            fragment.callbacks.hideProgress();
            (new UserInfoLoadTask(fragment)).execute(new Void[0]);
        } else
        if (resultCode == 2)
        {
            fragment.callbacks.hideProgress();
            fragment.callbacks.runOnUiThread(new UserNotFoundRunnable(this));
            fragment.callbacks.finish();
            return;
        }
    }
}
