/*
 * Chooses which updater and passive settings the location service uses. A Criteria-based updater
 * is chosen on Gingerbread or later, and a best-provider updater otherwise. A new
 * PreferencesPassiveSettings is returned on each call; it keeps no state of its own.
 */
package com.novoda.location.provider;

import android.location.LocationManager;

import com.novoda.location.settings.PassiveSettings;
import com.novoda.location.settings.PreferencesPassiveSettings;
import com.novoda.location.updates.BestProviderLocationUpdater;
import com.novoda.location.updates.CriteriaLocationUpdater;
import com.novoda.location.util.SdkVersion;

/**
 * Picks the implementations that fit the running platform.
 */
public class LocationComponents {

    public PassiveSettings getPassiveSettings() {
        return new PreferencesPassiveSettings();
    }

    public LocationUpdater getLocationUpdater(LocationManager locationManager) {
        // The LocationManager request that takes a Criteria with a PendingIntent was added at this
        // platform level.
        if (SdkVersion.isGingerbreadOrLater()) {
            return new CriteriaLocationUpdater(locationManager);
        }
        return new BestProviderLocationUpdater(locationManager);
    }

}
