/*
 * Tests the home stream screen against the server. The open helper builds MainActivity, keeps it
 * in the activity field for later intent checks, and waits until at least one post shows. The
 * setting helper turns boolean preferences on, and must run before open so the activity reads them
 * when it starts. The tests cover the stream's filtering, pull-to-refresh with its new-posts
 * notice, paging older posts in at the end, load-more rows that fill the gap a refresh leaves,
 * keeping the list position, and the reposted-by link.
 */
package com.selrotix.hooha.ui;

import static com.selrotix.hooha.ui.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    /**
     * The newest post in alice's home stream before a test adds any.
     */
    private static final String BOB = "Quiet day at the office";
    /**
     * A post directed at another user; the home stream hides it unless the direct-mentions setting
     * is on.
     */
    private static final String DIRECTED = "@dave thanks for the link!";
    /**
     * A post mentioning alice; it shows only with the unified setting.
     */
    private static final String MENTION = "@carol @alice weekend plans? #weekend";

    private MainActivity activity;

    private ListView open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> texts(list).size() > 0);
        return list;
    }

    /**
     * commit writes synchronously, so the value is in place before the next activity is created.
     */
    private void setting(int key) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(key), true).commit();
    }

    @Test
    public void showsHomeStream() {
        signIn("alice", "1001");
        ListView list = open();
        assertEquals(BOB, texts(list).get(0));
        assertFalse(texts(list).contains(DIRECTED));
        assertFalse(texts(list).contains(MENTION));
    }

    @Test
    public void directMentionsSettingAddsDirectedPosts() {
        signIn("alice", "1001");
        setting(R.string.pref_key_direct_mentions);
        ListView list = open();
        assertTrue(texts(list).contains(DIRECTED));
        assertFalse(texts(list).contains(MENTION));
    }

    @Test
    public void unifiedSettingAddsMentions() {
        signIn("alice", "1001");
        setting(R.string.pref_key_unified);
        ListView list = open();
        assertTrue(texts(list).contains(MENTION));
    }

    @Test
    public void pullToRefreshShowsNewPostsNoticeThatScrollsToTop() {
        signIn("alice", "1001");
        ListView list = open();
        // Two new posts on top of the seven the stream shows gives 9 rows after the refresh.
        server.createPost("bob", "new one");
        server.createPost("bob", "new two");
        pull(list.getRootView().findViewById(R.id.ptr_layout));
        waitFor(() -> texts(list).size() == 9);
        assertEquals("new two", texts(list).get(0));
        // The list stays on the post that was on top; it sits at row 2 under the two new posts,
        // and the user is not jumped to them.
        assertEquals(2, list.getFirstVisiblePosition());
        // Two new posts are fewer than a page, so the refresh leaves no gap to fill.
        assertEquals(List.of(), gapRows(list));
        android.widget.TextView notice = findText(list.getRootView(), "2 new posts");
        assertNotNull(notice);
        Screens.click(notice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void olderPostsPageInAtTheEndUntilNoneAreLeft() {
        signIn("alice", "1001");
        // Adds 25 posts to the 7 already there, 32 in all. The first page holds 20, so paging must
        // add the other 12.
        for (int i = 0; i < 25; i++) {
            server.createPost("bob", "filler " + i);
        }
        ListView list = open();
        assertEquals(20, texts(list).size());
        // Selecting the second-last row brings the list's end into view, which triggers loading
        // the next page.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> texts(list).size() == 32);
        // Row 31 is the oldest post, so all 32 have arrived.
        assertEquals("Hello from the stand-in! #welcome", texts(list).get(31));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After further idling the adapter still counts 32, so no loading row is added once no
        // posts are left.
        assertEquals(32, list.getAdapter().getCount());
    }

    @Test
    public void loadMoreButtonFillsTheGapLeftByARefreshPageByPage() {
        signIn("alice", "1001");
        ListView list = open();
        // 45 new posts after the first load. A refresh fetches one page of 20, giving 27 rows with
        // a gap after row 19. Each load-more adds 20 more (47 rows, gap at row 39), and the last
        // one adds the remaining 5 (52 rows, no gap).
        for (int i = 0; i < 45; i++) {
            server.createPost("bob", "gap " + i);
        }
        pull(list.getRootView().findViewById(R.id.ptr_layout));
        waitFor(() -> texts(list).size() == 27);
        assertEquals(List.of(19), gapRows(list));
        loadMore(list, 19);
        waitFor(() -> texts(list).size() == 47);
        assertEquals(List.of(39), gapRows(list));
        loadMore(list, 39);
        waitFor(() -> texts(list).size() == 52);
        assertEquals(List.of(), gapRows(list));
        // The oldest new post, gap 0, lands at row 44, directly above the post that topped the
        // stream before, so nothing is duplicated or lost.
        assertEquals("gap 0", texts(list).get(44));
        assertEquals(BOB, texts(list).get(45));
    }

    /**
     * Builds a fresh row view for that position and clicks its button, which the adapter wires to
     * load the missing posts.
     */
    private static void loadMore(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.btn_load_more).performClick();
    }

    /** Rows that show the load-more button of a gap. */
    private static List<Integer> gapRows(ListView list) {
        // Checks each row's panel_missing_button on a freshly built view, so recycled views cannot
        // report a stale visibility.
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < texts(list).size(); i++) {
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.panel_missing_button).getVisibility() == View.VISIBLE) {
                rows.add(i);
            }
        }
        return rows;
    }

    @Test
    public void listPositionIsKeptForTheNextVisit() {
        signIn("alice", "1001");
        for (int i = 0; i < 25; i++) {
            server.createPost("bob", "filler " + i);
        }
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = first.get().findViewById(android.R.id.list);
        waitFor(() -> texts(list).size() == 20);
        // Row 6 is recorded as the position when the first screen is paused and destroyed.
        list.setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        first.pause().stop().destroy();

        // A new activity, with nothing carried in memory from the first, must restore row 6 on its
        // own.
        ListView again = open();
        waitFor(() -> again.getFirstVisiblePosition() == 6);
    }

    @Test
    public void repostedByLinkOpensTheReposterProfile() {
        signIn("alice", "1001");
        // bob's repost makes the post appear in alice's home stream with a reposted-by line.
        server.call("bob", "POST", "posts/1018/repost", null);
        ListView list = open();
        View row = list.getAdapter().getView(Screens.rowOf(list, "Reading https://example.com/news"), null, list);
        TextView by = row.findViewById(R.id.txt_repost_by_username);
        assertEquals("@bob", by.getText().toString());
        ((Spanned) by.getText()).getSpans(0, by.length(), ClickableSpan.class)[0].onClick(by);

        // The clickable span starts a view intent for a hoohauser URI rather than a named
        // activity.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("hoohauser://bob", link.getDataString());
        // Resolving the intent through the package manager checks that the manifest routes that
        // URI to UserActivity.
        ResolveInfo screen = activity.getPackageManager().resolveActivity(link, 0);
        assertEquals(UserActivity.class.getName(), screen.activityInfo.name);
        UserActivity user = Robolectric.buildActivity(UserActivity.class, link).setup().get();
        assertEquals("@bob", user.getTitle().toString());
    }
}
