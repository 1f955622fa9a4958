/*
 * Tests the mentions screen when it is opened from a notification. It checks that the screen lists
 * posts mentioning alice, newest first, and that both the first load and a later pull-to-refresh
 * reset the saved notification count to 0.
 */
package com.selrotix.hooha.ui;

import static com.selrotix.hooha.ui.Screens.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class MentionsActivityTest extends AppTestBase {

    @Test
    public void showsMentionsAndResetsTheMentionCount() {
        signIn("alice", "1001");
        // A non-zero count before opening shows that the screen itself resets it.
        AppSettings.saveNotificationCount(2);
        // The intent carries the action a notification tap would, rather than naming the activity.
        Intent fromNotification = new Intent("NotificationActionDumb");
        MentionsActivity activity = Robolectric.buildActivity(MentionsActivity.class, fromNotification).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> texts(list).size() == 2);
        assertEquals(List.of("@carol @alice weekend plans? #weekend",
                "@alice welcome aboard. Have you tried #android yet?"), texts(list));
        assertEquals(0, AppSettings.getNotificationCount());

        server.createPost("bob", "@alice lunch?");
        // The count is set again so the refresh's own reset can be checked apart from the first
        // load.
        AppSettings.saveNotificationCount(1);
        pull(activity.findViewById(R.id.ptr_layout));
        waitFor(() -> texts(list).size() == 3);
        assertEquals("@alice lunch?", texts(list).get(0));
        assertEquals(0, AppSettings.getNotificationCount());
    }
}
