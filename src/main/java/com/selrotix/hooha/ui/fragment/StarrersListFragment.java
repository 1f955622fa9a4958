/*
 * A user list fragment fixed entirely by the type code passed to its superclass.
 */
package com.selrotix.hooha.ui.fragment;

/**
 * A public no-argument constructor lets the framework recreate this fragment. It passes type 5.
 */
public class StarrersListFragment extends UserListFragment {
	
	public StarrersListFragment() {
		super(5);
	}
}
