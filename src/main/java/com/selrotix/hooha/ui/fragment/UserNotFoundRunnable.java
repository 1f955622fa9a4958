/*
 * Holds a UserProfileReceiver so that, when run, it can reach that receiver's fragment for both
 * the warning text and the callbacks that display it.
 */
package com.selrotix.hooha.ui.fragment;

import com.selrotix.hooha.R;

class UserNotFoundRunnable implements Runnable
{

    final UserProfileReceiver parent;

    UserNotFoundRunnable(UserProfileReceiver receiver)
    {
        parent = receiver;
    }

    @Override
    public void run()
    {
        // Posted by UserProfileReceiver on error to show the user-not-found warning.
        parent.fragment.callbacks.showWarning(parent.fragment.getString(R.string.user_not_found));
    }
}
