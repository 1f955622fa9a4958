/*
 * Has only a no-argument constructor, which the platform needs to recreate a fragment.
 */
package com.selrotix.hooha.ui.fragment;

/**
 * UserListFragment built with 2. It adds no other behaviour.
 */
public class FollowersListFragment extends UserListFragment {

    public FollowersListFragment() {
        super(2);
    }
}
