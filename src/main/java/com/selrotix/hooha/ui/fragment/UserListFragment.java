/*
 * Base for the user-list screens. The int type a subclass passes in (1 to 7) selects the content
 * URI, the projection, the label, and which service call reloads or pages the rows. Intent extras
 * give the username, post id and search query those calls need. They are read before
 * super.onActivityCreated is called, so anything that call starts already sees them. Full and top
 * reloads go through UserListLoadTask, and bottom paging uses column 9 of the given cursor for
 * types 1, 2, 5 and 6. A tap opens the user named in column 2.
 */
package com.selrotix.hooha.ui.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;

import com.selrotix.hooha.R;
import com.selrotix.hooha.data.UsersContract;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.hooha.ui.MessageView;
import com.selrotix.hooha.ui.Navigator;
import com.selrotix.hooha.ui.adapter.BaseCursorAdapter;
import com.selrotix.hooha.ui.adapter.UserListProjection;
import com.selrotix.hooha.ui.adapter.UserListAdapter;
import com.selrotix.lib.util.Logger;

public abstract class UserListFragment extends LoadingListFragment implements AdapterView.OnItemClickListener {
	final String tag = Logger.makeTag("UserListFragment");
	/**
	 * Fixed by the constructor; any value outside 1 to 7 gives a null URI and projection, an empty
	 * label, and no loads.
	 */
	final int type;
	/**
	 * Each of these three stays null when its intent extra is absent. username is used by types 1,
	 * 2 and 3, postId by types 5 and 6, and query by type 4.
	 */
	String username;
	String postId;
	String query;
	private Navigator navigator;

	public UserListFragment(int type) {
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(tag, "onCreated TYPE:" + type);
		navigator = new Navigator(getActivity());
		setEmptyText(getString(R.string.no_users));
		setExpandableToggle(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		username = getActivity().getIntent().getStringExtra("com.selrotix.jive.extra.USERNAME");
		Logger.debug(tag, "onCreated TYPE:" + type + " username " + username);
		postId = getActivity().getIntent().getStringExtra("com.selrotix.jive.extra.POST_ID");
		query = getActivity().getIntent().getStringExtra("com.selrotix.jive.extra.QUERY");
		// Only the search list (type 4) empties its table here, and the delete runs on a worker
		// thread. UserListLoadTask does not clear that table on reload.
		if (type == 4) {
			// A new search starts from an empty result table
			new AsyncTask<Void, Void, Void>() {

				@Override
                protected Void doInBackground(Void... arg0) {
					context.getContentResolver().delete(UsersContract.searchUri(), null, null);
					return null;
				}
			}.execute();
		}
		// Called after the extras are read so that URI and projection lookups made during it use
		// the current values.
		super.onActivityCreated(savedInstanceState);
		listView.setOnItemClickListener(this);
	}

	@Override
	public Uri getContentUri() {
		// Types 1 and 2 build the URI from username, and types 5 and 6 from postId.
		switch (type) {
			case 1:
				return UsersContract.followingUri(username);
			case 2:
				return UsersContract.followersUri(username);
			case 3:
				return UsersContract.mutedUri();
			case 4:
				return UsersContract.searchUri();
			case 5:
				return UsersContract.starrersUri(postId);
			case 6:
				return UsersContract.repostersUri(postId);
			case 7:
				return UsersContract.topUri();
			default:
				return null;
		}
	}

	@Override
	public String[] getProjection() {
		switch (type) {
			case 1:
				return UserListProjection.getProjection("user_following");
			case 2:
				return UserListProjection.getProjection("user_follower");
			case 3:
				return UserListProjection.getProjection("user_muted");
			case 4:
				return UserListProjection.getProjection("user_search");
			case 5:
				return UserListProjection.getProjection("user_starrers");
			case 6:
				return UserListProjection.getProjection("user_reposters");
			case 7:
				return UserListProjection.getProjection("user_top_mentions");
		}
		return null;
	}

	@Override
	public BaseCursorAdapter createAdapter() {
		// The boolean flag is true only for the muted list (type 3).
		final UserListAdapter adapter = new UserListAdapter(getActivity(), (type == 3), username, R.layout.user_list_item);
		getListView().setOnScrollListener(adapter);
		return adapter;
	}

	@Override
	public void loadData(ResultReceiver finishReceiver) {
		Logger.debug(tag, "loadData TYPE %d", type);
		// A new task is built on each call because an AsyncTask can be executed only once.
		new UserListLoadTask(this, finishReceiver).execute(new Void[0]);
	}

	@Override
	public void loadNewerThan(Cursor cursor, ResultReceiver finishReceiver) {
		Logger.debug(tag, "loadMoreDataFromTop TYPE %d", type);
		// The cursor is ignored, so a top refresh repeats the full reset done by loadData.
		new UserListLoadTask(this, finishReceiver).execute(new Void[0]);
	}

	@Override
	public void loadOlderThan(Cursor cursor, ResultReceiver receiver) {
		Logger.debug(tag, "loadMoreDataFromBottom TYPE %d", type);
		if (cursor != null) {
			// Column 9 of the cursor's current row is the paging anchor, so the caller must place
			// the cursor on the bottom row.
			final String minId = cursor.getString(9);
			Logger.debug(tag, "loadMoreDataFromBottom min id %s", minId);
			// Types 3, 4 and 7 have no case: no request is sent and the receiver is not called.
			switch (type) {
				case 1:
					ServiceRequests.fetchUserFollowing(context, receiver, username, minId);
					break;
				case 2:
					ServiceRequests.fetchUserFollowers(context, receiver, username, minId);
					break;
				case 5:
					ServiceRequests.fetchPostStarrers(context, receiver, postId, minId);
					break;
				case 6:
					ServiceRequests.fetchPostReposters(context, receiver, postId, minId);
					break;
			}
		}
	}

	@Override
	public void onLoadFailed() {
		// Throws ClassCastException if the host activity is not a MessageView; a detached fragment
		// gets null and shows nothing.
		final MessageView msgView = (MessageView) getActivity();
		if (msgView != null)
			msgView.showWarning(getString(R.string.error_users));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.debug(tag, "onItemClick %d", position);
		if (adapter != null && listView.getItemAtPosition(position) != null) {
			final Cursor c = (Cursor) listView.getItemAtPosition(position);
			// Guards against a cursor left past its last row, for example position 20 when there
			// are 20 rows.
			if (c.getPosition() < c.getCount()) {
				Logger.debug(tag, "onItemClick start user for position %d", position);
				// Column 2 gets an "@" prefix, so a value abc opens "@abc".
				navigator.openUser("@" + c.getString(2));
			}
		}
	}

	@Override
	public String getLabel() {
		switch (type) {
			case 1:
				return "following";
			case 2:
				return "followers";
			case 3:
				return "muted";
			case 4:
				return "usersearch";
			case 5:
				return "starrers";
			case 6:
				return "reposters";
			case 7:
				return "trendusers";
			default:
				return "";
		}
	}

}
