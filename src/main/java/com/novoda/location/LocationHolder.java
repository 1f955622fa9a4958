/*
 * Gives every caller in the process the same DeviceLocationService, created on first use.
 * Receivers pass new fixes to it, and screens read the held fix.
 */
package com.novoda.location;

import android.location.Location;

/**
 * Holds the one location service of the process; the receivers hand their fixes to it here.
 */
public class LocationHolder {

    private static DeviceLocationService locationService;

    /**
     * Synchronized on the class, so two threads cannot each create a service.
     */
    public static synchronized LocationService getLocationService() {
        if (locationService == null) {
            locationService = new DeviceLocationService();
        }
        return locationService;
    }

    /**
     * Keeps the fix if it is better than the one held and then broadcasts the config's update
     * action.
     */
    public static void updateLocation(Location location) {
        ((DeviceLocationService) getLocationService()).setLocation(location);
    }

    /**
     * Null until a fix has been accepted.
     */
    public static Location getLocation() {
        return getLocationService().getLocation();
    }

}
