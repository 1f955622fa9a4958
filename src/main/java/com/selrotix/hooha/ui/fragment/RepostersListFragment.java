/*
 * Adds nothing to UserListFragment except the type code it is built with.
 */
package com.selrotix.hooha.ui.fragment;

/**
 * A public no-argument constructor lets the framework recreate this fragment. It passes type 6.
 */
public class RepostersListFragment extends UserListFragment {
	
	public RepostersListFragment() {
		super(6);
	}
}
