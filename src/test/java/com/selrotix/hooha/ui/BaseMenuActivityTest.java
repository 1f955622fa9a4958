/*
 * Opens MainActivity after a login that stored only a token. It checks the first-run setup that
 * follows: the progress dialog, the saved user id and name, push registration on the server, and a
 * scheduled alarm. If the profile cannot be fetched, it checks that the progress ends with the
 * error shown.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;
import com.selrotix.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BaseMenuActivityTest extends AppTestBase {

    @Test
    public void afterSignInStoresTheUserRegistersForPushAndSchedulesTheSync() {
        // Unlike signIn, no user id or name is saved, so the activity has to fetch them.
        App.login(server.tokenFor("alice"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is already up straight after setup.
        assertTrue(activity.progressDialog.isShowing());

        // Registration for alice and a closed dialog must both hold before the stored values are
        // checked.
        waitFor(() -> server.pushRegistrations().containsValue("alice") && !activity.progressDialog.isShowing());
        assertEquals("1001", AppSettings.getUserId());
        assertEquals("alice", AppSettings.getUsername());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void profileThatCannotBeFetchedEndsTheProgressWithTheError() {
        App.login(server.tokenFor("alice"));
        // With the server gone, the profile request fails.
        StandInServer.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitForShown(activity, activity.getString(R.string.init_user_error));
        assertFalse(activity.progressDialog.isShowing());
    }
}
