/*
 * Tests composing a new private message. openComposer reaches the composer through the new-message
 * item of the channel list, so it gets the intent the app itself builds, then gives the window
 * focus. The tests pick recipients through the username autocomplete, which suggests only users
 * alice follows once they have been loaded into the users content provider. They check that
 * sending finishes the screen and empties the service queue, and that the server then holds the
 * new channel.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;
import com.selrotix.hooha.data.UsersContract;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.hooha.ui.widget.UsernameAutoCompleteTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class MessageCreateActivityTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void sendsNewMessageToPickedUsers() {
        signIn("alice", "1001");
        // The autocomplete suggests the users alice follows, once their list has been loaded.
        Context app = RuntimeEnvironment.getApplication();
        // Loads alice's following list into the content provider; the test waits until the query
        // returns her two followed users.
        ServiceRequests.fetchUserFollowing(app, null, "alice", null);
        waitFor(() -> count(app, UsersContract.followingUri("alice")) == 2);
        MessageCreateActivity activity = openComposer();

        UsernameAutoCompleteTextView to = activity.findViewById(R.id.txt_usernames);
        waitFor(() -> to.getAdapter() != null);
        type(to, "@bob @ca");
        // Only one followed user starts with "ca", so the filter leaves one suggestion.
        waitFor(() -> to.getAdapter().getCount() == 1);
        // under Robolectric the filtered list does not pop up by itself
        to.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(to, "mPopup")).performItemClick(0);
        // Picking the suggestion replaces the partial "@ca" with the full name and a trailing
        // space, and leaves "@bob" as it was.
        assertEquals("@bob @carol ", to.getText().toString());

        type(activity.findViewById(R.id.txt_msg), "Film tonight?");
        shadowOf(activity).clickMenuItem(R.id.menu_message);
        // The screen finishes as soon as the message is handed off. Sending goes on afterwards
        // until the service's queue is empty.
        assertTrue(activity.isFinishing());
        waitFor(() -> App.getHoohaService().size() == 0);

        // The channel is read as carol, one of the recipients, so this also checks that it reached
        // her.
        Map<String, Object> channel = ((List<Map<String, Object>>) server.call("carol", "GET", "channels", null).get("data")).get(0);
        assertEquals("Film tonight?", ((Map<String, Object>) channel.get("recent_message")).get("text"));
        // The sender, alice, owns the channel, and the two picked users are its writers, in the
        // order picked.
        assertEquals("1001", ((Map<String, Object>) channel.get("owner")).get("id"));
        assertEquals(List.of("1002", "1003"), ((Map<String, Object>) channel.get("writers")).get("user_ids"));
    }

    @Test
    public void withoutValidUserShowsWarningAndSendsNothing() {
        signIn("alice", "1001");
        MessageCreateActivity activity = openComposer();
        type(activity.findViewById(R.id.txt_usernames), "@nobody ");
        type(activity.findViewById(R.id.txt_msg), "Hello?");
        shadowOf(activity).clickMenuItem(R.id.menu_message);

        // Waits rather than asserting at once, because the warning may be shown after the menu
        // click returns.
        waitFor(() -> shows(activity, activity.getString(R.string.msg_invalid_users)));
        assertFalse(activity.isFinishing());
        // Nothing was queued, so the invalid recipient stopped the send before it reached the
        // service.
        assertEquals(0, App.getHoohaService().size());
    }

    @Test
    public void backLeavesTheRecreatedComposerAndItsDelayedFocusFindsNoScreen() {
        signIn("alice", "1001");
        ActivityController<MessageCreateActivity> composer = Robolectric.buildActivity(MessageCreateActivity.class).setup();
        // Recreating before back checks that the rebuilt activity still finishes on back.
        composer.recreate();
        composer.get().onBackPressed();
        assertTrue(composer.get().isFinishing());
        // The test asserts nothing after idling. It passes if the delayed focus request runs after
        // destroy without throwing.
        composer.pause().stop().destroy();
        // the input asks for focus 200 ms after the screen was made
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The composer opened from the channel list's new-message item, its window focused. */
    private MessageCreateActivity openComposer() {
        // Starting from the channel list gives the composer the intent the app builds for it.
        ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        shadowOf(channels).clickMenuItem(R.id.menu_new_msg);
        MessageCreateActivity activity = Robolectric.buildActivity(MessageCreateActivity.class,
                shadowOf(channels).getNextStartedActivity()).setup().get();
        // Robolectric does not give the window focus by itself; the composer's input needs it to
        // take typing and show suggestions.
        Shadow.<ShadowViewRootImpl>extract(activity.getWindow().getDecorView().getViewRootImpl()).callWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types the text at the cursor, as the keyboard does. */
    private static void type(EditText input, String text) {
        // Focus first, so the field takes the insert as the active input. Inserting at the
        // selection start keeps any text after the cursor.
        input.requestFocus();
        input.getText().insert(input.getSelectionStart(), text);
    }

    /**
     * Returns the row count of a one-column query on uri, or -1 if the resolver gives no cursor.
     * try-with-resources closes the cursor, and does nothing when it is null.
     */
    private static int count(Context context, android.net.Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, new String[] {"user.username"}, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }
}
