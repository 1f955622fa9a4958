/*
 * Shows two buttons that lead to searches. The users button opens SearchUserActivity, and the tags
 * button asks the host activity to start its search UI through onSearchRequested. Listeners are
 * attached in onActivityCreated, once getView is available, and onClick routes by view id.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.SearchUserActivity;
import com.selrotix.lib.util.Logger;

public class SearchFragment extends Fragment implements View.OnClickListener {
		
	private static final String logTag = Logger.makeTag("SearchFragment");
	private Context appContext;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		// The instance is kept across configuration changes, so appContext holds the application
		// context rather than a particular activity.
		setRetainInstance(true);	
		appContext = getActivity().getApplicationContext();
		Logger.debug(logTag, "onCreated");	
	} 	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_fragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);				
		
		getView().findViewById(R.id.btn_search_users).setOnClickListener(this); 
		getView().findViewById(R.id.btn_search_tags).setOnClickListener(this);
	} 
		
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search_tags) {
			openTagSearch();
		} else if (v.getId() == R.id.btn_search_users) {
			openUserSearch();
		}
	}
		
	private void openUserSearch() {
				
		Logger.debug(logTag, "handleSearchUsers");
		Intent searchIntent = new Intent(getActivity(), SearchUserActivity.class);
		startActivity(searchIntent);
	}
	
	private void openTagSearch() {
	    		
		Logger.debug(logTag, "handleSearchTags");
		getActivity().onSearchRequested();
	}
}
