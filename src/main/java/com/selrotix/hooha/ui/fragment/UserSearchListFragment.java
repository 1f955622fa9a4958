/*
 * Search results for users (type 4), shown without endless paging and with their own empty text.
 * Whenever the load direction changes to TOP, BOTTOM, MIDDLE or NONE, it stops the refresh
 * indicator after a delay and turns pull-to-refresh back on. Exceptions thrown by those calls are
 * logged and not rethrown.
 */
package com.selrotix.hooha.ui.fragment;

import android.os.Bundle;

import com.selrotix.hooha.R;
import com.selrotix.lib.util.Logger;

public class UserSearchListFragment extends UserListFragment
{
    public UserSearchListFragment()
    {
        super(4);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setUseEndlessAdapter(false);
        // Runs after super.onCreate, so it replaces the no_users empty text that UserListFragment
        // sets.
        setEmptyText(getString(R.string.no_user_search));
    }

    @Override
    public void onLoadDirectionChanged(LoadingListFragment.LoadDirection direction)
    {
        super.onLoadDirectionChanged(direction);
        Logger.debug(tag, "onDataUpdated direction %s", direction.toString());
        // Only these four directions reset the refresh controls; any other value is only logged.
        if (direction == LoadingListFragment.LoadDirection.TOP || direction == LoadingListFragment.LoadDirection.BOTTOM || direction == LoadingListFragment.LoadDirection.MIDDLE || direction == LoadingListFragment.LoadDirection.NONE)
        {
            try
            {
                stopRefreshingDelayed();
                enablePullToRefresh();
                return;
            }
            catch (Exception exception)
            {
                // The exception is logged and swallowed, so a failure here never reaches the
                // caller.
                Logger.debug(tag, "disablePullToRefresh error", exception);
            }
        }
    }
}
