package com.selrotix.hooha.ui.fragment;

/**
 * A public no-argument constructor lets the framework recreate this fragment. It passes type 5.
 */
public class PostListFragmentType5 extends UserListFragment {
	
	public PostListFragmentType5() {
		super(5);
	}
}
