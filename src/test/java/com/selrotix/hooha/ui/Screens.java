/*
 * Provides the helpers the list-screen tests share. texts reads post text from the rows the
 * adapter holds, rowOf finds a row by the start of its text, and click taps a view through its
 * nearest ancestor that has a click listener.
 */
package com.selrotix.hooha.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** What the tests read from and do on list screens. */
final class Screens {

    private Screens() {
    }

    /** Text (column 2) of each post row the list shows, top to bottom. */
    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter is checked on every pass, so a list without an adapter yields an empty list.
        // Items that are not cursors are skipped, so an index from rowOf equals the list position
        // only when no such item comes before it.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Cursor) {
                out.add(((Cursor) item).getString(2));
            }
        }
        return out;
    }

    /** Position of the row whose text starts with the given text, or -1. */
    static int rowOf(ListView list, String text) {
        List<String> texts = texts(list);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i) != null && texts.get(i).startsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the view or the nearest parent that takes clicks. */
    static void click(View view) {
        // Climbs the parents until one has a listener; if none has one, the climb runs out of
        // views and ends in an exception.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
