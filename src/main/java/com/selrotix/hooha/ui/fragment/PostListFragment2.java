package com.selrotix.hooha.ui.fragment;

/**
 * UserListFragment built with 2. It adds no other behaviour.
 */
public class PostListFragment2 extends UserListFragment {

    public PostListFragment2() {
        super(2);
    }
}
