package com.selrotix.hooha.ui.adapter;

class BaseCursorAdapter$1 implements Runnable {
    final BaseCursorAdapter adapter;

    BaseCursorAdapter$1(BaseCursorAdapter baseCursorAdapter) {
        this.adapter = baseCursorAdapter;
    }

    /**
     * Posted when scrolling stops, so rows are rebound after the scrolling flag is false.
     */
    public void run() {
        this.adapter.notifyDataSetChanged();
    }
}
