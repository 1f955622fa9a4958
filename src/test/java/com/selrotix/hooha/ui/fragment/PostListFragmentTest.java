/*
 * Robolectric tests of the action buttons on rows of the signed-in home stream in MainActivity.
 * Before each test, alice signs in and the stream is awaited until the seeded post 'Quiet day at
 * the office' is listed; rows are then found by post text, rebuilt with the adapter's getView, and
 * clicked. Each action is checked on screen, through shown messages, icons or the composer it
 * opens, and on the server, through server.call requests. Dialog buttons are pressed on the latest
 * AlertDialog with the main looper idled afterwards, and pullToRefresh reloads the stream when a
 * server change must show in it.
 */
package com.selrotix.hooha.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.MainActivity;
import com.selrotix.hooha.ui.PostCreateActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The post row actions of the home stream (PostListFragment type 0 with its PostListAdapter). */
public class PostListFragmentTest extends AppTestBase {

    /**
     * Both are set afresh in openStream before each test, and every helper below reads list, so
     * the helpers need openStream to have run.
     */
    private MainActivity main;
    private ListView list;

    @Before
    public void openStream() {
        signIn("alice", "1001");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(android.R.id.list);
        // The wait is for a known post's row, not just for an adapter, because every test looks up
        // rows by their text.
        waitFor(() -> position("Quiet day at the office") >= 0);
    }

    @Test
    public void repliesFromRow() {
        row("Quiet day at the office").findViewById(R.id.btn_reply).performClick();
        Intent reply = shadowOf(main).getNextStartedActivity();
        PostCreateActivity compose = Robolectric.buildActivity(PostCreateActivity.class, reply).setup().get();
        // Runs main-looper work scheduled up to 300 ms ahead, so the composer's fields are read
        // after any delayed setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        EditText input = compose.findViewById(R.id.txt_post);
        // The replied-to post is bob's, so the composer starts with '@bob ' and the typed text is
        // appended, giving '@bob back to work!'.
        assertEquals("@bob ", input.getText().toString());
        assertEquals(View.VISIBLE, compose.findViewById(R.id.reply_to_frame).getVisibility());
        assertEquals("Quiet day at the office", text(compose.findViewById(R.id.txt_reply_post)));

        input.append("back to work!");
        shadowOf(compose).clickMenuItem(R.id.menu_post);
        waitFor(() -> "@bob back to work!".equals(latestPost("alice").get("text")));
        // The saved reply must point back to the original post's id, which id() reads from cursor
        // column 1.
        assertEquals(id("Quiet day at the office"), latestPost("alice").get("reply_to"));
    }

    @Test
    public void repostsFromRowAndShowsItInStream() {
        String id = id("Visiting London #travel");
        row("Visiting London #travel").findViewById(R.id.btn_repost).performClick();
        // In the repost dialog, the positive button reposts, the negative one cancels, and the
        // neutral one opens the composer to quote, as the next test shows.
        click(AlertDialog.BUTTON_POSITIVE);
        waitForShown(main, "Reposted");
        assertEquals("alice", reposters(id).get(0).get("username"));

        // The repost lands on the server first; the stream shows it only after a refresh, when the
        // row gains the '@alice' repost panel.
        pullToRefresh();
        waitFor(() -> "@alice".equals(text(row("Visiting London #travel").findViewById(R.id.txt_repost_by_username))));
        View row = row("Visiting London #travel");
        assertEquals(View.VISIBLE, row.findViewById(R.id.panel_repost).getVisibility());
        // The delete button also shows on a row alice reposted, which the last test uses to undo a
        // repost.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void quoteOpensComposerWithQuotedTextAndCancelDoesNothing() {
        row("Visiting London #travel").findViewById(R.id.btn_repost).performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());

        row("Visiting London #travel").findViewById(R.id.btn_repost).performClick();
        click(AlertDialog.BUTTON_NEUTRAL);
        PostCreateActivity compose = Robolectric.buildActivity(PostCreateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Repost", compose.getTitle().toString());
        // Quoting prefills '>> @carol: ' plus the post's text, carol being its author, and the
        // composer's title becomes 'Repost'.
        assertEquals(">> @carol: Visiting London #travel", text(compose.findViewById(R.id.txt_post)));
        // Quoting only opens the composer; no repost is made on the server.
        assertTrue(reposters(id("Visiting London #travel")).isEmpty());
    }

