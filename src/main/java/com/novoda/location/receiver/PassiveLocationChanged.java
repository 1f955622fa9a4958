/*
 * Handles broadcasts from the passive location request. An intent carrying a location is stored at
 * once. Otherwise the sampler is asked for the last best fix within the passive interval and
 * accuracy from PassiveSettings. That fix is stored only if the held location is stale and the new
 * fix is far enough away from it.
 */
package com.novoda.location.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.novoda.location.LocationHolder;
import com.novoda.location.provider.LocationComponents;
import com.novoda.location.provider.sampler.LocationSampler;
import com.novoda.location.settings.PassiveSettings;

public class PassiveLocationChanged extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is dereferenced without a null check.
        if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
            deliverLocation((Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED));
        } else {
            PassiveSettings passiveSettings = new LocationComponents().getPassiveSettings();
            long interval = passiveSettings.getInterval(context);
            int accuracy = passiveSettings.getAccuracy(context);
            // For example, an interval of 60000 ms at a clock of 100000 gives a minTime of 40000.
            long minTime = System.currentTimeMillis() - interval;
            
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            LocationSampler currentLocationProvider = new LocationSampler(locationManager, context);
            
            Location location = currentLocationProvider.getLastBestLocation(accuracy, minTime);
            deliverIfBetter(location, accuracy, minTime);
        }
    }

    private void deliverIfBetter(Location location, int accuracy, long minTime) {
        Location currentBest = LocationHolder.getLocation();
        // The held fix counts as stale when there is none or when its timestamp is at or before
        // minTime.
        boolean tooOld = currentBest == null || (currentBest.getTime() <= minTime);
        // without a current location or a new one there is no distance to compare
        boolean movedEnough = currentBest == null || location == null || !(currentBest.distanceTo(location) < accuracy);
        // Both conditions must hold. For example, with accuracy 5, a held fix at time 5000 against
        // a minTime of 7000 is stale. A new fix 3 m from it is not delivered, while one 5 m or
        // more away is, because a distance equal to the accuracy counts as moved.
        boolean deliverLocation = tooOld && movedEnough;
        if (deliverLocation) {
            deliverLocation(location);
        }
    }

    private void deliverLocation(Location location) {
        // A null fix is dropped, so LocationHolder is never set to null from here.
        if(location != null) {        
            LocationHolder.updateLocation(location);
        }
    }

}
