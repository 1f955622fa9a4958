package com.novoda.location.provider;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;

import com.novoda.location.LocationConfig;

/**
 * Registers a PendingIntent for location updates with the LocationManager.
 */
public interface LocationUpdater {

    /**
     * Passive updates with the interval and accuracy stored in the passive settings.
     */
    void requestLocationUpdates(Context context, PendingIntent pendingIntent);

    /**
     * Passive updates with the config's passive interval and accuracy.
     */
    void requestLocationUpdates(LocationConfig config, PendingIntent pendingIntent);

    /**
     * Active updates from the provider that best meets the criteria.
     */
    void requestUpdatesWithCriteria(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent);

}
