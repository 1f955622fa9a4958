/*
 * Shows one of five post feeds, chosen by the integer a subclass passes to the constructor: 0
 * stream, 1 mentions, 2 global, 3 one user's posts, 4 one hashtag. Every override switches on that
 * same listType, so the content URI, projection, label, failure message and all service requests
 * stay matched to one feed. Paging reads cursor column 11 as the "before" id and column 12 as the
 * "since" id, then hands them to the matching ServiceRequests call together with a ResultReceiver.
 * onCreate must run before the load methods, because it fills username and hashtag for types 3 and
 * 4 and casts the host activity to MessageView.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;

import com.selrotix.hooha.AppSettings;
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

public abstract class PostListFragment extends LoadingListFragment implements AdapterView.OnItemClickListener, OnLoadMoreListener {
    final String logTag = Logger.makeTag("PostListFragment");
    
    /**
     * Fixed at construction. A value outside 0–4 makes getContentUri and getProjection throw
     * IllegalStateException. For such a value, the load methods and onLoadFailed do nothing and
     * getLabel returns an empty string.
     */
    private final int listType;
    private String username;
    private String hashtag;
    private Navigator navigator;
    
    /**
     * Set in onCreate by casting the activity, so an activity that does not implement MessageView
     * fails there with ClassCastException; onNewItemsLoaded posts its messages through it.
     */
    MessageView host;
    
    public PostListFragment(final int listType) {
        this.listType = listType;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        
        Logger.debug(logTag, "onCreated TYPE:" + listType);
        
        // Kept for onItemClick, which opens a thread through it.
        navigator = new Navigator(getActivity());
        
        setEmptyText(getString(R.string.no_posts));

        setExpandableToggle(true);

        host = (MessageView) getActivity();
        
        // username and hashtag stay null when the extras are absent, and types 3 and 4 then pass
        // null on to PostUris and ServiceRequests.
        final Intent intent = getActivity().getIntent();
        
        if (intent != null) {
            // Both extras are read for every type, but only type 3 uses username and only type 4
            // uses hashtag.
            username = intent.getStringExtra("com.selrotix.jive.extra.USERNAME");
            hashtag = intent.getStringExtra("com.selrotix.jive.extra.EXTRA_TAG");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.debug(logTag, "onActivityCreated TYPE:" + listType);
        
        // listView is only registered here, after super.onActivityCreated has run.
        listView.setOnItemClickListener(this);
    }

    @Override
    public Uri getContentUri() {
        
        Logger.debug(logTag, "onCreateUri TYPE:" + listType);
        
        Uri uri; 
        
        // Type 3 needs username and type 4 needs hashtag; the other types take no argument.
        switch (listType) {
            case 0:
                uri = PostUris.getStreamUri();
                break;
            case 1:
                uri = PostUris.getMentionsUri();
                break;
            case 2:
                uri = PostUris.getGlobalUri();
                break;
            case 3:
                uri = PostUris.getUserUri(username);
                break;
            case 4:
                uri = PostUris.getTagUri(hashtag);
                break;
            default:
                throw new IllegalStateException("Couldn't find URI for mListType " + listType);
        }
        
        return uri;
    }

    @Override
    public String[] getProjection() {
        
        Logger.debug(logTag, "onCreateProjection TYPE:" + listType);
        
        String[] projection;
        
        switch (listType) {
            case 0:
                projection = PostProjection.getProjection("stream");
                break;
            case 1:
                projection = PostProjection.getProjection("mention");
                break;
            case 2:
                projection = PostProjection.getProjection("global");
                break;
            case 3:
                projection = PostProjection.getProjection("user_post");
                break;
            case 4:
                projection = PostProjection.getProjection("tag_post");
                break;
            default:
                throw new IllegalStateException("Couldn't find URI for mListType " + listType);
        }
        
        return projection;
    }

    @Override
    public BaseCursorAdapter createAdapter() {
        
        Logger.debug(logTag, "onCreateAdapter TYPE:" + listType);
        
        // The adapter gets the base class's contentUri field rather than a fresh getContentUri
        // call.
        PostListAdapter adapter = new PostListAdapter(getActivity(), R.layout.post_list_item, contentUri);

        // The adapter serves as both the list's scroll listener and the source of onLoadMore
        // callbacks, so scrolling over a gap row can trigger onLoadMore below.
        adapter.setLoadMoreListener(this);
        getListView().setOnScrollListener(adapter);
        
        return adapter;
    }

    @Override
    public void loadData(ResultReceiver receiver) {
        Logger.debug(logTag, "loadData TYPE %d", listType);
        // Passing null for both the before and since ids asks for the plain first page of the
        // feed.
        switch (listType) {
            case 0:
                 ServiceRequests.fetchTimelinePage(context, receiver, null, null);
                 break;
            case 1:
                 ServiceRequests.fetchMentionsPage(context, receiver, null, null);
                 break;
            case 2:
                 ServiceRequests.fetchGlobalPage(context, receiver, null, null);
                 break;
            case 3:
                 ServiceRequests.fetchUserPosts(context, receiver, username, null, null);
                 break;
            case 4:
                 ServiceRequests.fetchTaggedPosts(context, receiver, hashtag, null, null);
                 break;
            default:
                 break;
        }
    }
    
    @Override
    public void loadNewerThan(final Cursor cursor, final ResultReceiver receiver) {
        Logger.debug(logTag, "loadMoreDataFromTop TYPE %d", listType);
        if (cursor != null) {
            // Column 12 of the cursor's current row becomes the since id, so only entries newer
            // than that row are requested. A null cursor sends no request, and the receiver is
            // then never called.
            final String sinceId = cursor.getString(12);
            Logger.debug(logTag, "loadMoreDataFromTop get since id : %s", sinceId);
            Logger.debug(logTag, "loadMoreDataFromTop get mPostCountBeforeLoad : %d", postCountBeforeLoad);
            switch (listType) {
                case 0:
                     ServiceRequests.fetchTimelinePage(context, receiver, null, sinceId);
                     break;
                case 1:
                     ServiceRequests.fetchMentionsPage(context, receiver, null, sinceId);
                     break;
                case 2:
                     ServiceRequests.fetchGlobalPage(context, receiver, null, sinceId);
                     break;
                case 3:
                     ServiceRequests.fetchUserPosts(context, receiver, username, null, sinceId);
                     break;
                case 4:
                     ServiceRequests.fetchTaggedPosts(context, receiver, hashtag, null, sinceId);
                     break;
                default:
                     break;
            }
        }
    }
    
    @Override
    public void loadOlderThan(final Cursor cursor, final ResultReceiver receiver) {
        Logger.debug(logTag, "loadMoreDataFromBottom TYPE %d", listType);
        if (cursor != null) {
            // Column 11 of the cursor's current row becomes the before id, so only entries older
            // than that row are requested; nothing is fetched for a null cursor.
            final String bottomId = cursor.getString(11);
            Logger.debug(logTag, "loadMoreDataFromBottom get more bottomId : %s", bottomId);
            switch (listType) {
                case 0:
                     ServiceRequests.fetchTimelinePage(context, receiver, bottomId, null);
                     break;
                case 1:
                     ServiceRequests.fetchMentionsPage(context, receiver, bottomId, null);
                     break;
                case 2:
                     ServiceRequests.fetchGlobalPage(context, receiver, bottomId, null);
                     break;
                case 3:
                     ServiceRequests.fetchUserPosts(context, receiver, username, bottomId, null);
                     break;
                case 4:
                     ServiceRequests.fetchTaggedPosts(context, receiver, hashtag, bottomId, null);
                     break;
                default:
                     break;
            }
        }
    }

    @Override
    public void onLoadFailed() {
        // getActivity can be null once the fragment is detached, so the warning is skipped then;
        // the cast is redone here instead of using host.
        final MessageView activity = (MessageView) getActivity();
        if (activity != null) {
            switch (listType) {
                case 0:
                     activity.showWarning(getString(R.string.error_stream));
                     break;
                case 1:
                     activity.showWarning(getString(R.string.error_mentions));
                     break;
                case 2:
                     activity.showWarning(getString(R.string.error_global));
                     break;
                case 3:
                     activity.showWarning(getString(R.string.error_posts));
                     break;
                case 4:
                     activity.showWarning(getString(R.string.error_tag));
                     break;
                default:
                     break;
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug(logTag, "onItemClick %d", position);
        
        // getItemAtPosition is checked before the cast because header or footer rows can return
        // null.
        if (adapter != null && listView.getItemAtPosition(position) != null) {
            final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
            // Guards against a cursor moved past its last row; columns 1 and 8 of the clicked row
            // are handed to openThread in that order.
            if (cursor.getPosition() < cursor.getCount()) {
                Logger.debug(logTag, "onItemClick goToThread at position %d", position);
                
                navigator.openThread(cursor.getString(1), cursor.getString(8));
            }
        } 
    }
    
    @Override
    public String getLabel() {
        String label;
        
        switch (listType) {
            case 0:
                label = "stream";
                break;
            case 1:
                label = "mentions";
                break;
            case 2:
                label = "global";
                break;
            case 3:
                label = "posts";
                break;
            case 4:
                label = "hashtag";
                break;
            default:
                label = "";
                break;
        }
        
        return label;
    }

    @Override
    protected int getPrependCount() {
        int count = 0;
        
        // Only types 0–2 have a stored new-item counter, and each is reset as it is read, so the
        // count is used once. For example, a stream count of 5 returns 5 and sets the counter to
        // 0, so an immediate second call returns 0. Types 3 and 4, and any call while
        // getRememberPosition is false, return 0.
        if (getRememberPosition()) {
        
            switch (listType) {
                case 0:
                    count = AppSettings.getNewStreamCount();
                    AppSettings.resetNewStreamCount();
                    break;
                case 1:
                    count = AppSettings.getNewMentionsCount();
                    AppSettings.resetNewMentionsCount();
                    break;
                case 2:
                    count = AppSettings.getNewGlobalsCount();
                    AppSettings.resetNewGlobalsCount();
                    break;
                default:
                    // nop
            }
        }
        
        return count;
    }
    
    @Override
    public void onLoadMore(int position) {
        
        Logger.debug(logTag, "onLoadMissing TYPE %d POSITION %d", listType, position);
        
        // Positions at or beyond the adapter count have no row, so no request is sent.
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
        
        // Fills the gap below the row at position. With position 4 in a 10-row adapter, the before
        // id is column 11 of row 4 and the since id is column 12 of row 5, so the request is
        // bounded on both sides.
        final String beforeId = beforeCursor.getString(11);
        
        int nextPosition = position + 1;
        
        // For the last row (position 9 of 10), there is no next row, so sinceId stays null and the
        // request is bounded only by beforeId.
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
        
        // The receiver is given the gap's position, so the result can be tied back to that row.
        final ResultReceiver receiver = new PostListLoadDataMissingReceiver(this, position);
        
        switch (listType) {
            case 0:
                 ServiceRequests.fetchTimelinePage(context, receiver, beforeId, sinceId);
                 break;
            case 1:
                 ServiceRequests.fetchMentionsPage(context, receiver, beforeId, sinceId);
                 break;
            case 2:
                 ServiceRequests.fetchGlobalPage(context, receiver, beforeId, sinceId);
                 break;
            case 3:
                 ServiceRequests.fetchUserPosts(context, receiver, username, beforeId, sinceId);
                 break;
            case 4:
                 ServiceRequests.fetchTaggedPosts(context, receiver, hashtag, beforeId, sinceId);
                 break;
            default:
                 break;
        }
    }

    /**
     * Built once per fragment and reused for every new-posts message shown through host.
     */
    private View.OnClickListener newPostsClickListener = new NewPostsClickListener(this);
    
    @Override
    void onNewItemsLoaded(int itemsCountLoaded) {
        super.onNewItemsLoaded(itemsCountLoaded);
        
        // A count of zero or less shows nothing. Exactly 1 uses the singular string; any other
        // count is formatted into num_new_posts, so 3 gives the plural text with 3 inserted.
        if (itemsCountLoaded > 0) {
            // get dynamic string for crouton type
            String newPostsMessage;

            if (itemsCountLoaded == 1) {
                newPostsMessage = getString(R.string.one_new_posts);
            } else {
                newPostsMessage = getString(R.string.num_new_posts, itemsCountLoaded);
            }
            
            host.showInfoAction(newPostsMessage, newPostsClickListener);
        }
    }
    
}
