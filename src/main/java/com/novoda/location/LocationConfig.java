/*
 * Holds the settings the location service reads. packageName and updateAction are fixed at
 * construction, and the interval, accuracy and passive values have defaults that setters may
 * change. DeviceLocationService keeps this object by reference, so a changed update interval takes
 * effect on the next startLocationUpdates. The passive values are copied to stored settings when
 * prepare runs.
 */
package com.novoda.location;

/**
 * Settings for the location service. The update action is broadcast, limited to packageName,
 * whenever a new fix is stored. Passive updates (fixes other apps cause) are off unless enabled.
 */
public class LocationConfig {

    private final String packageName;
    private final String updateAction;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes; the L suffix does the arithmetic in long.
     */
    private long updateInterval = 5 * 60 * 1000L;
    /**
     * Default of 100 meters.
     */
    private int accuracy = 100;
    private boolean passiveUpdatesEnabled;
    /**
     * 15 * 60 * 1000 = 900000 ms, fifteen minutes between passive updates by default.
     */
    private long passiveUpdateInterval = 15 * 60 * 1000L;
    /**
     * Default of 100 meters for passive fixes, stored by PreferencesPassiveSettings.configure.
     */
    private int passiveUpdateAccuracy = 100;

    public LocationConfig(String packageName, String updateAction) {
        this.packageName = packageName;
        this.updateAction = updateAction;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUpdateAction() {
        return updateAction;
    }

    /**
     * Minimum time between active updates in ms; also the maximum age of a reused fix.
     */
    public long getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }

    /**
     * In meters.
     */
    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public boolean isPassiveUpdatesEnabled() {
        return passiveUpdatesEnabled;
    }

    public void setPassiveUpdatesEnabled(boolean passiveUpdatesEnabled) {
        this.passiveUpdatesEnabled = passiveUpdatesEnabled;
    }

    public long getPassiveUpdateInterval() {
        return passiveUpdateInterval;
    }

    public void setPassiveUpdateInterval(long passiveUpdateInterval) {
        this.passiveUpdateInterval = passiveUpdateInterval;
    }

    public int getPassiveUpdateAccuracy() {
        return passiveUpdateAccuracy;
    }

    public void setPassiveUpdateAccuracy(int passiveUpdateAccuracy) {
        this.passiveUpdateAccuracy = passiveUpdateAccuracy;
    }

}
