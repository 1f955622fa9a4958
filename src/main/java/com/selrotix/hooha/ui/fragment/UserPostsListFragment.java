/*
 * A no-argument subclass the framework can recreate, fixing the list type.
 */
package com.selrotix.hooha.ui.fragment;

/**
 * Post list of type 3 with PostListFragment's default behaviour.
 */
public class UserPostsListFragment extends PostListFragment
{
    public UserPostsListFragment()
    {
        super(3);
    }
}
