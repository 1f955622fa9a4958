/*
 * Tests the profile screen against the test server. It covers header text, counts, images and tab
 * jumps for a deep-linked user; follow, unfollow and mute taps, with their effect checked on the
 * server; deleting one's own post from the posts tab; paging a long followers list; notices after
 * recreation; and closing when the user is unknown. Tab lists are found through the pager's
 * fragment tags. openLoaded waits for the named tabs to fill before a test taps, and server state
 * is read back through direct calls as a user.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

public class UserActivityTest extends AppTestBase {

    private static final String USERNAME = "com.selrotix.jive.extra.USERNAME";

    /**
     * Builds an explicit intent and returns at once, without waiting for any load.
     */
    private UserActivity open(String username) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra(USERNAME, username);
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    /**
     * Opens the profile and waits until it and the given tabs show rows. The loads behind them
     * store user rows; one still under way when the test taps could overwrite what the tap stores.
     */
    private UserActivity openLoaded(String username, int... tabs) {
        UserActivity activity = open(username);
        // The wait ends only when every listed tab has a non-empty adapter and the header shows
        // the username. With no tabs given it waits on the header alone.
        waitFor(() -> {
            for (int tab : tabs) {
                if (tabList(activity, tab).getAdapter() == null || tabList(activity, tab).getAdapter().getCount() == 0) {
                    return false;
                }
            }
            return text(activity.getWindow().getDecorView(), R.id.txt_name).equals(username);
        });
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list of the pager's tab at that position. */
    private static ListView tabList(UserActivity activity, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this reaches a tab without touching the adapter. The page's fragment must
        // already exist.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView()
                .findViewById(android.R.id.list);
    }

    /**
     * Scans only attached children, so a user scrolled off screen is not found and null is
     * returned.
     */
    private static View row(ListView list, String username) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_username);
            if (name != null && name.getText().toString().equals(username)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Whether the view shows the image loaded for the URL it is tagged with: faded in, or set at
     * once when another view (e.g. a post row's avatar) had already brought it into the memory cache.
     */
    private static boolean showsLoadedImage(ImageView view) {
        Drawable shown = view.getDrawable();
        // A fade-in shows a TransitionDrawable whose layer 1 is the new image; layer 0 is what was
        // shown before it.
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        String url = (String) view.getTag();
        // This is an identity comparison: the shown drawable must be the very object the cache
        // hands out for the tagged URL.
        return url != null && App.getCache().isCached(url) && shown == App.getCache().getDrawable(url);
    }

    @SuppressWarnings("unchecked")
    private boolean follows(String user, String other) {
        Map<String, Object> data = (Map<String, Object>) server.call(user, "GET", "users/@" + other, null).get("data");
        // Reads you_follow from the server's user response and unboxes it.
        return (Boolean) data.get("you_follow");
    }

    @Test
    public void showsProfileHeaderCountsAndTabs() {
        signIn("alice", "1001");
        // The link carries an explicit class, so it reaches UserActivity without intent
        // resolution.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hoohauser://bob"))
                .setClass(RuntimeEnvironment.getApplication(), UserActivity.class);
        UserActivity activity = Robolectric.buildActivity(UserActivity.class, link).setup().get();
        ImageView avatar = activity.findViewById(R.id.img_user_icon);
        ImageView cover = activity.findViewById(R.id.img_cover_logo);
        // Both images load asynchronously. The test waits until both come from the cache before
        // checking the header text.
        waitFor(() -> showsLoadedImage(avatar) && showsLoadedImage(cover));

        View root = activity.getWindow().getDecorView();
        assertEquals("@bob", text(root, R.id.txt_name));
        assertEquals("Bob Baker", text(root, R.id.txt_name2));
        assertEquals("Bakes bread, reads code.", text(root, R.id.txt_description));
        assertEquals("2", text(root, R.id.txt_following_count));
        assertEquals("1", text(root, R.id.txt_followers_count));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_follows_you_state).getVisibility());

        ViewPager pager = activity.findViewById(R.id.pager);
        activity.findViewById(R.id.btn_followers).performClick();
        // The followers button moves the pager to page 4, and the following button to page 3.
        assertEquals(4, pager.getCurrentItem());
        activity.findViewById(R.id.btn_following).performClick();
        assertEquals(3, pager.getCurrentItem());

        shadowOf(activity).clickMenuItem(R.id.menu_compose);
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostCreateActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("@bob", compose.getStringExtra(USERNAME));
    }

    @Test
    public void followsFromProfileAndUnfollowsFromListRow() {
        signIn("alice", "1001");
        // posts store dave; following and followers store carol
        UserActivity activity = openLoaded("@dave", 1, 3, 4);
        TextView follow = activity.findViewById(R.id.btn_follow_toggle);
        assertEquals(activity.getString(R.string.follow), follow.getText().toString());

        follow.performClick();
        waitFor(() -> follow.getText().toString().equals(activity.getString(R.string.unfollow)));
        assertTrue(follows("alice", "dave"));
        // The header's followers count updates after the tap without reopening the screen.
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.txt_followers_count));

        ListView following = tabList(activity, 3);
        waitFor(() -> row(following, "carol") != null);
        TextView carolButton = row(following, "carol").findViewById(R.id.btn_follow_toggle);
        assertEquals(activity.getString(R.string.unfollow), carolButton.getText().toString());
        carolButton.performClick();
        waitFor(() -> ((TextView) row(following, "carol").findViewById(R.id.btn_follow_toggle)).getText()
                .toString().equals(activity.getString(R.string.follow)));
        // The unfollow is confirmed on the server, not only on the button label.
        assertFalse(follows("alice", "carol"));
    }

    @Test
    public void recreatedProfileShowsItsNoticesOnTheNewScreen() {
        signIn("alice", "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra(USERNAME, "@dave");
        ActivityController<UserActivity> screen = Robolectric.buildActivity(UserActivity.class, intent).setup();
        waitFor(() -> text(screen.get().getWindow().getDecorView(), R.id.txt_name).equals("@dave"));
        // recreate destroys and rebuilds the activity, and screen.get() then returns the new
        // instance. The notice must appear on that new screen.
        screen.recreate();
        UserActivity activity = screen.get();
        activity.findViewById(R.id.btn_follow_toggle).performClick();
        waitForShown(activity, activity.getString(R.string.processing_following));
    }

    @Test
    public void mutesFromProfile() {
        signIn("alice", "1001");
        UserActivity activity = openLoaded("@bob", 1);
        TextView mute = activity.findViewById(R.id.btn_mute_toggle);
        assertEquals(activity.getString(R.string.mute), mute.getText().toString());

        mute.performClick();
        waitFor(() -> mute.getText().toString().equals(activity.getString(R.string.unmute)));
        List<?> muted = (List<?>) server.call("alice", "GET", "users/me/muted", null).get("data");
        assertEquals(1, muted.size());
    }

    @Test
    public void deletingOwnPostRemovesItFromTheOpenPostsList() {
        signIn("alice", "1001");
        ListView posts = tabList(openLoaded("@alice", 1), 1);
        waitFor(() -> Screens.rowOf(posts, "Lunch time") >= 0 && posts.getChildCount() > 0);
        // getChildAt takes an index among visible children, so the adapter position is offset by
        // the first visible position.
        posts.getChildAt(Screens.rowOf(posts, "Lunch time") - posts.getFirstVisiblePosition())
                .findViewById(R.id.btn_delete).performClick();
        // Deleting asks for confirmation, and the latest dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Screens.rowOf(posts, "Lunch time") < 0);
    }

    @Test
    public void followersListLoadsTheNextPage() {
        // With the profile's existing follower these 21 make 22, more than one page of 20.
        for (int i = 0; i < 21; i++) {
            server.call("fan" + i, "POST", "users/@bob/follow", null);
        }
        signIn("alice", "1001");
        // open is used instead of openLoaded because the followers tab is reached by the button
        // and waited on below.
        UserActivity activity = open("@bob");
        activity.findViewById(R.id.btn_followers).performClick();
        ListView followers = tabList(activity, 4);
        // 20 rows of the first page and the pending row, which asks for the next page once shown
        waitFor(() -> followers.getAdapter() != null && followers.getAdapter().getCount() >= 21);

        // once the pending row shows: all 22 followers, and no pending row since the server has no more
        followers.setSelection(19);
        waitFor(() -> followers.getAdapter().getCount() == 22);
        // Row 21 is the last follower; selecting it lays out the end of the list where the
        // signed-in user is expected.
        followers.setSelection(21);
        waitFor(() -> row(followers, "alice") != null);
    }

    @Test
    public void unknownUserClosesTheScreen() {
        signIn("alice", "1001");
        UserActivity activity = open("@nobody");
        // An unknown username makes the screen finish itself once its lookup fails.
        waitFor(activity::isFinishing);
    }
}
