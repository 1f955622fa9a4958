/*
 * Hands the Criteria straight to the LocationManager, which chooses the provider itself, instead
 * of looking up a provider first. Passive requests are inherited unchanged.
 */
package com.novoda.location.updates;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

public class CriteriaLocationUpdater extends BestProviderLocationUpdater {

	public CriteriaLocationUpdater(LocationManager locationManager) {
		super(locationManager);
	}

    @Override
    public void requestUpdatesWithCriteria(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent) {
        mLocationManager.requestLocationUpdates(minTime, minDistance, criteria, pendingIntent);
    }

}
