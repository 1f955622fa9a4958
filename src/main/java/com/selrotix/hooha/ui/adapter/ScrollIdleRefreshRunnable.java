/*
 * Rebinds the adapter's rows with one notifyDataSetChanged, so images skipped while scrolling are
 * loaded.
 */
package com.selrotix.hooha.ui.adapter;

class ScrollIdleRefreshRunnable implements Runnable {
    final BaseCursorAdapter adapter;

    ScrollIdleRefreshRunnable(BaseCursorAdapter baseCursorAdapter) {
        this.adapter = baseCursorAdapter;
    }

    /**
     * Posted when scrolling stops, so rows are rebound after the scrolling flag is false.
     */
    public void run() {
        this.adapter.notifyDataSetChanged();
    }
}
