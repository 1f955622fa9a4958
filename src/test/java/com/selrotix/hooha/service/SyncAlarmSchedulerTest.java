/*
 * Drives the sync alarm's saved intent through an APIService directly. With no network, and while
 * a screen is resumed, the top global post id must not change. Once the screen pauses, bob's new
 * post becomes the top.
 */
package com.selrotix.hooha.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.ui.LicenceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SyncAlarmSchedulerTest extends AppTestBase {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void alarmSyncFetchesNothingOfflineOrWhileAScreenIsShown() {
        signIn("alice", "1001");
        // A first global page makes topGlobal non-null before the alarm is tried.
        ServiceRequests.fetchGlobalPage(ctx, null, null, null);
        waitFor(() -> topGlobal() != null);
        SyncAlarmScheduler.scheduleUpdateAlarm(ctx, false);
        Intent alarm = shadowOf(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().operation).getSavedIntent();
        // handleRequest is called directly, so each fetch either happens or is skipped before the
        // next assertion.
        APIService api = Robolectric.buildService(APIService.class).create().get();
        // Posted after the first page, so only a sync can bring it in.
        String id = server.createPost("bob", "Fresh bread");

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        api.handleRequest(alarm);
        assertNotEquals(id, topGlobal());

        shadowOf(cm).setActiveNetworkInfo(network);
        // A resumed screen is enough to skip the sync.
        ActivityController<LicenceActivity> screen = Robolectric.buildActivity(LicenceActivity.class).setup();
        api.handleRequest(alarm);
        assertNotEquals(id, topGlobal());

        // After pause, no screen is shown and the sync runs.
        screen.pause();
        api.handleRequest(alarm);
        assertEquals(id, topGlobal());
    }

    private String topGlobal() {
        ContentDatabaseHelper db = ContentDatabaseHelper.getInstance(ctx);
        // The query reads the current top global post id from the database singleton.
        return db.getTopGlobalPostId(db.getReadableDatabase());
    }
}
