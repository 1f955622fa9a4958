/*
 * Tests how a mention push is turned into a notification. Pushes are sent as broadcasts, or as a
 * directly started GCMIntentService, with a JSON message from bob. The assertions read the
 * notification with id 101 through the notification manager's shadow. The first test follows one
 * push to a thread notification, a second push to a "2 mentions" summary, and the thread screen
 * the first notification opens. The second test shows that the mention preference suppresses the
 * notification, and that the tone, vibrate and LED preferences shape it.
 */
package com.selrotix.hooha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;

import com.selrotix.hooha.ui.MentionsActivity;
import com.selrotix.hooha.ui.ThreadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class GCMIntentServiceTest extends AppTestBase {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void mentionPushNotifiesWithItsThreadAndFurtherOnesCount() {
        signIn("alice", "1001");
        String id = server.createPost("bob", "@alice lunch tomorrow?");
        // The receiver's work goes through started services, which waitFor delivers.
        ctx.sendBroadcast(push(id, "@alice lunch tomorrow?"));
        waitFor(() -> shadowOf(nm).getNotification(101) != null);
        Notification one = shadowOf(nm).getNotification(101);
        assertEquals("@bob", shadowOf(one).getContentTitle());
        assertEquals("@alice lunch tomorrow?", shadowOf(one).getContentText());
        assertNotNull(one.getLargeIcon());
        // With no alert preferences set, the default sound plus default vibrate and lights are
        // used.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, one.sound);
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, one.defaults);
        Intent thread = shadowOf(one.contentIntent).getSavedIntent();
        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());

        // A second push to the same notification id turns it into a count that opens
        // MentionsActivity instead of the thread.
        ctx.sendBroadcast(push(id, "@alice and dinner?"));
        // contentEquals compares the CharSequence title without converting it first.
        waitFor(() -> "2 mentions".contentEquals(shadowOf(shadowOf(nm).getNotification(101)).getContentTitle()));
        Notification two = shadowOf(nm).getNotification(101);
        assertEquals(MentionsActivity.class.getName(),
                shadowOf(two.contentIntent).getSavedIntent().getComponent().getClassName());

        // Opens the thread screen with the intent saved in the first notification.
        ThreadActivity screen = Robolectric.buildActivity(ThreadActivity.class, thread).setup().get();
        waitFor(() -> {
            ListView list = screen.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        Cursor post = (Cursor) ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getItem(0);
        assertEquals("@alice lunch tomorrow?", post.getString(post.getColumnIndexOrThrow("text")));
    }

    @Test
    public void mentionSettingOffGivesNoneAndAlertSettingsApply() {
        signIn("alice", "1001");
        String tone = "content://media/internal/audio/media/7";
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.pref_key_notification_mentions), false)
                .putBoolean(ctx.getString(R.string.pref_key_notification_vibrate), false)
                .putBoolean(ctx.getString(R.string.pref_key_notification_led), false)
                .putString(ctx.getString(R.string.pref_key_notification_tone), tone).commit();
        // Started directly with start id 1, outside waitFor's service map; the same instance is
        // reused with id 2 below.
        ServiceController<GCMIntentService> gcm = Robolectric.buildService(GCMIntentService.class,
                push("1014", "@alice hello")).create().startCommand(0, 1);
        // stopSelf with id 1 shows the push was fully handled, here without a notification.
        waitFor(() -> shadowOf(gcm.get()).getStopSelfId() == 1);
        assertNull(shadowOf(nm).getNotification(101));

        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.pref_key_notification_mentions), true).commit();
        gcm.startCommand(0, 2);
        waitFor(() -> shadowOf(nm).getNotification(101) != null);
        Notification n = shadowOf(nm).getNotification(101);
        assertEquals("@bob", shadowOf(n).getContentTitle());
        assertEquals(Uri.parse(tone), n.sound);
        // Vibrate and LED switched off leave no defaults and no lights flag; the chosen tone
        // becomes the sound.
        assertEquals(0, n.defaults);
        assertEquals(0, n.flags & Notification.FLAG_SHOW_LIGHTS);
    }

    /** A mention from bob as GCM delivers it. */
    private static Intent push(String postId, String text) {
        // postId and text are spliced into the JSON unescaped, so they must not contain quotes or
        // backslashes; the thread id is set equal to the post id.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.selrotix.hooha")
                .putExtra("message", "{\"id\":\"" + postId + "\",\"thread\":\"" + postId + "\",\"title\":\"@bob\","
                        + "\"text\":\"" + text + "\",\"avatar\":\"https://alpha-api.app.net/stream/0/users/1002/avatar\"}");
    }
}
