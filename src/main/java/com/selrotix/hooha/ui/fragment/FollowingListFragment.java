/*
 * Has only a no-argument constructor, which the platform needs to recreate a fragment.
 */
package com.selrotix.hooha.ui.fragment;

/**
 * UserListFragment built with 1. It adds no other behaviour.
 */
public class FollowingListFragment extends UserListFragment {

    public FollowingListFragment(){
        super(1);
    }
}
