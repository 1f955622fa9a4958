/*
 * Shared base for updaters that register for location updates through a PendingIntent. Both public
 * entry points resolve an interval and an accuracy, either from PassiveSettings or from a
 * LocationConfig's passive values. They then hand these to requestUpdates, which subclasses
 * implement, and the accuracy is passed as the minimum distance.
 */
package com.novoda.location.updates;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.novoda.location.LocationConfig;
import com.novoda.location.provider.LocationComponents;
import com.novoda.location.provider.LocationUpdater;
import com.novoda.location.settings.PassiveSettings;

public abstract class BaseLocationUpdater implements LocationUpdater {

    protected LocationManager mLocationManager;

    protected BaseLocationUpdater(LocationManager locationManager) {
        mLocationManager = locationManager;
    }

    @Override
    public void requestLocationUpdates(Context context, PendingIntent pendingIntent) {
        PassiveSettings passiveSettings = new LocationComponents().getPassiveSettings();
        long interval = passiveSettings.getInterval(context);
        // The int accuracy is widened to long so it can be passed as minDistance.
        long accuracy = passiveSettings.getAccuracy(context);
        requestUpdates(interval, accuracy, pendingIntent);
    }
    
    @Override
    public void requestLocationUpdates(LocationConfig config, PendingIntent pendingIntent) {
        long interval = config.getPassiveUpdateInterval();
        long accuracy = config.getPassiveUpdateAccuracy();
        requestUpdates(interval, accuracy, pendingIntent);
    }

    /**
     * Subclasses decide which provider receives the request.
     */
    protected abstract void requestUpdates(long minTime, long minDistance, PendingIntent pendingIntent);

}
