/*
 * Robolectric test that bob's profile, opened by alice in UserActivity, shows his starred posts.
 * The test selects page 2 of the pager, finds the StarredPostsListFragment among the activity's
 * fragments, and waits until its list's post ids equal, in order, the ids the server returns for
 * users/@bob/stars.
 */
package com.selrotix.hooha.ui.fragment;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class StarredPostsListFragmentTest extends AppTestBase {

    @Test
    public void profileStarsTabShowsThatUsersStarredPosts() {
        signIn("alice", "1001");
        UserActivity activity = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("com.selrotix.jive.extra.USERNAME", "@bob")).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        Fragment tab = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StarredPostsListFragment).findFirst().get();
        ListView list = ((StarredPostsListFragment) tab).getListView();
        List<String> expected = ids(server.call("alice", "GET", "users/@bob/stars", null));
        // An empty expected list would match an empty tab, so the check needs bob to have at least
        // one star.
        assertFalse(expected.isEmpty());
        waitFor(() -> postIds(list).equals(expected));
    }
}
