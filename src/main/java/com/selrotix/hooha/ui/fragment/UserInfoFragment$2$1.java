package com.selrotix.hooha.ui.fragment;

import com.selrotix.hooha.R;

class UserInfoFragment$2$1 implements Runnable
{

    final UserInfoFragment$2 parent;

    UserInfoFragment$2$1(UserInfoFragment$2 userinfofragment$2)
    {
        parent = userinfofragment$2;
    }

    @Override
    public void run()
    {
        // Posted by UserInfoFragment$2 on error. The string is read through fragment.context.
        parent.fragment.callbacks.showWarning(parent.fragment.context.getString(R.string.error_generic));
    }
}
