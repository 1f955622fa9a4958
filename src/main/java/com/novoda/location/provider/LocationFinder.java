/*
 * Finds a single past fix without waiting for new updates.
 */
package com.novoda.location.provider;

import android.location.Location;

/**
 * Looks up the best last-known location.
 */
public interface LocationFinder {

    /**
     * minTime is compared with Location.getTime.
     */
    Location getLastBestLocation(int minDistance, long minTime);

    void cancel();

}
