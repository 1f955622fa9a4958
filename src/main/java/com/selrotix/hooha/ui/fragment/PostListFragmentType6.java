package com.selrotix.hooha.ui.fragment;

/**
 * A public no-argument constructor lets the framework recreate this fragment. It passes type 6.
 */
public class PostListFragmentType6 extends UserListFragment {
	
	public PostListFragmentType6() {
		super(6);
	}
}
