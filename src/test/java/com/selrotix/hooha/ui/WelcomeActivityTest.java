/*
 * Robolectric tests of the start-up screen in three stored states, built on AppTestBase's server,
 * signIn and waitFor helpers. Signed out, the launcher intent must resolve to WelcomeActivity, the
 * sign-in button shows, and the timeline list fills and then grows once scrolled near its end.
 * Signed in with stored version code 19, a dialog asks for a new sign-in, and its positive button
 * opens LoginNewActivity. With a token and version code 20, the activity starts MainActivity and
 * finishes. Each test stores its state before building the activity, so the state is in place when
 * setup runs.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void showsGlobalTimelineWhenSignedOutAndPagesOlderPostsAtTheBottom() {
        // Thirty posts by one author are more than the 20 rows the first wait asks for, so the
        // list can fill past that before the test scrolls.
        for (int i = 0; i < 30; i++) {
            server.createPost("dave", "post " + i);
        }
        // App and the launcher come up as the manifest declares them.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Resolving the launcher intent through the package manager checks the manifest's launcher
        // entry, not just that the class exists.
        assertEquals(WelcomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.btn_login).isShown());
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
        assertTrue(list.isShown());

        // Selecting the second-to-last row brings the list to its end; the next wait passes only
        // once the adapter holds more than 21 rows.
        list.setSelection(list.getCount() - 2);
        waitFor(() -> list.getAdapter().getCount() > 21);
    }

    @Test
    public void asksToSignInAgainWhenTheStoredVersionIsOld() {
        signIn("alice", "1001");
        // Version code 19 counts as old here, while the third test stores 20 and sees no dialog,
        // so the cut-off lies between the two.
        AppSettings.saveVersionCode(19);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startWithAStoredSignInOpensTheHomeStream() {
        AppSettings.saveToken(server.tokenFor("alice"));
        AppSettings.saveVersionCode(20);
        // App.onCreate is run again after the token and version are saved, so whatever the
        // application reads at start-up sees them.
        RuntimeEnvironment.getApplication().onCreate();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
