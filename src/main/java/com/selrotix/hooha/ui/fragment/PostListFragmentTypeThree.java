package com.selrotix.hooha.ui.fragment;

/**
 * Post list of type 3 with PostListFragment's default behaviour.
 */
public class PostListFragmentTypeThree extends PostListFragment
{
    public PostListFragmentTypeThree()
    {
        super(3);
    }
}
