package com.selrotix.hooha.ui.fragment;

import android.os.Bundle;

/**
 * Muted users list (type 3), shown without the endless adapter.
 */
public class MutedUserListFragment extends UserListFragment {
	public MutedUserListFragment() {
		super(3);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUseEndlessAdapter(false);
	}
}
