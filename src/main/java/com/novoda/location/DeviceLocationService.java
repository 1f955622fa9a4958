/*
 * Implements LocationService on the platform LocationManager and keeps the best fix accepted so
 * far. prepare must run first, because every other method uses the context, config, manager,
 * updater and comparator that it sets. startLocationUpdates and stopLocationUpdates move the
 * registration between an active PendingIntent and a passive one, and both are rebuilt on each
 * call. Fixes reach setLocation through LocationHolder.updateLocation, and setLocation broadcasts
 * only when it keeps a new fix.
 */
package com.novoda.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.novoda.location.exception.NoProviderAvailable;
import com.novoda.location.lookup.LocationLookupTask;
import com.novoda.location.provider.LocationComponents;
import com.novoda.location.provider.LocationUpdater;
import com.novoda.location.provider.sampler.LocationSampler;
import com.novoda.location.receiver.LocationChanged;
import com.novoda.location.receiver.PassiveLocationChanged;
import com.novoda.location.util.LocationComparator;

/**
 * LocationService on Android's LocationManager. Starting updates first delivers the best
 * last-known fix, then asks for active updates sent to LocationChanged; while stopped, passive
 * updates go to PassiveLocationChanged when the config enables them.
 */
class DeviceLocationService implements LocationService {

    private Context context;
    private LocationConfig config;
    private LocationManager locationManager;
    private LocationUpdater locationUpdater;
    private LocationComparator comparator;
    private LocationLookupTask lookupTask;
    /**
     * The fix getLocation returns. It is null until setLocation accepts a first non-null fix.
     */
    private Location location;

    @Override
    public void prepare(Context context, LocationConfig config) {
        // Keeps the application context rather than the caller's, because the service outlives any
        // one screen through LocationHolder.
        this.context = context.getApplicationContext();
        this.config = config;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationComponents components = new LocationComponents();
        this.locationUpdater = components.getLocationUpdater(locationManager);
        this.comparator = new LocationComparator(config);
        // Writes the config's passive values to stored settings on every prepare, so receivers
        // that run without this object read the latest config.
        components.getPassiveSettings().configure(this.context, config);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public void startLocationUpdates() throws NoProviderAvailable {
        // Throws before touching any registration, so a failed start leaves the passive or active
        // requests as they were.
        if (!isGpsProviderEnabled() && !isNetworkProviderEnabled()) {
            throw new NoProviderAvailable();
        }
        if (config.isPassiveUpdatesEnabled()) {
            // Drops the passive registration so that only the active receiver gets fixes while
            // updates run; stopLocationUpdates adds it back.
            locationManager.removeUpdates(passiveIntent());
        }
        // A lookup left from an earlier start is cancelled, so only one task at a time samples
        // last-known fixes.
        if (lookupTask != null) {
            lookupTask.cancel(true);
        }
        lookupTask = new LocationLookupTask(new LocationSampler(locationManager, context), config);
        lookupTask.execute();

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // A minimum distance of 0 means only the config's interval limits how often
        // LocationChanged is called.
        locationUpdater.requestUpdatesWithCriteria(config.getUpdateInterval(), 0, criteria, activeIntent());
    }

    @Override
    public void stopLocationUpdates() {
        if (lookupTask != null) {
            lookupTask.cancel(true);
            lookupTask = null;
        }
        // Works because activeIntent rebuilds an equal PendingIntent: same component and request
        // code 0.
        locationManager.removeUpdates(activeIntent());
        if (config.isPassiveUpdatesEnabled()) {
            locationUpdater.requestLocationUpdates(config, passiveIntent());
        }
    }

    @Override
    public boolean isNetworkProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public boolean isGpsProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * A fix no better than the one held (see LocationComparator) is dropped without a broadcast.
     */
    void setLocation(Location newLocation) {
        if (newLocation == null || comparator.isNotBetterThan(newLocation, location)) {
            return;
        }
        location = newLocation;
        // The intent carries no fix; receivers limited to the config's package read it back
        // through getLocation.
        Intent intent = new Intent(config.getUpdateAction());
        intent.setPackage(config.getPackageName());
        context.sendBroadcast(intent);
    }

    private PendingIntent activeIntent() {
        Intent intent = new Intent(context, LocationChanged.class);
        // PendingIntents with the same target component and request code compare equal, so
        // removeUpdates cancels what requestUpdatesWithCriteria registered.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The same PendingIntent RestorePassiveListenerBoot registers after a reboot.
     */
    private PendingIntent passiveIntent() {
        Intent intent = new Intent(context, PassiveLocationChanged.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
