/*
 * Fixes the list type in the no-argument constructor and turns on position memory once the base
 * onCreate has run.
 */
package com.selrotix.hooha.ui.fragment;

import android.os.Bundle;

/**
 * Post list of type 2 that remembers its scroll position.
 */
public class GlobalListFragment extends PostListFragment
{
    public GlobalListFragment()
    {
        super(2);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Set after super.onCreate, so the base setup runs before position memory is turned on.
        setRememberPosition(true);
    }
}
