/*
 * Shows the posts of one thread, using the post and thread ids from the host activity's intent and
 * reading rows from the thread content URI. The first load runs InsertThreadPostTask, which builds
 * the thread from a stored post or asks the service for it. Paging calls fetchPostThread with the
 * beforeId or sinceId read from the edge row's cursor. After loads the fragment jumps to the
 * selected post, turns off pull-to-refresh once the top row is the thread root, and keeps a
 * load-more footer whose button expands the endless adapter.
 */
package com.selrotix.hooha.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selrotix.hooha.R;
import com.selrotix.hooha.data.PostUris;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.hooha.ui.MessageView;
import com.selrotix.hooha.ui.adapter.BaseCursorAdapter;
import com.selrotix.hooha.ui.adapter.PostProjection;
import com.selrotix.hooha.ui.adapter.ThreadListAdapter;
import com.selrotix.lib.util.AsyncTaskCompat;
import com.selrotix.lib.util.Logger;

public class ThreadListFragment extends LoadingListFragment implements View.OnClickListener {


    // LOG TAG
    static final String TAG = Logger.makeTag("ThreadListFragment");

    private static final String EXTRA_POST_ID = "com.selrotix.jive.extra.POST_ID";
    private static final String EXTRA_THREAD_ID = "com.selrotix.jive.extra.THREAD_ID";

    boolean scrollToPostPending = false;

    /**
     * Package-private because InsertThreadPostTask reads both ids; getStringExtra gives null for
     * either when its extra is absent.
     */
    String postId;
    String threadId;

    private View footerView;
    /**
     * Lets onLoadDirectionChanged remove the earlier footer before adding it again, so the list
     * does not hold it twice.
     */
    private boolean footerAdded;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Activity activity = getActivity();
        Intent intent = activity.getIntent();

        postId = intent.getStringExtra(EXTRA_POST_ID);
        threadId = intent.getStringExtra(EXTRA_THREAD_ID);

        setEmptyText(getString(R.string.no_posts_in_thread));
        setExpandableToggle(true);
        setAppending(false);
        setRememberPosition(true);

