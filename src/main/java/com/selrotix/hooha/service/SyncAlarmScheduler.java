/*
 * Manages one repeating AlarmManager alarm whose PendingIntent starts APIService with MATCH 90 and
 * no receiver. getOperation builds that PendingIntent the same way every time, so scheduling, the
 * already-set check and cancelling all refer to the same alarm.
 */
package com.selrotix.hooha.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.selrotix.hooha.AppSettings;
import com.selrotix.lib.util.Logger;

/**
 * Repeating alarm that runs the background sync (APIService MATCH 90).
 */
public final class SyncAlarmScheduler {

    private static final String TAG = Logger.makeTag("SyncAlarmScheduler");

    private SyncAlarmScheduler() {
    }

    /**
     * Does nothing while background updates are off. Without reschedule an existing alarm is kept.
     */
    public static void scheduleUpdateAlarm(Context ctx, boolean reschedule) {
        if (!AppSettings.isBackgroundUpdateEnabled()) {
            return;
        }
        // FLAG_NO_CREATE returns null instead of creating, so a non-null result means a matching
        // PendingIntent still exists.
        if (!reschedule && getOperation(ctx, PendingIntent.FLAG_NO_CREATE) != null) {
            Logger.debug(TAG, "update alarm already set");
            return;
        }
        // The setting is in minutes: 15 gives 15*60*1000 = 900000 ms, and 60L keeps the product in
        // long.
        long interval = AppSettings.getBackgroundUpdateInterval() * 60L * 1000L;
        Logger.debug(TAG, "scheduling update alarm every %d ms", interval);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; the first run comes one interval from now,
        // and setting the same PendingIntent again replaces the earlier alarm.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval,
                getOperation(ctx, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void cancelUpdateAlarm(Context ctx) {
        PendingIntent operation = getOperation(ctx, PendingIntent.FLAG_NO_CREATE);
        if (operation != null) {
            Logger.debug(TAG, "cancelling update alarm");
            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(operation);
            // Cancelling the PendingIntent too makes later FLAG_NO_CREATE lookups return null, so
            // a later scheduleUpdateAlarm without reschedule sets a fresh alarm.
            operation.cancel();
        }
    }

    private static PendingIntent getOperation(Context ctx, int flags) {
        return PendingIntent.getService(ctx, 0, ServiceRequests.createIntent(ctx, null, 90), flags);
    }
}
