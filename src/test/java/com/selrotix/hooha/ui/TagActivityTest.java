/*
 * Covers the tag screen. A search intent with a spaced query is turned into a single tag in the
 * title; its posts page from 20 up to the server's full list, and the tag lands in the
 * search-history provider. Another test stars a tag from the options menu, finds it on the starred
 * screen's second tab, opens it from there and unstars it, watching the menu icon and the notice
 * text. A last test checks that a tag deep link resolves to this screen and shows that tag's
 * posts.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ListView;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

public class TagActivityTest extends AppTestBase {

    @Test
    public void searchShowsTagPostsSavesHistoryAndPagesOlder() {
        signIn("alice", "1001");
        for (int i = 0; i < 22; i++) {
            server.createPost("bob", "Baking day " + i + " #Android");
        }
        // The space inside the query is dropped, so "#an droid" gives the title "#android".
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "#an droid");
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, search).setup().get();
        assertEquals("#android", activity.getTitle().toString());

        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> postIds(list).size() == 20);
        // Scrolling to the last post brings the pending row below it into view.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // count=200 asks for all of the tag's posts in one call. After the second page the list
        // must match them in order.
        List<String> expected = ids(server.call("alice", "GET", "posts/tag/android?count=200", null));
        waitFor(() -> postIds(list).size() == expected.size());
        assertEquals(expected, postIds(list));

        Uri history = Uri.parse("content://com.selrotix.hooha.data.SearchHistoryTagProvider/suggestions");
        // The history provider is written asynchronously, so it is polled. Its first row must hold
        // the normalised tag, not the typed query.
        waitFor(() -> {
            try (Cursor c = activity.getContentResolver().query(history, new String[]{"query"}, null, null, null)) {
                return c != null && c.moveToFirst() && c.getString(0).equals("#android");
            }
        });
    }

    @Test
    public void starMenuStarsAndUnstarsTheTagForTheStarredList() {
        signIn("alice", "1001");
        // The screen is opened by the tag extra alone, with no search intent.
        ActivityController<TagActivity> controller = Robolectric.buildActivity(TagActivity.class,
                new Intent().putExtra("com.selrotix.jive.extra.EXTRA_TAG", "coffee")).setup();
        TagActivity activity = controller.get();
        // The icon starts as the off drawable because this tag is not starred yet. starIcon
        // returns 0 until the menu exists, so this wait also covers menu creation.
        waitFor(() -> starIcon(activity) == R.drawable.ic_action_star_off);
        shadowOf(activity).clickMenuItem(R.id.menu_star);
        waitFor(() -> starIcon(activity) == R.drawable.ic_action_star_on);
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.star_saved)));
        // The tag screen is torn down fully before the starred screen is built.
        controller.pause().stop().destroy();

        Intent starred = new Intent().putExtra("com.selrotix.jive.extra.USERNAME", "@alice");
        StarredActivity starredActivity = Robolectric.buildActivity(StarredActivity.class, starred).setup().get();
        ViewPager pager = starredActivity.findViewById(R.id.pager);
        // Page 1 of the starred pager lists tags, and its view is read as the pager's child at
        // index 1.
        pager.setCurrentItem(1);
        ListView tags = pager.getChildAt(1).findViewById(android.R.id.list);
        // Exactly one starred tag is expected: the one just saved.
        waitFor(() -> tags.getCount() == 1);
        shadowOf(tags).performItemClick(0);
        Intent opened = shadowOf(starredActivity).getNextStartedActivity();
        assertEquals("coffee", opened.getStringExtra("com.selrotix.jive.extra.EXTRA_TAG"));

        TagActivity again = Robolectric.buildActivity(TagActivity.class, opened).setup().get();
        waitFor(() -> starIcon(again) == R.drawable.ic_action_star_on);
        shadowOf(again).clickMenuItem(R.id.menu_star);
        // The wait also needs the starred screen's tag list, still held from before, to become
        // empty. So unstarring must reach that list too, not only the menu icon.
        waitFor(() -> starIcon(again) == R.drawable.ic_action_star_off && tags.getCount() == 0);
        assertTrue(shows(again.getWindow().getDecorView(), again.getString(R.string.star_removed)));
    }

    /** Resource id of the star item's icon, 0 while the menu isn't there. */
    private static int starIcon(Activity activity) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null || menu.findItem(R.id.menu_star) == null) {
            return 0;
        }
        // getCreatedFromResId reports the drawable resource the icon came from, so it can be
        // compared with R.drawable ids.
        return shadowOf(menu.findItem(R.id.menu_star).getIcon()).getCreatedFromResId();
    }

    @Test
    public void tagDeepLinkOpensTheTagPosts() {
        signIn("alice", "1001");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hoohatag://android"));
        // An activity that is built but not set up only supplies a package manager. The manifest
        // must route the link's scheme to TagActivity.
        TagActivity any = Robolectric.buildActivity(TagActivity.class).get();
        assertEquals(TagActivity.class.getName(), any.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, link).setup().get();
        assertEquals("#android", activity.getTitle().toString());
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> postIds(list).size() == 2);
        // Only two posts in the server's data carry this tag, and they are expected in this order.
        assertEquals(List.of("1017", "1015"), postIds(list));
    }
}