        Logger.debug(TAG, "onCreated post %s thread %s");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent and not attached here; it joins the list only after a bottom
        // load in onLoadDirectionChanged.
        footerView = inflater.inflate(R.layout.load_more_button, null);
        footerView.findViewById(R.id.btn_load_more).setOnClickListener(this);
        return view;
    }


    @Override
    public Uri getContentUri() {
       // The URI depends only on threadId, so every post of the thread reads from the same rows
       // whatever postId was opened.
       return PostUris.getThreadUri(threadId);
    }

    @Override
    public String[] getProjection() {
        return PostProjection.getProjection("thread");
    }

    @Override
    public BaseCursorAdapter createAdapter() {

        Logger.debug(TAG, "onCreateAdapter %s", contentUri.toString());

        ThreadListAdapter adapter = new ThreadListAdapter(getActivity(), postId, contentUri);
        // The adapter also serves as the list's scroll listener.
        getListView().setOnScrollListener(adapter);
        return adapter;
    }

    @Override
    public void loadData(ResultReceiver receiver) {

        Logger.debug(TAG, "loadData");
        // The receiver is used only when the post is not stored yet and the task has to fetch it.
        AsyncTaskCompat.executeAsync(new InsertThreadPostTask(this, receiver), new Void[0]);
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_load_more:
                if (getListView() != null){
                    getListView().removeFooterView(footerView);
                    // The footer is dropped before expanding, so the button cannot be pressed
                    // again for the same page.
                    endlessAdapter.expand();
                }
                break;
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The three scroll items are handled here and report true; any other item goes to the
        // superclass.
        if (item.getItemId() == R.id.menu_scroll_top) {
            scrollToTop();
            handled = true;
        } else if (item.getItemId() == R.id.menu_scroll_post) {
            scrollToPost();
            handled = true;
        } else if (item.getItemId() == R.id.menu_scroll_bottom) {
            scrollToBottom();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Scrolls to the last item after a short delay
     */
    @Override
    public void scrollToBottom() {

        Logger.debug(TAG, "scrollToBottom");
        if (getListView() != null) {

            Logger.debug(TAG, "scrollToBottom to position");

            // The selection runs on the UI thread 50 ms later; an exception inside is logged, not
            // thrown.
            getListView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (adapter != null) {
                            // Clearing the adapter's scrolling flag comes before the jump to the
                            // end.
                            adapter.setScrolling(false);
                        }

                        if (getListView() != null) {
                            // Passes the item count, one past the last index, to reach the end of
                            // the list.
                            getListView().setSelection(getListView().getCount());
                        }

                    } catch (Exception e) {
                        Logger.error(TAG, "scrollToBottom error", e);
                    }
                }
            }, 50);
        }
    }

    /**
     * Loads the posts above the top one, unless the top is already the root of the thread
     */
    @Override
    public void loadNewerThan(Cursor cursor, ResultReceiver receiver) {

        Logger.debug(TAG, "loadMoreDataFromTop");

        // With a null cursor nothing happens: no request is sent and the refresh state is not
        // reset.
        if (cursor != null) {

            String beforeId = cursor.getString(11);
            String rootId = cursor.getString(8);

            // Column 11 is compared with column 8: if the top row's beforeId equals the root id,
            // the thread root is loaded, so refreshing stops and the footer is handled instead of
            // sending a request.
            if (beforeId.equals(rootId)) {
                Logger.debug(TAG, "loadMoreDataFromTop the top is the root of the thread : %s", beforeId);
                resetRefreshState();
                removeLoadMoreFooter();
            } else {
                Logger.debug(TAG, "loadMoreDataFromTop get beforeId id : %s", beforeId);
                // Upward paging sends beforeId and leaves sinceId null; loadOlderThan does the
                // opposite.
                ServiceRequests.fetchPostThread(context, receiver, postId, threadId, beforeId, null, 0);
            }
        }
    }

    @Override
    public void loadOlderThan(Cursor cursor, ResultReceiver receiver) {

        Logger.debug(TAG, "loadMoreDataFromBottom");

        if (cursor != null) {
            // Downward paging has no root check; every non-null cursor sends a request.
            String sinceId = cursor.getString(12);

            Logger.debug(TAG, "loadMoreDataFromBottom get more sinceId : %s", sinceId);
            ServiceRequests.fetchPostThread(context, receiver, postId, threadId, null, sinceId, 0);
        }
    }

    /**
     * When data has been updated - check for the thread root and re-add the load more footer
     */
    @Override
    public void onLoadDirectionChanged(LoadDirection currentDirection) {

        Logger.debug(TAG, "Thread onDataUpdated : " + currentDirection.toString());

        // Both directions check the first row, because the root can only appear at the top of the
        // list.
        if (currentDirection == LoadDirection.TOP || currentDirection == LoadDirection.BOTTOM) {

            //Just for threads - disable the pull to refresh when the root of the thread has been reached
            if (adapter != null && adapter.getCount() > 0) {
                Cursor cursor = (Cursor) adapter.getItem(0);
                String beforeId = cursor.getString(11);
                String rootId = cursor.getString(8);

                if (beforeId.equals(rootId)) {
                    Logger.debug(TAG, "onDataUpdated the top is the root of the thread");
                    disablePullToRefresh();
                }
            }
        }

        // Only bottom loads re-add the footer, which keeps it after the newest appended rows.
        if (currentDirection == LoadDirection.BOTTOM && getListView() != null) {

            if (footerAdded)
                getListView().removeFooterView(footerView);

            footerAdded = true;
            getListView().addFooterView(footerView);
        }
    }

    /**
     * Takes the footer off the list if it was added, then expands the adapter. Nothing happens
     * while endlessAdapter is null.
     */
    private void removeLoadMoreFooter() {
        if (endlessAdapter != null) {
            if (footerAdded)
                getListView().removeFooterView(footerView);
            endlessAdapter.expand();
        }
    }

    @Override
    public void handleLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.handleLoadFinished(loader, data);

        // Middle, none and top loads jump to the selected post; bottom loads do not, so appended
        // rows do not move the view.
        if (lastDirection == LoadDirection.MIDDLE ||
                lastDirection == LoadDirection.NONE || lastDirection == LoadDirection.TOP) {
            scrollToPostPending = true;
            scrollToPost();
        }
    }

    @Override
    public void onLoadFailed() {
        // if there's an error message, display it
        MessageView messageView = (MessageView) getActivity();
        if (messageView != null) {
            messageView.showWarning(getString(R.string.error_thread));
        }
    }

    private void resetRefreshState() {

        // If stopRefreshing throws, disablePullToRefresh is skipped and only the log records it.
        try {
            stopRefreshing();
            disablePullToRefresh();
        } catch (Exception ex) {
            Logger.error(TAG, "disablePullToRefresh error", ex);
        }
    }

    /**
     * Position the view on the current post
     */
    private void scrollToPost() {
        try {

            ThreadListAdapter threadAdapter = (ThreadListAdapter) adapter;

            // A missing list view or a different adapter type ends in the logged exception.
            getListView().setSelection(threadAdapter.getSelectedPosition());

            Logger.debug(TAG, "setPosition POSITION %d", threadAdapter.getSelectedPosition());

        } catch (Exception ex) {
            Logger.error(TAG, "setPosition error", ex);
        }
    }
}
