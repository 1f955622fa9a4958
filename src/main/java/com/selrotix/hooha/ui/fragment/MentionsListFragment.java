/*
 * Fixes the list type in the no-argument constructor and turns on position memory in onCreate.
 * After each finished API request it also clears the saved notification count, depending on the
 * load direction.
 */
package com.selrotix.hooha.ui.fragment;

import android.os.Bundle;

import com.selrotix.hooha.AppSettings;

/**
 * Post list of type 1 that remembers its scroll position.
 */
public class MentionsListFragment extends PostListFragment
{
    public MentionsListFragment()
    {
        super(1);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setRememberPosition(true);
    }

    @Override
    public void onApiRequestFinished(LoadingListFragment.LoadDirection direction)
    {
        // The base handling runs first; the count reset follows it.
        super.onApiRequestFinished(direction);
        // The stored notification count is reset to 0 only after a top or undirected request.
        // Bottom loads leave it unchanged.
        if (direction == LoadingListFragment.LoadDirection.TOP || direction == LoadingListFragment.LoadDirection.NONE)
            AppSettings.saveNotificationCount(0);
    }
}
