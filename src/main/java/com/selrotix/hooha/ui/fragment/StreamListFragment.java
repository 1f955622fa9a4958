/*
 * Post list of type 0; the only thing it adds to PostListFragment is one setting applied after the
 * base onCreate.
 */
package com.selrotix.hooha.ui.fragment;

import android.os.Bundle;

public class StreamListFragment extends PostListFragment {
	
	public StreamListFragment() {
		super(0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This list type keeps its scroll position across visits.
		setRememberPosition(true);
	}
}
