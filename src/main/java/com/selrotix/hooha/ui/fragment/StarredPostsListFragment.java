/*
 * Lists the posts starred by one user, whose username must arrive as an intent extra; without it
 * the hosting activity is finished in onCreate. The content URI and projection are fixed to that
 * user's stars. A full load and a load of newer items both run DeleteStarredTask with the given
 * receiver. Older pages and gap fills call ServiceRequests.fetchUserLikes, reading cursor column
 * 11 as the before id and column 12 as the since id, as in PostListFragment.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.selrotix.hooha.R;
import com.selrotix.hooha.data.PostUris;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.hooha.ui.MessageView;
import com.selrotix.hooha.ui.Navigator;
import com.selrotix.hooha.ui.adapter.BaseCursorAdapter;
import com.selrotix.hooha.ui.adapter.OnLoadMoreListener;
import com.selrotix.hooha.ui.adapter.PostListAdapter;
import com.selrotix.hooha.ui.adapter.PostProjection;
import com.selrotix.lib.util.Logger;

public class StarredPostsListFragment extends LoadingListFragment implements AdapterView.OnItemClickListener, OnLoadMoreListener {
    final String logTag = Logger.makeTag("StarredPostsListFragment");
    
    /**
     * Filled in onCreate from the intent; it stays null if that failed, while the activity is
     * finishing.
     */
    String username;
    
    private Navigator navigator;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        
        Logger.debug(logTag, "onCreated");
        
        navigator = new Navigator(getActivity());
        
        setEmptyText(getString(R.string.no_posts));
        
        setExpandableToggle(true);
        
        // Any exception is caught here, including the IllegalArgumentException thrown for a
        // missing or empty username; the activity is then finished instead of showing an unbound
        // list.
        try {
            username = getUsernameFromIntent();
        } catch (Exception e) {
            Logger.debug(logTag, "getUsernameFromIntent error", e);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        listView.setOnItemClickListener(this);
    }

    @Override
    public String[] getProjection() {
        return PostProjection.getProjection("starred_post");
    }

    @Override
    public Uri getContentUri() {
        return PostUris.getStarsUri(username);
    }

    @Override
    public BaseCursorAdapter createAdapter() {
        PostListAdapter adapter = new PostListAdapter(getActivity(), R.layout.post_list_item, contentUri);

        adapter.setLoadMoreListener(this);
        getListView().setOnScrollListener(adapter);
        
        return adapter;
    }

    @Override
    public void loadData(ResultReceiver receiver) {
        Logger.debug(logTag, "loadData");
        // The receiver is handed to DeleteStarredTask rather than to a ServiceRequests call
        // directly.
        new DeleteStarredTask(this, receiver).execute();
    }

    @Override
    public void loadNewerThan(Cursor cursor, ResultReceiver receiver) {
        Logger.debug(logTag, "loadMoreDataFromTop");
        // The cursor is ignored, so loading newer items repeats the same task as a full load
        // instead of using a since id.
        new DeleteStarredTask(this, receiver).execute();
    }

    @Override
    public void loadOlderThan(final Cursor cursor, final ResultReceiver receiver) {
        Logger.debug(logTag, "loadMoreDataFromBottom");
        if (cursor != null) {
            // Column 11 of the current row is the before id for the next older page; a null cursor
            // sends nothing.
            final String bottomId = cursor.getString(11);
            Logger.debug(logTag, "loadMoreDataFromBottom get more bottomId : %s", bottomId);
            ServiceRequests.fetchUserLikes(context, receiver, username, bottomId, null);
        }
    }

    @Override
    public void onLoadFailed() {
        final MessageView activity = (MessageView) getActivity();
        if (activity != null) {
            // Unlike PostListFragment, this class casts the activity only here, so a
            // non-MessageView activity fails only when a load fails.
            activity.showWarning(getString(R.string.error_starred_posts));
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug(logTag, "onItemClick %d", position);
        
        if (adapter != null && listView.getItemAtPosition(position) != null) {
            final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
            if (cursor.getPosition() < cursor.getCount()) {
                Logger.debug(logTag, "onItemClick goToThread at position %d", position);
                
                navigator.openThread(cursor.getString(1), cursor.getString(8));
            }
        } 
    }
    
    private String getUsernameFromIntent() {
        final Intent intent = getActivity().getIntent();
        // getStringExtra yields null when the extra is absent, and TextUtils.isEmpty treats null
        // and "" alike, so both throw.
        String username = intent.getStringExtra("com.selrotix.jive.extra.USERNAME");
        
        if (TextUtils.isEmpty(username)) {
            throw new IllegalArgumentException("username is not in intent extra");
        }
        
        return username;
    }
    
    @Override
    public String getLabel() {
        return "star_posts";
    }

    @Override
    public void onLoadMore(int position) {
        
        Logger.debug(logTag, "onLoadMissing POSITION %d", position);
        
        // Same gap fill as PostListFragment. For position 2 in a 5-row adapter, the before id
        // comes from column 11 of row 2 and the since id from column 12 of row 3. At the last row,
        // sinceId stays null.
        if (position >= adapter.getCount()) {
            Logger.warn(logTag, "adapter doesn't have item at position %d", position);
            return;
        }
        
        final Cursor beforeCursor = (Cursor) adapter.getItem(position);
        Cursor sinceCursor = null;
        
        if (beforeCursor == null) {
            Logger.warn(logTag, "adapter doesn't have item at position %d", position);
            return;
        }
        
        final String beforeId = beforeCursor.getString(11);
        
        int nextPosition = position + 1;
        
        if (nextPosition < adapter.getCount()) {
            Logger.debug(logTag, "onLoadMissing nextPosition %d", nextPosition);
            sinceCursor = (Cursor) adapter.getItem(nextPosition);
        } else {
            sinceCursor = null;
        }
        
        String sinceId = null;
        
        if (sinceCursor != null) {
            sinceId = sinceCursor.getString(12);
        }
        
        Logger.debug(logTag, "onLoadMissing beforeId : %s sinceId : %s", beforeId, sinceId);
        
        // The receiver carries position so the result can be matched to the gap row.
        ResultReceiver receiver = new StarredPostsLoadDataMissingReceiver(this, position);
        
        ServiceRequests.fetchUserLikes(context, receiver, username, beforeId, sinceId);
    }

}
