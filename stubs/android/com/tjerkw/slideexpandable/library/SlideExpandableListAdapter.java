// Stand-in for SlideExpandableListView's SlideExpandableListAdapter (library not served by any
// registry).
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter. Each row's toggle view shows or hides the row's expandable view; one row
 * is open at a time, and opening another closes it.
 */
public class SlideExpandableListAdapter extends BaseAdapter {

    private final ListAdapter wrapped;
    private final int toggleButtonId;
    private final int expandableViewId;
    private int openPosition = -1;
    private View openView;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        this.wrapped = wrapped;
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = wrapped.getView(position, convertView, parent);
        if (row == null) {
            return null;
        }
        final View toggle = row.findViewById(toggleButtonId);
        final View expandable = row.findViewById(expandableViewId);
        if (toggle == null || expandable == null) {
            return row;
        }
        boolean open = position == openPosition;
        // Rows open and close at once with no slide animation, whereas SlideExpandableListAdapter
        // animates the expandable view's height.
        expandable.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) {
            openView = expandable;
        }
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openPosition == position) {
                    expandable.setVisibility(View.GONE);
                    openPosition = -1;
                    openView = null;
                } else {
                    if (openView != null) {
                        openView.setVisibility(View.GONE);
                    }
                    expandable.setVisibility(View.VISIBLE);
                    openPosition = position;
                    openView = expandable;
                }
            }
        });
        return row;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }
}
