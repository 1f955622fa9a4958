/*
 * Opens MainActivity as a signed-in user and checks how connection failures are handled. A refused
 * token signs the user out, clears the stored user id, moves to WelcomeActivity and shows the
 * logout warning. A server that cannot be reached shows only the connection warning and keeps the
 * user signed in.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;
import com.selrotix.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseActivityTest extends AppTestBase {

    @Test
    public void refusedTokenSignsTheUserOutWithTheWarning() {
        signIn("alice", "1001");
        // Replaces the valid token with one the server refuses.
        App.login("tok_revoked");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the started intent for the checks below.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WelcomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(App.isLoggedIn());
        assertNull(AppSettings.getUserId());
        waitForShown(activity, activity.getString(R.string.unauthorized_access_logout));
    }

    @Test
    public void otherConnectionErrorsShowTheConnectionWarning() {
        signIn("alice", "1001");
        // Stopping the server makes requests fail to connect rather than be refused.
        StandInServer.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitForShown(activity, "No connection available.");
        assertTrue(App.isLoggedIn());
    }
}
