/*
 * Registers with the LocationManager either on the best enabled provider that matches a Criteria
 * or on the passive provider.
 */
package com.novoda.location.updates;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

public class BestProviderLocationUpdater extends BaseLocationUpdater {

    public BestProviderLocationUpdater(LocationManager locationManager) {
        super(locationManager);
    }

    @Override
    public void requestUpdatesWithCriteria(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent) {
        String bestProvider = mLocationManager.getBestProvider(criteria, true);
        // With enabledOnly set to true, getBestProvider returns null when no enabled provider
        // matches. In that case no request is made and nothing reports it.
        if (bestProvider != null) {
            mLocationManager.requestLocationUpdates(bestProvider, minTime, minDistance, pendingIntent);
        }
    }
    
    @Override
    public void requestUpdates(long minTime, long minDistance, PendingIntent pendingIntent) {
        // The passive provider only delivers fixes that other requesters cause to be computed.
        mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTime, minDistance, pendingIntent);
    }

}
