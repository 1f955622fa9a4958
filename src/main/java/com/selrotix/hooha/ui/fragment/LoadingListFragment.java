/*
 * Shows a cursor-backed list whose rows come from a content URI through a CursorLoader, while
 * subclasses supply the URI, projection, adapter and the fetches (loadData, loadNewerThan,
 * loadOlderThan) that report back through the ResultReceivers below. A finished fetch records its
 * LoadDirection in onApiRequestFinished and calls notifyChange on the content URI. When the loader
 * next delivers, handleLoadFinished swaps the cursor, switches between the loading, list and empty
 * views, stops the refresh indicator and restores the scroll position. The first delivery also
 * starts one automatic fetch, gated by refreshRequested. Tab broadcasts naming this fragment's
 * label reset the adapter's scrolling state or scroll to the top. When rememberPosition is set,
 * the scroll position is kept in default SharedPreferences, keyed by the label.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.adapter.BaseCursorAdapter;
import com.selrotix.lib.util.Logger;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class LoadingListFragment extends ListFragment implements LoaderCallbacks<Cursor>, TitleProvider {

    /**
     * Acts only when the broadcast's tab extra equals getLabel(); it then clears the adapter's
     * scrolling flag and redraws the rows, and skips the work while the adapter is still null.
     */
    private final BroadcastReceiver tabChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getStringExtra("com.selrotix.jive.extra.TAB_SELECTED");
            if (tag != null && tag.equals(getLabel()) && adapter != null) {
                Logger.debug(LoadingListFragment.this.tag, "mTabChangedReceiver tag %s", tag);
                adapter.setScrolling(false);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Scrolls to the top only when the selected tab's extra equals this fragment's label;
     * broadcasts for other tabs are ignored.
     */
    private final BroadcastReceiver tabSelectedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getStringExtra("com.selrotix.jive.extra.TAB_SELECTED");
            if (tag != null && tag.equals(getLabel())) {
                scrollToTop();
            }
        }
    };

    /**
     * Copied into the empty-results text view once, in onActivityCreated, so it must be set before
     * that; later calls do not update the view.
     */
    private String emptyText;

    /**
     * When true, the first non-empty load starts the endless adapter's appending, and so does each
     * pull-to-refresh over existing rows.
     */
    private boolean appending;

    /**
     * Only has an effect together with useEndlessAdapter: the rows are then wrapped in a
     * SlideExpandableListAdapter before the endless wrapper.
     */
    private boolean expandableToggle;

    /**
     * Gates capturing, saving, loading and restoring the scroll position; while false, those four
     * methods do nothing.
     */
    private boolean rememberPosition;

    /**
     * Pixel offset of the first visible row from the list top, passed to setSelectionFromTop
     * together with savedIndex.
     */
    private int savedTop;

    /**
     * Adapter position of the first visible row; restoreListPosition adds to it in place.
     */
    private int savedIndex;

    boolean useEndlessAdapter;

    private boolean pullToRefreshEnabled;

    /**
     * The subclass's own cursor adapter, which may be wrapped before it reaches the list, so the
     * handlers use this field rather than getListAdapter().
     */
    BaseCursorAdapter adapter;

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
        handleLoadFinished(loader, cursor);
    }

    final String tag = Logger.makeTag("LoadingListFragment");

    /**
     * Row count recorded at the start of each handlePullToRefresh, before new rows arrive.
     */
    int postCountBeforeLoad;

    Context context;

    ListView listView;

    View loadingView;
    View emptyView;

    Uri contentUri;
    String[] projection;

    PullToRefreshLayout pullToRefreshLayout;

    /**
     * Stays false until the first non-empty cursor reveals the list; onActivityCreated resets it,
     * so a recreated view starts on the loading screen.
     */
    boolean loaded;

    /**
     * Flips to true on the first delivery so the automatic fetch happens once; onActivityCreated
     * does not reset it, so with the retained instance a recreated view does not fetch again. It
     * also holds back the empty view until that fetch has been requested.
     */
    boolean refreshRequested;

    /**
     * Direction of the fetch behind the next reload; handleLoadFinished reads it to choose between
     * position capture, prepend counting and stopping the refresh indicator.
     */
    LoadDirection lastDirection;

    LoadingListEndlessAdapter endlessAdapter;

    private int listPadding;

    /**
     * Created with no Looper argument, so it binds to the thread that builds the fragment, and the
     * three ResultReceivers deliver their results on that thread.
     */
    final Handler handler = new Handler();

    /**
     * Hook called after every non-empty load with the direction that caused it; the default does
     * nothing.
     */
    public void onLoadDirectionChanged(LoadDirection direction) {

    }

    public void setEmptyText(String text) {
        this.emptyText = text;
    }

    public void setExpandableToggle(boolean toggle) {
        this.expandableToggle = toggle;
    }

    public void setUseEndlessAdapter(boolean useEndless) {
        this.useEndlessAdapter = useEndless;
    }

    public void setRememberPosition(boolean remember) {
        this.rememberPosition = remember;
    }

    public boolean getRememberPosition() {
        return rememberPosition;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        this.pullToRefreshEnabled = enabled;
    }

    public void setAppending(boolean isAppending) {
        this.appending = isAppending;
    }

    /**
     * onCreate resets useEndlessAdapter, pullToRefreshEnabled, rememberPosition and appending.
     * Setters for these only take effect when called after super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across activity recreation, which is why load state
        // such as refreshRequested survives.
        setRetainInstance(true);
        lastDirection = LoadDirection.NONE;

        useEndlessAdapter = true;
        pullToRefreshEnabled = true;

        rememberPosition = false;
        postCountBeforeLoad = 0;
        appending = false;

        // The application context is kept for SharedPreferences and the content resolver so these
        // fields do not hold the activity.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the layout must provide loading_view, empty_results, empty_txt,
        // ptr_layout and the list view that getListView() looks up.
        return inflater.inflate(R.layout.list_fragment_pull_to_refresh, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = getListView();
        loadingView = getView().findViewById(R.id.loading_view);
        emptyView = getView().findViewById(R.id.empty_results);

        TextView emptyTxtView = (TextView) getView().findViewById(R.id.empty_txt);
        emptyTxtView.setText(emptyText);

        pullToRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.ptr_layout);
        // Read only here; changing pullToRefreshEnabled later does not undo this setup, but the
        // refresh helpers below check the flag on every call.
        if (pullToRefreshEnabled) {
            ActionBarPullToRefresh.from(getActivity()) //
                    .allChildrenArePullable().listener(new OnRefreshListener() {

                        @Override
                        public void onRefreshStarted(View view) {
                            Logger.debug(tag, "onRefreshStarted");
                            handlePullToRefresh();

                        }
                    }).setup(pullToRefreshLayout);
        }

        listView.setFooterDividersEnabled(true);
        listView.setHeaderDividersEnabled(true);

        listPadding = getResources().getDimensionPixelSize(R.dimen.list_view_top_bottom_padding);
        Logger.debug(tag, "List padding %d", listPadding);

        // Starts behind the loading view; handleLoadFinished reveals the list when the first rows
        // arrive.
        loaded = false;
        showLoadingView();

        contentUri = getContentUri();
        projection = getProjection();
        // contentUri and projection must be assigned first, because onCreateLoader reads them; id
        // 0 reconnects to the same loader after recreation.
        getLoaderManager().initLoader(0, null, this);

        adapter = createAdapter();
        // Three arrangements: expandable plus endless, endless only, or the plain adapter when
        // useEndlessAdapter is false.
        if (expandableToggle && useEndlessAdapter) {
            SlideExpandableListAdapter contentWrapper = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
            endlessAdapter = new LoadingListEndlessAdapter(this, getActivity(), contentWrapper);
            endlessAdapter.setRunInBackground(false);
            setListAdapter(endlessAdapter);
        } else if (useEndlessAdapter) {
            endlessAdapter = new LoadingListEndlessAdapter(this, getActivity(), adapter);
            setListAdapter(endlessAdapter);
        } else {
            setListAdapter(adapter);
        }

        Logger.debug(tag, "onActivityCreated");
    }

    public abstract void loadNewerThan(Cursor cursor, ResultReceiver receiver);

    public abstract void loadData(ResultReceiver receiver);

    public abstract String[] getProjection();

    public abstract Uri getContentUri();

    public abstract void loadOlderThan(Cursor cursor, ResultReceiver receiver);

    public abstract BaseCursorAdapter createAdapter();

    @Override
    public void onResume() {
        super.onResume();

        // Receivers are registered only while the fragment is resumed and are unregistered in
        // onPause, so tab broadcasts are ignored while it is paused.
        IntentFilter tabSelectedFilter = new IntentFilter("com.selrotix.jive.action.TAB_SELECTED");
        getActivity().registerReceiver(tabSelectedReceiver, tabSelectedFilter);

        IntentFilter tabChangedFilter = new IntentFilter("com.selrotix.jive.action.TAB_CHANGED");
        getActivity().registerReceiver(tabChangedReceiver, tabChangedFilter);

        // Only reads the saved index and offset into fields; the list is moved later, by
        // restoreListPosition during handleLoadFinished.
        loadListPosition();
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(tabSelectedReceiver);
        getActivity().unregisterReceiver(tabChangedReceiver);

        // The next delivery after returning is handled as a TOP load: the current position is
        // captured and then restored, shifted by getPrependCount().
        lastDirection = LoadDirection.TOP;
        saveListPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Clears any Crouton messages still queued for this activity.
            de.keyboardsurfer.android.widget.crouton.Crouton.clearCroutonsForActivity(activity);
        }
    }

    /**
     * Example: the first visible position is 12 and its view's top is -40, giving savedIndex 12
     * and savedTop -40; with no child views the offset falls back to 0.
     */
    protected void captureListPosition() {
        if (rememberPosition) {
            Logger.debug(tag, "setListPosition");
            if (listView != null) {
                savedIndex = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(0);
                savedTop = view == null ? 0 : view.getTop();
                Logger.debug(tag, "setListPosition index %d top %d", savedIndex, savedTop);
            }
        }
    }

    /**
     * Keys are the label plus "_INDEX" and "_TOP"; an empty label skips the save. The local tag
     * hides the logging field, so this.tag is used for the log call.
     */
    protected void saveListPosition() {
        if (rememberPosition) {
            Logger.debug(tag, "saveListPosition");
            captureListPosition();
            String tag = getLabel();
            if (!TextUtils.isEmpty(tag)) {
                Logger.debug(this.tag, "saveListPosition index %d top %d", savedIndex, savedTop);
                // Save the position of the list
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(tag + "_INDEX", savedIndex);
                editor.putInt(tag + "_TOP", savedTop);
                // apply() writes asynchronously and exists from Gingerbread on; older platforms
                // fall back to the blocking commit().
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                    editor.apply();
                } else {
                    editor.commit();
                }
            }
        }
    }

    /**
     * Adds the count of rows inserted above to savedIndex so the same row stays in view:
     * savedIndex 5 with 3 new rows becomes 8. The sum is stored, so a second call with the same
     * count shifts it again.
     */
    protected void restoreListPosition(int newItemCount) {
        if (rememberPosition && listView != null) {
            if (newItemCount > 0) {
                Logger.debug(tag, "restoreListPosition numOfNewItems %d OLD Index %d", newItemCount, savedIndex);
                savedIndex += newItemCount;
            }
            Logger.debug(tag, "restoreListPosition setSelectionFromTop NEW index %d top %d", savedIndex, savedTop);
            listView.setSelectionFromTop(savedIndex, savedTop);
        }
    }

    /**
     * Missing keys fall back to 0 and 0, the top of the list.
     */
    protected void loadListPosition() {
        if (rememberPosition) {
            Logger.debug(tag, "loadListPosition");
            String tag = getLabel();
            if (!TextUtils.isEmpty(tag)) {
                Logger.debug(this.tag, "loadListPosition tag=%s", tag);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                savedIndex = sharedPreferences.getInt(tag + "_INDEX", 0);
                savedTop = sharedPreferences.getInt(tag + "_TOP", 0);
            }
        }
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.debug(tag, "onCreateLoader URI %s", contentUri);
        // No selection, arguments or sort order are passed, so the provider decides which rows
        // come back and in what order.
        return new CursorLoader(getActivity(), contentUri, projection, null, null, null);
    }

    /**
     * Subclasses return how many rows the latest load added at the top; the default of 0 means no
     * shift and no onNewItemsLoaded call.
     */
    protected int getPrependCount() {
        return 0;
    }

    /**
     * Example for a TOP load with getPrependCount() returning 3 while position 5 is visible:
     * position 5 is captured, the cursor is swapped, and restoreListPosition(3) moves the list to
     * position 8.
     */
    public void handleLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logger.debug(tag, "onLoadFinished mLastDirection " + lastDirection);
        int prependCount = 0;
        if (lastDirection == LoadDirection.TOP) {
            captureListPosition();
        }

        // BOTTOM loads are left out, so they neither count prepended rows nor stop the refresh
        // indicator.
        if (lastDirection == LoadDirection.TOP || lastDirection == LoadDirection.MIDDLE
                || lastDirection == LoadDirection.NONE) {
            prependCount = getPrependCount();
            stopRefreshing();
        }

        // The cursor is swapped before any view changes so the list already holds the new rows
        // when it is shown.
        if (adapter != null) {
            adapter.swapCursor(cursor);
        }

        if (cursor != null) {
            Logger.debug(tag, "onLoadFinished mLoaded %b - result count %d", loaded, cursor.getCount());

            // The list view is revealed only once, on the first non-empty cursor; an empty cursor
            // before that keeps the loading view up.
            if (!loaded && cursor.getCount() > 0) {
                Logger.debug(tag, "onLoadFinished loaded");
                showListView();
                // A TOP load shifts the index by the prepended rows once, below.
                restoreListPosition(lastDirection == LoadDirection.TOP ? 0 : prependCount);
                loaded = true;
                if (appending) {
                    Logger.info(tag, "onLoadFinished Start Appending");
                    startAppending();
                }
            } else if (refreshRequested && cursor.getCount() == 0) {
                showEmptyView();
                Logger.debug(tag, "onLoadFinished empty");
            }
        }

        Logger.warn(tag, "onLoadFinished mRefreshRequested %b", refreshRequested);
        // Runs only on the first delivery: the indicator is shown and handlePullToRefresh fetches
        // either newer rows or the initial data, depending on whether any rows are cached.
        if (!refreshRequested) {
            // this would only be on start load
            refreshRequested = true;
            startRefreshing();
            handlePullToRefresh();
        }

        // For TOP and MIDDLE loads with rows, appending is started here when the appending flag is
        // false; when it is true, it was already started on the first load.
        if (cursor != null && cursor.getCount() > 0) {
            if (lastDirection == LoadDirection.TOP || lastDirection == LoadDirection.MIDDLE) {
                if (!appending) {
                    Logger.debug(tag, "onLoadFinished restart appending");
                    startAppending();
                    adapter.notifyDataSetChanged();
                }
            }

            if (lastDirection == LoadDirection.TOP) {
                restoreListPosition(prependCount);
            }

            onLoadDirectionChanged(lastDirection);
        }

        // Called only when the top load added rows, and after the position has been restored.
        if (prependCount > 0) {
            onNewItemsLoaded(prependCount);
        }
    }

    /**
     * Hook given the number of rows added at the top; the default does nothing.
     */
    void onNewItemsLoaded(int numOfItems) {

    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        Logger.debug(tag, "onLoaderReset");
        if (adapter != null) {
            // Releases the adapter's cursor when the loader resets, so no row view keeps reading
            // it.
            adapter.swapCursor(null);
        }
    }

    /**
     * Code 3 (logged as finished) triggers a MIDDLE reload; code 2 (logged as an error) stops the
     * indicator on the next frame and calls onLoadFailed; any other code is ignored.
     */
    ResultReceiver loadDataReceiver = new ResultReceiver(handler) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 3) {
                Logger.debug(tag, "mLoadDataReceiver STATUS_FINISHED");
                onApiRequestFinished(LoadDirection.MIDDLE);
            } else if (resultCode == 2) {
                Logger.error(tag, "mLoadDataReceiver STATUS_ERROR");
                stopRefreshingDelayed();
                onLoadFailed();
            }
        }
    };

    public abstract void onLoadFailed();

    public void onApiRequestFinished(LoadDirection loadDirection) {
        // The direction is stored before notifyChange so that the reload it causes reads the
        // matching value in handleLoadFinished.
        this.lastDirection = loadDirection;
        Logger.debug(tag, "onApiRequestFinished URI %s %s", contentUri, lastDirection);
        context.getContentResolver().notifyChange(contentUri, null);
    }

    /**
     * Completes the refresh on the next animation frame instead of immediately, and only if the
     * indicator is still showing.
     */
    void stopRefreshingDelayed() {
        if (pullToRefreshEnabled && pullToRefreshLayout.isRefreshing()) {
            android.support.v4.view.ViewCompat.postOnAnimation(pullToRefreshLayout, new Runnable() {

                @Override
                public void run() {
                    pullToRefreshLayout.setRefreshComplete();
                }
            });
        }
    }

    /**
     * Every pull-to-refresh helper checks pullToRefreshEnabled first, so a fragment with the
     * feature off leaves the layout untouched.
     */
    void startRefreshing() {
        if (pullToRefreshEnabled && !pullToRefreshLayout.isRefreshing()) {
            pullToRefreshLayout.setRefreshing(true);
        }
    }

    void stopRefreshing() {
        if (pullToRefreshEnabled && pullToRefreshLayout.isRefreshing()) {
            pullToRefreshLayout.setRefreshComplete();
        }
    }

    void enablePullToRefresh() {
        if (pullToRefreshEnabled) {
            pullToRefreshLayout.setEnabled(true);
        }
    }

    void disablePullToRefresh() {
        if (pullToRefreshEnabled) {
            pullToRefreshLayout.setEnabled(false);
        }
    }

    /**
     * The three show methods depend on the views found in onActivityCreated and show exactly one
     * of them.
     */
    void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    void showListView() {
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Also stops appending and the refresh indicator, so no further load is started from the empty
     * state.
     */
    void showEmptyView() {
        stopAppending();
        stopRefreshing();
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Skips the restart while the endless adapter already reports that it is appending.
     */
    void startAppending() {
        if (useEndlessAdapter && endlessAdapter != null && !endlessAdapter.isAppending()) {
            endlessAdapter.restartAppending();
        }
    }

    void stopAppending() {
        if (useEndlessAdapter && endlessAdapter != null) {
            endlessAdapter.stopAppending();
        }
    }

    /**
     * Needs the adapter: with cached rows it fetches only rows newer than the first one, and with
     * none it falls back to the full initial load.
     */
    void handlePullToRefresh() {
        if (adapter != null) {
            postCountBeforeLoad = adapter.getCount();
            Logger.debug(tag, "handlePullToRefresh mPostCountBeforeLoad %d", postCountBeforeLoad);
            if (adapter.getCount() > 0) {
                if (appending)
                    startAppending();
                loadFromTop();
            } else {
                loadInitialData();
            }
        }
    }

    void loadInitialData() {
        loadData(loadDataReceiver);
    }

    void loadFromTop() {
        // The first adapter item, cast to Cursor, serves as the newest-row reference for
        // loadNewerThan.
        Cursor cursor = (Cursor) adapter.getItem(0);
        loadNewerThan(cursor, loadDataFromTopReceiver);
    }

    void loadFromBottom() {
        // Needs at least one row, since the last position is the count minus 1.
        Cursor cursor = (Cursor) adapter.getItem(adapter.getCount() - 1);
        loadOlderThan(cursor, loadDataFromBottomReceiver);
    }

    ResultReceiver loadDataFromTopReceiver = new ResultReceiver(handler) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 3) {
                Logger.debug(tag, "mLoadDataFromTopReceiver STATUS_FINISHED");
                onApiRequestFinished(LoadDirection.TOP);

            } else if (resultCode == 2) {
                Logger.error(tag, "mLoadDataFromTopReceiver STATUS_ERROR");
                stopRefreshingDelayed();
                onLoadFailed();
            }
        }
    };

    /**
     * A missing HAS_MORE extra counts as false and stops appending. On an error only appending
     * stops, because bottom loads never start the refresh indicator.
     */
    ResultReceiver loadDataFromBottomReceiver = new ResultReceiver(handler) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 3) {
                Logger.debug(tag, "mLoadDataFromBottomReceiver STATUS_FINISHED");

                if (useEndlessAdapter && endlessAdapter != null) {
                    boolean hasMore = resultData.getBoolean("com.selrotix.jive.extra.HAS_MORE", false);
                    if (!hasMore) {
                        Logger.info(tag, "mLoadDataFromBottomReceiver Stop Appending");
                        // No more
                        endlessAdapter.stopAppending();
                    } else {
                        Logger.info(tag, "mLoadDataFromBottomReceiver More!");
                        // auto more
                        endlessAdapter.restartAppending();
                    }
                }

                onApiRequestFinished(LoadDirection.BOTTOM);
            } else if (resultCode == 2) {
                Logger.error(tag, "mLoadDataFromBottomReceiver STATUS_ERROR");
                stopAppending();
                onLoadFailed();
            }
        }
    };

    /**
     * Posted with a 50 ms delay; exceptions thrown inside the runnable are logged and not
     * rethrown.
     */
    public void scrollToTop() {
        Logger.debug(tag, "scrollToTop");
        if (getListView() != null) {
            Logger.debug(tag, "scrollToTop to position");

            getListView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (adapter != null) {
                            adapter.setScrolling(false);
                        }

                        if (getListView() != null) {
                            getListView().setSelection(0);
                        }

                    } catch (Exception e) {
                        Logger.debug(tag, "scrollToTop error", e);
                    }
                }
            }, 50);
        }
    }

    /**
     * Selects the last position the list reports, which counts any header or footer rows its
     * adapter adds.
     */
    public void scrollToBottom() {
        Logger.debug(tag, "scrollToBottom");
        if (getListView() != null) {
            Logger.debug(tag, "scrollToBottom to position");

            getListView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (adapter != null) {
                            adapter.setScrolling(false);
                        }

                        if (getListView() != null) {
                            getListView().setSelection(getListView().getCount() - 1);
                        }

                    } catch (Exception e) {
                        Logger.debug(tag, "scrollToTop error", e);
                    }
                }
            }, 50);
        }
    }

    /**
     * NONE before any fetch, MIDDLE after loadData, TOP after a newer-rows fetch or a pause,
     * BOTTOM after an older-rows fetch.
     */
    public enum LoadDirection {
        NONE, MIDDLE, TOP, BOTTOM
    }
}
