package com.selrotix.hooha.ui.fragment;

import android.os.Bundle;

public class PostListFragmentType0 extends PostListFragment {
	
	public PostListFragmentType0() {
		super(0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only this list type keeps its scroll position across visits.
		setRememberPosition(true);
	}
}
