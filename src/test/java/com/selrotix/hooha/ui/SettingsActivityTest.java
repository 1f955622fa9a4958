package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;
import com.selrotix.hooha.data.PostUris;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsActivityTest extends AppTestBase {

    @Test
    public void signOutUnregistersPushCancelsTheSyncClearsDataAndOpensTheWelcomeScreen() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        App.login(server.tokenFor("alice"));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.pushRegistrations().containsValue("alice") && posts() > 0);
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = activity.getListView();
        String key = activity.getString(R.string.pref_key_logout);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WelcomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(App.isLoggedIn());
        assertNull(AppSettings.getToken());
        assertTrue(server.pushRegistrations().isEmpty());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(0, posts());
    }

    private static int posts() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(PostUris.getStreamUri(), null, null, null, null)) {
            return c.getCount();
        }
    }
}
