/*
 * Looks up the best recent location on a background thread and stores it in the shared
 * LocationHolder on the UI thread. The constructor copies the accuracy and the update interval
 * from the config, and the interval is used as the maximum age of a fix. Cancelling the task also
 * cancels the finder's lookup.
 */
package com.novoda.location.lookup;

import android.location.Location;
import android.os.AsyncTask;

import com.novoda.location.LocationConfig;
import com.novoda.location.LocationHolder;
import com.novoda.location.provider.LocationFinder;

public class LocationLookupTask extends AsyncTask<Void, Void, Location> {

    private LocationFinder provider;
    private long maxAgeMillis;
    private int accuracy;

    public LocationLookupTask(LocationFinder provider, LocationConfig config) {
        this.provider = provider;
        this.accuracy = config.getAccuracy();
        this.maxAgeMillis = config.getUpdateInterval();
    }

    @Override
    protected Location doInBackground(Void... params) {
        return lookupLocation(params);
    }

    @Override
    protected void onPostExecute(Location result) {
        deliverLocation(result);
    }

    @Override
    protected void onCancelled() {
        provider.cancel();
    }

    protected Location lookupLocation(Void... params) {
        // The finder receives the earliest acceptable timestamp. For example, with a 3000 ms
        // interval and a clock of 10000, minTime is 7000.
        long minTime = System.currentTimeMillis() - maxAgeMillis;
        return provider.getLastBestLocation(accuracy, minTime);
    }

    protected void deliverLocation(Location location) {
        // A null result means no fix was found, and it is dropped so that the holder keeps its
        // previous location.
        if (location != null) {
            LocationHolder.updateLocation(location);
        }
    }

}
