/*
 * Follows the same flow as the reposters test, but for stars. Bob and then dave star carol's post,
 * alice opens PostStarrersActivity for it, and the rows must list dave above bob. Tapping a row
 * must then start UserActivity for that user.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PostStarrersActivityTest extends AppTestBase {

    /** The list a thread root's stars count opens; a row opens that user's profile. */
    @Test
    public void listsTheUsersWhoStarredThePost() {
        String post = server.createPost("carol", "star me");
        server.call("bob", "POST", "posts/" + post + "/star", null);
        server.call("dave", "POST", "posts/" + post + "/star", null);
        signIn("alice", "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostStarrersActivity.class)
                .putExtra("com.selrotix.jive.extra.POST_ID", post);
        PostStarrersActivity activity = Robolectric.buildActivity(PostStarrersActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // getChildAt reads only laid-out rows, so the test waits until both rows are attached.
        waitFor(() -> list.getChildCount() == 2);

        assertEquals("dave", ((TextView) list.getChildAt(0).findViewById(R.id.txt_username)).getText().toString());
        assertEquals("bob", ((TextView) list.getChildAt(1).findViewById(R.id.txt_username)).getText().toString());

        // Position 1 is bob's row; the started intent must name UserActivity and carry the
        // username with a leading @, as "@bob".
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("@bob", profile.getStringExtra("com.selrotix.jive.extra.USERNAME"));
    }
}
