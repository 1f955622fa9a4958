/*
 * Checks the reposters screen. Bob and then dave repost carol's post on the test server, and alice
 * opens PostRepostersActivity with the post id in the extra. The list must show both users, with
 * the later reposter, dave, above bob.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PostRepostersActivityTest extends AppTestBase {

    @Test
    public void listsTheUsersWhoRepostedThePost() {
        String post = server.createPost("carol", "repost me");
        server.call("bob", "POST", "posts/" + post + "/repost", null);
        server.call("dave", "POST", "posts/" + post + "/repost", null);
        signIn("alice", "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostRepostersActivity.class)
                .putExtra("com.selrotix.jive.extra.POST_ID", post);
        PostRepostersActivity activity = Robolectric.buildActivity(PostRepostersActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The rows are read through getChildAt, so the test waits until both rows are laid out.
        waitFor(() -> list.getChildCount() == 2);

        assertEquals("dave", ((TextView) list.getChildAt(0).findViewById(R.id.txt_username)).getText().toString());
        assertEquals("bob", ((TextView) list.getChildAt(1).findViewById(R.id.txt_username)).getText().toString());
    }
}
