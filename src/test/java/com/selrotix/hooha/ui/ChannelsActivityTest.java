/*
 * Tests the channel list screen against the server. Each test signs in, builds ChannelsActivity
 * and waits until the adapter's rows reach the expected count. It then reads each row's title and
 * recent-message text from freshly built row views, and checks which activity a click starts. The
 * static helpers rows, rowOf and channelWithRecent skip null adapter items. MessagesActivityTest
 * also uses these helpers to find and open a channel by its title.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;
import com.selrotix.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelsActivityTest extends AppTestBase {

    @Test
    public void listsChannelsByOtherMembersAndOpensOne() {
        signIn("alice", "1001");
        ChannelsActivity activity = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The rows come from the server, so the test waits for both seeded channels before reading
        // them.
        waitFor(() -> rows(list).size() == 2);

        Map<String, String> rows = rows(list);
        assertEquals("See you then @bob", rows.get("bob"));
        // The group channel's title joins the other members' names, and the test does not fix
        // their order, so either order is accepted.
        assertEquals("I'm in", rows.containsKey("carol, dave") ? rows.get("carol, dave") : rows.get("dave, carol"));

        int bob = rowOf(list, "bob");
        // performItemClick goes through the list's item-click listener. Passing a null view is
        // enough for the activity to build its intent from the position.
        list.performItemClick(null, bob, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bob", next.getStringExtra("com.selrotix.jive.extra.TITLE"));
        // The expected id is looked up on the server by the channel's latest message, so the test
        // does not depend on how ids are assigned.
        assertEquals(channelWithRecent(server, "See you then @bob"), next.getStringExtra("com.selrotix.jive.extra.CHANNEL_ID"));
    }

    @Test
    public void loadsOlderChannelsAtTheEndOfTheList() {
        // Adds 21 channels to the 2 seeded ones, 23 in all. Only 20 fit the first page, so 3 must
        // come from a later load.
        for (int i = 1; i <= 21; i++) {
            server.createMessage("pal" + i, "hello " + i, "alice");
        }
        signIn("alice", "1001");
        ChannelsActivity activity = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> rows(list).size() == 20);

        // Scrolls by one list height at a time, at most 20 times, until the last row is visible.
        // Reaching the end is what triggers loading the older channels.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        // Checking the adapter count as well as the rows means no null placeholder row is left at
        // the end once every channel has arrived.
        waitFor(() -> rows(list).size() == 23 && list.getAdapter().getCount() == 23);
        // bob's channel is among the older ones, so it is only present after the second page has
        // merged in.
        assertEquals("See you then @bob", rows(list).get("bob"));
    }

    /**
     * Returns the id of the first channel alice sees whose recent_message text equals text, or
     * null if none matches. Each channel comes back as a map from the "data" list of the server's
     * response.
     */
    @SuppressWarnings("unchecked")
    static String channelWithRecent(StandInServer server, String text) {
        for (Map<String, Object> c : (List<Map<String, Object>>) server.call("alice", "GET", "channels", null).get("data")) {
            if (text.equals(((Map<String, Object>) c.get("recent_message")).get("text"))) {
                return (String) c.get("id");
            }
        }
        return null;
    }

    /** Title to recent message of each channel row shown. */
    static Map<String, String> rows(ListView list) {
        Map<String, String> rows = new HashMap<>();
        // The null-adapter check makes the map empty, not an exception, while the list is still
        // being set up, so waitFor can poll it from the start. Null items are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == null) {
                continue;
            }
            // A null convertView makes the adapter build a fresh row, so the values read match the
            // item at i. Rows without a txt_name view are left out, and rows with the same title
            // keep the last one seen.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.txt_name);
            if (name != null) {
                rows.put(name.getText().toString(), ((TextView) row.findViewById(R.id.txt_post)).getText().toString());
            }
        }
        return rows;
    }

    /**
     * Returns the adapter position of the first row whose title equals title. It skips null items,
     * as rows does.
     */
    static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == null) {
                continue;
            }
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.txt_name);
            if (name != null && title.equals(name.getText().toString())) {
                return i;
            }
        }
        // Throwing AssertionError fails the calling test with the missing title.
        throw new AssertionError("no channel " + title);
    }
}
