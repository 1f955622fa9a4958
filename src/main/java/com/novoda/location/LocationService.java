/*
 * The operations the app uses to start, stop and read device location. prepare must come first,
 * and startLocationUpdates fails with NoProviderAvailable when neither GPS nor network is enabled.
 */
package com.novoda.location;

import android.content.Context;
import android.location.Location;

import com.novoda.location.exception.NoProviderAvailable;

/**
 * The app's access to the device location. New fixes are announced by a broadcast of the
 * config's update action.
 */
public interface LocationService {

    void prepare(Context context, LocationConfig config);

    /**
     * The best fix so far, or null.
     */
    Location getLocation();

    void startLocationUpdates() throws NoProviderAvailable;

    /**
     * Also switches to passive updates when the config enables them.
     */
    void stopLocationUpdates();

    boolean isNetworkProviderEnabled();

    boolean isGpsProviderEnabled();

}
