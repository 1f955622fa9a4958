/*
 * Exercises SettingsActivity. pref finds preferences by key, and click taps them through their
 * rows in the settings list, so the activity's own item-click handling runs. Effects are checked
 * outside the screen: started intents, the disk cache directory, alarms through the alarm manager
 * shadow, the local content database read by streamIds and tops, and the test server's push
 * registrations. The background sync test fetches each stream once before scheduling, so all three
 * top ids exist before a new post is compared against them.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.service.ServiceRequests;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivityTest extends AppTestBase {

    @Test
    public void showsVersionAndPlusSettingsAndMailsFeedback() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The version summary and the enabled mentions-notification switch are read straight after
        // setup, with no sign-in.
        assertEquals("2.0", pref(settings, R.string.pref_key_version).getSummary());
        assertTrue(pref(settings, R.string.pref_key_notification_mentions).isEnabled());

        click(settings, pref(settings, R.string.pref_key_feedback));
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Feedback goes out as an ACTION_SENDTO intent with a mailto URI.
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void clearsImageCacheAndShowsNewSize() throws Exception {
        File image = new File(App.getCache().getDiskCache().getCacheDir(), "cached");
        // Writes 2048 zero bytes into the image disk cache; the size summary shows them as "2.0
        // KB", since 2048 / 1024 = 2.0.
        Files.write(image.toPath(), new byte[2048]);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference cache = pref(settings, R.string.pref_key_img_cache);
        waitFor(() -> "2.0 KB".contentEquals(String.valueOf(cache.getSummary())));

        click(settings, cache);
        // Tapping the cache row empties the cache; the summary drops to "0 B" and the file is
        // gone.
        waitFor(() -> "0 B".contentEquals(String.valueOf(cache.getSummary())));
        assertFalse(image.exists());
    }

    @Test
    public void opensLicenceScreen() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = settings.getPreferenceScreen().getPreference(i);
            // Finds the licence row by matching its title against the licences string; only
            // top-level preferences are searched.
            if (settings.getString(R.string.licences).contentEquals(p.getTitle())) {
                click(settings, p);
            }
        }
        LicenceActivity licence = Robolectric.buildActivity(LicenceActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        WebView page = licence.findViewById(R.id.web_view);
        // The page loads from the bundled licence asset, which must hold at least one byte.
        assertEquals("file:///android_asset/licence.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = licence.getAssets().open("licence.html")) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void backgroundSyncRunsAtTheChosenIntervalUntilSwitchedOff() {
        signIn("alice", "1001");
        Context ctx = RuntimeEnvironment.getApplication();
        // One fetch of each stream gives home, mentions and global a top post id, which the wait
        // below needs before the alarm is scheduled.
        ServiceRequests.fetchTimelinePage(ctx, null, null, null);
        ServiceRequests.fetchMentionsPage(ctx, null, null, null);
        ServiceRequests.fetchGlobalPage(ctx, null, null, null);
        waitFor(() -> tops()[0] != null && tops()[1] != null && tops()[2] != null);

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // what picking "15 minutes" in the interval list does
        ((ListPreference) pref(controller.get(), R.string.pref_key_bg_update_interval)).setValue("15");
        // Idling lets the change handling schedule the alarm before the alarm manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // "15" is taken as minutes: 15 * 60 * 1000 = 900000 ms between runs.
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        // The settings screen is destroyed before the alarm fires, so the sync runs without it.
        controller.pause().stop().destroy();

        // Bob's post mentions alice, so after the sync it tops all three streams: home, mentions
        // and global.
        String id = server.createPost("bob", "Fresh bread for @alice");
        alarms.fireAlarm(alarm);
        waitFor(() -> id.equals(tops()[0]) && id.equals(tops()[1]) && id.equals(tops()[2]));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Tapping the switch turns background updates off, which must leave no alarm scheduled.
        click(settings, pref(settings, R.string.pref_key_bg_update));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void streamSettingsChangeWhatTheStreamFetches() {
        signIn("alice", "1001");
        Context ctx = RuntimeEnvironment.getApplication();
        String directed = server.createPost("bob", "@carol see you at noon");
        String mention = server.createPost("dave", "Coffee, @alice?");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Toggles the direct-mentions setting; the next timeline fetch then includes bob's post
        // addressed to @carol, but still not dave's mention of alice.
        click(settings, pref(settings, R.string.pref_key_direct_mentions));
        ServiceRequests.fetchTimelinePage(ctx, null, null, null);
        waitFor(() -> streamIds().contains(directed));
        assertFalse(streamIds().contains(mention));

        // Toggling the unified setting then brings the mention into the same stream.
        click(settings, pref(settings, R.string.pref_key_unified));
        ServiceRequests.fetchTimelinePage(ctx, null, null, null);
        waitFor(() -> streamIds().contains(mention));
    }

    @Test
    public void signOutUnregistersPushCancelsTheSyncClearsDataAndOpensTheWelcomeScreen() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Logs in directly with the server's token for alice rather than through signIn. The main
        // screen then registers for push, fills the stream and schedules the sync alarm.
        App.login(server.tokenFor("alice"));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.pushRegistrations().containsValue("alice") && !streamIds().isEmpty());
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, pref(settings, R.string.pref_key_logout));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the sign-out dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store what it finds; getNextStartedActivity
        // consumes the intent, so it is kept for the checks below.
        waitFor(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(WelcomeActivity.class.getName(), next[0].getComponent().getClassName());
        // After sign-out, the login, token, push registration, alarm and stored stream rows must
        // all be gone.
        assertFalse(App.isLoggedIn());
        assertNull(AppSettings.getToken());
        assertTrue(server.pushRegistrations().isEmpty());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(streamIds().isEmpty());
    }

    private static List<String> streamIds() {
        List<String> ids = new ArrayList<>();
        // Reads every post_id in the stream table; try-with-resources closes the cursor.
        try (Cursor c = ContentDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT post_id FROM stream", null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    /** Top post ids of stream, mentions and global. */
    private static String[] tops() {
        ContentDatabaseHelper db = ContentDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase tx = db.getReadableDatabase();
        // The order is home stream, mentions, global, matching indices 0, 1 and 2 in the tests.
        return new String[] {db.getTopStreamPostId(tx), db.getTopMentionsPostId(tx), db.getTopGlobalPostId(tx)};
    }

    private static Preference pref(SettingsActivity settings, int keyId) {
        // Looks the preference up by the key string behind the resource id.
        return settings.findPreference(settings.getString(keyId));
    }

    /** Taps the row of the preference in the settings list. */
    private static void click(SettingsActivity settings, Preference preference) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches the row by identity with the preference object; performItemClick gets only
            // the position and id, no view. A preference missing from the list fails the test with
            // its key.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        fail("not shown: " + preference.getKey());
    }
}
