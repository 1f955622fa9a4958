/*
 * Drives the starred screen through Robolectric against the test server. One test reaches the
 * screen from the main screen's side menu and checks the first page of 20 starred posts. It then
 * pulls to refresh so a newly starred post appears at the top, and scrolls to the end so the next
 * page loads and the list matches the server's full star list. The other test opens the screen
 * directly by intent and checks that tapping the already selected tab scrolls its list back to
 * position 0.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

public class StarredActivityTest extends AppTestBase {

    @Test
    public void sideMenuShowsMyStarredPostsRefreshedAndPaged() {
        signIn("alice", "1001");
        for (int i = 0; i < 20; i++) {
            star("alice", server.createPost("carol", "Photo " + i));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.side_menu_list);
        // The click is expected to land on the starred entry at side-menu index 4. The resulting
        // intent is only recorded, not launched, so the test builds the next activity from it by
        // hand.
        shadowOf(menu).performItemClick(4);
        Intent next = shadowOf(main).getNextStartedActivity();
        StarredActivity activity = Robolectric.buildActivity(StarredActivity.class, next).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        View page = pager.getChildAt(0);
        ListView list = page.findViewById(android.R.id.list);
        waitFor(() -> postIds(list).size() == 20);

        String newest = server.createPost("dave", "Fresh news");
        star("alice", newest);
        pull(page.findViewById(R.id.ptr_layout));
        // The list still holds 20 rows after the refresh because the refreshed first page is one
        // page of 20, now led by the newly starred post.
        waitFor(() -> postIds(list).size() == 20 && postIds(list).get(0).equals(newest));

        // Selecting the second-to-last row brings the row below the last post into view, which
        // asks for the next page. The idle that follows lets that request run.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // count=200 fetches every starred post in one call, giving the full expected list in
        // order.
        List<String> expected = ids(server.call("alice", "GET", "users/me/stars?count=200", null));
        waitFor(() -> postIds(list).size() == expected.size());
        assertEquals(expected, postIds(list));
    }

    @Test
    public void tappingTheCurrentTabScrollsItsListToTheTop() {
        signIn("alice", "1001");
        for (int i = 0; i < 12; i++) {
            star("alice", server.createPost("carol", "Photo " + i));
        }
        Intent intent = new Intent().putExtra("com.selrotix.jive.extra.USERNAME", "@alice");
        StarredActivity activity = Robolectric.buildActivity(StarredActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        ListView list = pager.getChildAt(0).findViewById(android.R.id.list);
        waitFor(() -> postIds(list).size() == 14);
        list.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, list.getFirstVisiblePosition());

        // The strip's first child holds the tab views. Clicking tab 0, the page already showing,
        // is what should scroll its list up rather than switch pages.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_strip)).getChildAt(0);
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.getFirstVisiblePosition());
    }

    /**
     * Stars the post as the given user through the server's API, bypassing the UI.
     */
    private void star(String user, String postId) {
        server.call(user, "POST", "posts/" + postId + "/star", null);
    }
}