    @Test
    public void starsAndUnstarsFromRow() {
        row("Quiet day at the office").findViewById(R.id.btn_star).performClick();
        waitForShown(main, "Starred");
        // After one click, the row reports that alice starred it, with a count of 1 and the filled
        // icon; a second click returns both values to 0 and restores the empty icon.
        assertStarred("Quiet day at the office", 1, 1, R.drawable.ic_action_star_on_dark);

        row("Quiet day at the office").findViewById(R.id.btn_star).performClick();
        waitForShown(main, "Star removed");
        assertStarred("Quiet day at the office", 0, 0, R.drawable.ic_action_star_off_dark);
    }

    @Test
    public void deletesOwnPostOrUndoesOwnRepostAfterConfirmation() {
        String lunch = id("Lunch time #coffee #food");
        row("Lunch time #coffee #food").findViewById(R.id.btn_delete).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        waitForShown(main, "Deleted");
        waitFor(() -> position("Lunch time #coffee #food") < 0);
        // A deleted post leaves the stream but is still returned by its id, flagged is_deleted.
        assertEquals(true, ((Map<?, ?>) server.call("alice", "GET", "posts/" + lunch, null).get("data")).get("is_deleted"));

        String london = id("Visiting London #travel");
        // The repost is made directly on the server rather than through the UI, so a refresh is
        // needed before the row shows its delete button.
        server.call("alice", "POST", "posts/" + london + "/repost", null);
        pullToRefresh();
        waitFor(() -> row("Visiting London #travel").findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
        row("Visiting London #travel").findViewById(R.id.btn_delete).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        // On a row alice reposted, delete undoes the repost, leaving the post with no reposters.
        waitFor(() -> reposters(london).isEmpty());
    }

    /**
     * Waits on the flag in cursor column 10 because the star result arrives later. Then it checks
     * the count in column 20 and the resource the row's star icon was created from. Each call
     * looks up the row again, so it reads the latest cursor.
     */
    private void assertStarred(String text, int youStarred, int stars, int icon) {
        waitFor(() -> cursorAt(position(text)).getInt(10) == youStarred);
        assertEquals(stars, cursorAt(position(text)).getInt(20));
        ImageButton star = row(text).findViewById(R.id.btn_star);
        assertEquals(icon, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    /**
     * Presses a button of the most recent dialog, then idles the main looper so whatever the click
     * posted has run before the test goes on.
     */
    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down past the pull-to-refresh distance. */
    private void pullToRefresh() {
        View layout = main.findViewById(R.id.ptr_layout);
        long t = SystemClock.uptimeMillis();
        // The drag runs 1990 px downward (y 10 to 2000), past PullToRefreshLayout's 64 dp
        // threshold at any common density, for example 128 px at density 2. The down event must
        // come first, and the list must be at its top, for the layout to arm the pull.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    /**
     * Scans the adapter for the first row whose cursor column 2 equals text, skipping items that
     * are not a Cursor. It returns -1 when no row matches or there is no adapter yet, which lets
     * waitFor poll with it.
     */
    private int position(String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Cursor && text.equals(((Cursor) adapter.getItem(i)).getString(2))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The position must name a Cursor row; the cast fails for any other item.
     */
    private Cursor cursorAt(int position) {
        return (Cursor) list.getAdapter().getItem(position);
    }

    /**
     * Column 1 holds the post id, as used in the server paths of these tests.
     */
    private String id(String text) {
        return cursorAt(position(text)).getString(1);
    }

    /**
     * Builds a fresh row view with no recycled view, so its buttons carry listeners bound for that
     * position even when the row is off screen.
     */
    private View row(String text) {
        return list.getAdapter().getView(position(text), null, list);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Takes element 0 of the user's own posts from the server, which the reply test treats as the
     * newest post.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> latestPost(String user) {
        return ((List<Map<String, Object>>) server.call(user, "GET", "users/me/posts", null).get("data")).get(0);
    }

    /**
     * Always asks as alice; an empty list means nobody has reposted the post.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> reposters(String postId) {
        return (List<Map<String, Object>>) server.call("alice", "GET", "posts/" + postId + "/reposters", null).get("data");
    }
}
