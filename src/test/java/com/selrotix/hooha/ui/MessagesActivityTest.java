/*
 * Tests a single channel's message screen, reached by clicking a channel row in ChannelsActivity.
 * It checks that messages read oldest first, and that alice's own rows use a different frame. A
 * photo annotation shows an image that opens PhotoViewActivity, and an avatar opens the sender's
 * profile. It also checks that a sent message appears at the end and that the length limit blocks
 * queueing. The local texts helper reads message text straight from the adapter's cursor rows.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class MessagesActivityTest extends AppTestBase {

    @Test
    public void showsMessagesOldestFirstWithOwnOnTheirSide() {
        signIn("alice", "1001");
        String cid = ChannelsActivityTest.channelWithRecent(server, "See you then @bob");
        // bob adds a fourth message carrying a photo annotation, so the last row has an embedded
        // image.
        server.call("bob", "POST", "channels/" + cid + "/messages", "{\"text\":\"Menu\",\"annotations\":[{\"type\":"
                + "\"net.app.core.oembed\",\"value\":{\"type\":\"photo\",\"url\":\"https://alpha-api.app.net/users/1002/cover\","
                + "\"width\":320,\"height\":120}}]}");
        MessagesActivity activity = openChannel("bob");
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> texts(list).size() == 4);

        // Oldest first, so bob's new message is last.
        assertEquals(List.of("Hi Bob, lunch tomorrow?", "Sure, 12:30 at the usual place", "See you then @bob", "Menu"), texts(list));
        View own = list.getAdapter().getView(0, null, list);
        // alice's own message uses img_frame2 and hides img_frame; the photo row from bob does the
        // reverse.
        assertEquals(View.VISIBLE, own.findViewById(R.id.img_frame2).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.img_frame).getVisibility());
        View photo = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.img_frame).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.panel_location).getVisibility());

        ((View) ReflectionHelpers.getField(photo.getTag(), "embedImage")).performClick();
        // The embedded image's view, held in the row's tag, opens the photo viewer with the
        // annotation's URL.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://alpha-api.app.net/users/1002/cover", next.getStringExtra("com.selrotix.jive.extra.URL"));

        ((View) ReflectionHelpers.getField(photo.getTag(), "avatar")).performClick();
        // The avatar opens the sender's profile, given as @bob.
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("@bob", next.getStringExtra("com.selrotix.jive.extra.USERNAME"));
    }

    @Test
    public void sentMessageShowsInTheChannel() {
        signIn("alice", "1001");
        MessagesActivity activity = openChannel("bob");
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> texts(list).size() == 3);

        ((EditText) activity.findViewById(R.id.txt_message)).setText("On my way");
        activity.findViewById(R.id.btn_send).performClick();
        waitFor(() -> texts(list).size() == 4);
        // The sent message is appended as the newest, so it is the last row.
        assertEquals("On my way", texts(list).get(3));
    }

    @Test
    public void messageOverTheLimitIsNotQueued() {
        signIn("alice", "1001");
        MessagesActivity activity = openChannel("bob");
        EditText input = activity.findViewById(R.id.txt_message);
        // 257 characters is one over the limit, so the error is shown and the service queue stays
        // empty.
        input.setText(new String(new char[257]).replace('\0', 'x'));
        activity.findViewById(R.id.btn_send).performClick();
        waitFor(() -> shows(activity, activity.getString(R.string.msg_length_error)));
        assertEquals(0, App.getHoohaService().size());

        // 256 characters is accepted and queued at once. This pins the limit at 256.
        input.setText(new String(new char[256]).replace('\0', 'x'));
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(1, App.getHoohaService().size());
    }

    /** Opens the channel of that title from the channel list. */
    private MessagesActivity openChannel(String title) {
        // Goes through the channel list so the intent carries the extras the list itself sets.
        ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        ListView list = channels.findViewById(android.R.id.list);
        waitFor(() -> ChannelsActivityTest.rows(list).containsKey(title));
        list.performItemClick(null, ChannelsActivityTest.rowOf(list, title), 0);
        Intent intent = shadowOf(channels).getNextStartedActivity();
        return Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
    }

    /** Texts of the message rows, top to bottom. */
    private static List<String> texts(ListView list) {
        // Skips null items, and yields an empty list while no adapter is set.
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row != null) {
                // Column 10 of each row cursor holds the text that the assertions compare.
                texts.add(((Cursor) row).getString(10));
            }
        }
        return texts;
    }
}
