package com.selrotix.hooha.ui.fragment;

import com.selrotix.hooha.R;

class UserInfoFragment$2$1 implements Runnable
{

    final FollowMuteReceiver parent;

    UserInfoFragment$2$1(FollowMuteReceiver receiver)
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
