/*
 * Clears a user's stored starred posts off the main thread, then asks the service layer to fetch
 * that user's likes again, with results reported through the given ResultReceiver.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.ResultReceiver;

import com.selrotix.hooha.data.PostUris;
import com.selrotix.hooha.service.ServiceRequests;

class DeleteStarredTask extends AsyncTask<Void, Void, Void> {

	final StarredPostsListFragment fragment;
	private final ResultReceiver resultReceiver;
	
	public DeleteStarredTask(StarredPostsListFragment fragment, ResultReceiver resultReceiver) {
		super();
		this.fragment = fragment;
		this.resultReceiver = resultReceiver;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return deleteAndRefresh(params);
	}
	
	protected Void deleteAndRefresh(Void... params) {
		ContentResolver resolver = fragment.context.getContentResolver();
		// Deletes every row under the user's stars Uri before the fetch is requested, reading
		// context and username from the fragment when the task runs.
		resolver.delete(PostUris.getStarsUri(fragment.username), null, null);
		ServiceRequests.fetchUserLikes(fragment.context, resultReceiver, fragment.username, null, null);
		return null;
	} 
}
