package com.selrotix.hooha.ui.fragment;

public class PostListFragmentType4 extends PostListFragment {
	
	public PostListFragmentType4() {
		super(4);
	}
}
