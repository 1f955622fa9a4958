package com.selrotix.hooha.ui.fragment;

import com.selrotix.hooha.R;

class UserInfoFragment$1$1 implements Runnable
{

    final UserInfoFragment$1 parent;

    UserInfoFragment$1$1(UserInfoFragment$1 userinfofragment$1)
    {
        parent = userinfofragment$1;
    }

    @Override
    public void run()
    {
        // Posted by UserInfoFragment$1 on error to show the user-not-found warning.
        parent.fragment.callbacks.showWarning(parent.fragment.getString(R.string.user_not_found));
    }
}
