/*
 * Decorates a ListAdapter with one extra trailing row while keepOnAppending is true, delegating
 * every other position to it. Binding that row starts at most one load per restartAppending, gated
 * by cacheRequested, and the load's boolean result decides whether appending continues. The
 * wrapped adapter's change events are forwarded, so rows it gains redraw this list, and that
 * redraw binds the pending row again, which is how the next load starts.
 */
package com.selrotix.hooha.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.selrotix.lib.util.AsyncTaskCompat;
import com.selrotix.lib.util.Logger;

/**
 * Wraps a ListAdapter and, while appending, adds a pending row at the end. The first time the
 * pending row is shown, cacheInBackground runs (on a background thread unless
 * setRunInBackground(false)) and then onCacheComplete on the main thread. It runs again only
 * after restartAppending; a false result from cacheInBackground stops appending.
 */
public abstract class BaseEndlessAdapter extends BaseAdapter {

    private static final String TAG = Logger.makeTag("BaseEndlessAdapter");

    private final ListAdapter wrapped;
    private final LayoutInflater inflater;
    private final int pendingRes;
    /**
     * Main-looper handler, so the foreground load runs on the main thread but after getView
     * returns rather than inside it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Inflated once and reused for every bind of the pending row.
     */
    private View pendingView;
    private boolean keepOnAppending;
    /**
     * Set when a bind starts a load and cleared only by restartAppending, so binding the pending
     * row several times starts one load.
     */
    private boolean cacheRequested;
    private boolean runInBackground = true;

    public BaseEndlessAdapter(Context context, ListAdapter wrapped, int pendingRes, boolean keepOnAppending) {
        this.wrapped = wrapped;
        this.inflater = LayoutInflater.from(context);
        this.pendingRes = pendingRes;
        this.keepOnAppending = keepOnAppending;
        // Forwarding keeps this adapter's observers in step; without it the list would not redraw
        // when the wrapped data changes.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Loads the next rows. Returns whether more may follow.
     */
    protected abstract boolean cacheInBackground() throws Exception;

    /**
     * Runs on the main thread after cacheInBackground.
     */
    protected abstract void onCacheComplete();

    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
    }

    public boolean isAppending() {
        return keepOnAppending;
    }

    public void startAppending() {
        restartAppending();
    }

    /**
     * Shows the pending row again and allows the next load. When the row is already shown, the
     * next load waits until the row is bound again (for example after the new rows arrive).
     */
    public void restartAppending() {
        cacheRequested = false;
        // Only a change in row count needs a notify; if the row is already shown nothing redraws,
        // so the reset waits for the next bind.
        if (!keepOnAppending) {
            keepOnAppending = true;
            notifyDataSetChanged();
        }
    }

    public void stopAppending() {
        keepOnAppending = false;
        notifyDataSetChanged();
    }

    /**
     * Drops the pending row, so an empty wrapped list leaves the list empty and its empty view
     * shows.
     */
    public void showEmpty() {
        stopAppending();
    }

    /**
     * Asks for more rows below the current ones, as when a "load more" button is tapped.
     */
    public void expand() {
        restartAppending();
    }

    /**
     * The pending row sits exactly one past the wrapped data. Example: 20 wrapped rows while
     * appending give getCount 21 with position 20 pending; when not appending no position is
     * pending.
     */
    private boolean isPendingPosition(int position) {
        return keepOnAppending && position == wrapped.getCount();
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPendingPosition(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingPosition(position) ? -1 : wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE keeps the pending view out of recycling, so it never reaches the
        // wrapped adapter as a convertView and the type count needs no extra slot.
        return isPendingPosition(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingPosition(position) && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPendingPosition(position)) {
            // convertView can be passed through untouched because the pending view is never
            // recycled into it.
            return wrapped.getView(position, convertView, parent);
        }
        if (pendingView == null) {
            pendingView = inflater.inflate(pendingRes, parent, false);
        }
        if (!cacheRequested) {
            // Set before the load starts so binds during the load do not start a second one.
            cacheRequested = true;
            if (runInBackground) {
                AsyncTaskCompat.executeAsync(new CacheTask(), new Void[0]);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Load and completion run in one main-thread message.
                        onCacheFinished(runCache());
                    }
                });
            }
        }
        return pendingView;
    }

    /**
     * Any exception counts as no more rows, so a failed load ends appending instead of retrying on
     * the next bind.
     */
    private boolean runCache() {
        try {
            return cacheInBackground();
        } catch (Exception e) {
            Logger.error(TAG, "cacheInBackground error", e);
            return false;
        }
    }

    private void onCacheFinished(boolean more) {
        // onCacheComplete runs before stopAppending, so the subclass publishes its rows while the
        // pending row is still counted; stopAppending then drops it and notifies.
        onCacheComplete();
        if (!more) {
            stopAppending();
        }
    }

    /**
     * doInBackground runs off the main thread and onPostExecute back on it; more is never null
     * because runCache returns a primitive.
     */
    private class CacheTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return runCache();
        }

        @Override
        protected void onPostExecute(Boolean more) {
            onCacheFinished(more);
        }
    }
}
