/*
 * Tests the sign-in screen through its form. The submit helper fills the username and password
 * fields and clicks the login button; each test then checks the outcome. A good sign-in finishes
 * the screen, opens MainActivity and stores the server's token. Empty fields show field errors and
 * send nothing. A name the server refuses shows the server's message and leaves the user signed
 * out.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginNewActivityTest extends AppTestBase {

    /**
     * Builds a fresh activity for each call. It enters the values before clicking, because the
     * button reads the fields when it is pressed.
     */
    private LoginNewActivity submit(String username, String password) {
        LoginNewActivity activity = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txt_username)).setText(username);
        ((EditText) activity.findViewById(R.id.txt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void signsInAndOpensTheHomeStream() {
        LoginNewActivity activity = submit("alice", "secret");
        // Sign-in runs asynchronously, so the test waits for the screen to finish before checking
        // what it started.
        waitFor(activity::isFinishing);

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(App.isLoggedIn());
        // The saved token must be exactly the one the server issued for alice.
        assertEquals(server.tokenFor("alice"), AppSettings.getToken());
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndSendNothing() {
        LoginNewActivity activity = submit("", "");
        // Idling runs any work posted by the click, so a request that was about to start would
        // have shown by now.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Required", ((EditText) activity.findViewById(R.id.txt_username)).getError().toString());
        assertEquals("Required", ((EditText) activity.findViewById(R.id.txt_password)).getError().toString());
        // No dialog appears, so no sign-in was started; the errors alone stopped it.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(App.isLoggedIn());
    }

    @Test
    public void refusedSignInShowsTheServersError() {
        // The space makes the name invalid for the server. The server's reply, title and
        // explanation, is what the screen shows.
        LoginNewActivity activity = submit("no one", "secret");
        waitForShown(activity, "Invalid username\nUsernames are letters, digits and _ only.");

        assertFalse(App.isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
