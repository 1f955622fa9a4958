package com.selrotix.hooha.ui.fragment;

/**
 * UserListFragment built with 1. It adds no other behaviour.
 */
public class UserListFragment2 extends UserListFragment {

    public UserListFragment2(){
        super(1);
    }
}
