package com.selrotix.hooha.ui.fragment;

import com.selrotix.hooha.R;

class UserInfoFragment$1$1 implements Runnable
{

    final UserProfileReceiver parent;

    UserInfoFragment$1$1(UserProfileReceiver receiver)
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
