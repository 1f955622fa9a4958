/*
 * Chooses one fix from the last-known locations of all providers, without requesting any updates.
 * minTime is an absolute time compared with Location.getTime, not an age.
 */
package com.novoda.location.provider.sampler;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.novoda.location.provider.LocationFinder;

/**
 * Reads the last-known fix of every provider: the most accurate fix newer than minTime wins; when
 * none is that new, the newest older fix is returned instead.
 */
public class LocationSampler implements LocationFinder {

    private final LocationManager locationManager;

    public LocationSampler(LocationManager locationManager, Context context) {
        this.locationManager = locationManager;
    }

    @Override
    public Location getLastBestLocation(int minDistance, long minTime) {
        Location best = null;
        boolean bestIsFresh = false;
        // Example with minTime 1500: gps at time 1000, accuracy 50, is kept first as the newest
        // stale fix. Network at time 2000, accuracy 20, is fresh and replaces it.
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            if (location.getTime() > minTime) {
                // best is non-null whenever bestIsFresh is true, so the accuracy read cannot fail.
                // On equal accuracy the earlier provider stays.
                if (!bestIsFresh || location.getAccuracy() < best.getAccuracy()) {
                    best = location;
                    bestIsFresh = true;
                }
            } else if (!bestIsFresh && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // Null when no provider has a last-known fix.
        return best;
    }

    @Override
    public void cancel() {
        // Nothing to cancel: only last-known fixes are read, no updates are requested.
    }

}
