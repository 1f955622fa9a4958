/*
 * Tests user search. search opens the user search screen from SearchActivity's users button. It
 * then delivers the query as a second ACTION_SEARCH launch aimed at the same component, as the
 * system search box would, and returns that second activity. Results are read from the list, and
 * savedInHistory checks that the query was stored in the user search suggestions provider.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SearchUserActivityTest extends AppTestBase {

    /** Opens user search from the search screen and submits the query as the system search does. */
    private SearchUserActivity search(String query) {
        signIn("alice", "1001");
        SearchActivity hub = Robolectric.buildActivity(SearchActivity.class).setup().get();
        hub.findViewById(R.id.btn_search_users).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        // This first instance, built from the started intent, stands for the screen the button
        // opened; the query goes to the fresh instance built below.
        Robolectric.buildActivity(SearchUserActivity.class, started).setup();
        Intent submit = new Intent(Intent.ACTION_SEARCH).setComponent(started.getComponent())
                .putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchUserActivity.class, submit).setup().get();
    }

    private static boolean savedInHistory(String query) {
        // Asks the suggestions provider for rows whose query column equals the query exactly.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.selrotix.hooha.data.SearchHistoryUserProvider/suggestions"),
                new String[] {"query"}, "query = ?", new String[] {query}, null);
        try {
            // Exactly one matching row counts as saved; a missing cursor, no row or a duplicate
            // row all give false, and the cursor is closed in every case.
            return c != null && c.getCount() == 1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Test
    public void listsMatchingUsersAndSavesTheQuery() {
        SearchUserActivity activity = search("car");
        ListView list = activity.findViewById(android.R.id.list);
        // The result row and the saved query are awaited together, since either may appear after
        // setup returns.
        waitFor(() -> list.getChildCount() == 1 && savedInHistory("car"));
        assertEquals("carol", ((TextView) list.getChildAt(0).findViewById(R.id.txt_username)).getText().toString());
    }

    @Test
    public void noMatchShowsItsMessage() {
        SearchUserActivity activity = search("nobody");
        View empty = activity.findViewById(R.id.empty_results);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_user_search),
                ((TextView) activity.findViewById(R.id.empty_txt)).getText().toString());
    }
}
