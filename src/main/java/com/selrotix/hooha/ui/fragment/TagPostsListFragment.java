/*
 * Post list of type 4 with nothing beyond PostListFragment's behaviour.
 */
package com.selrotix.hooha.ui.fragment;

public class TagPostsListFragment extends PostListFragment {
	
	public TagPostsListFragment() {
		super(4);
	}
}
