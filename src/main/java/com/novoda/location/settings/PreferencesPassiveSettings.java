/*
 * Keeps the passive update settings under one private preference file. The values are written once
 * by configure and read one key at a time by the getters.
 */
package com.novoda.location.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.novoda.location.LocationConfig;

/**
 * Keeps the passive settings in SharedPreferences, so the receivers can read them when the app is
 * not running, e.g. after a reboot.
 */
public class PreferencesPassiveSettings implements PassiveSettings {

    private static final String PREFS_NAME = "com.novoda.location.passive";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_ACCURACY = "accuracy";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_RESTORE = "restore";

    /**
     * A config with passive updates enabled is also to be restored after a reboot.
     */
    @Override
    public void configure(Context context, LocationConfig config) {
        // All four keys go in one commit, which writes before returning. The enabled and restore
        // flags both take isPassiveUpdatesEnabled.
        prefs(context).edit()
                .putLong(KEY_INTERVAL, config.getPassiveUpdateInterval())
                .putInt(KEY_ACCURACY, config.getPassiveUpdateAccuracy())
                .putBoolean(KEY_ENABLED, config.isPassiveUpdatesEnabled())
                .putBoolean(KEY_RESTORE, config.isPassiveUpdatesEnabled())
                .commit();
    }

    @Override
    public long getInterval(Context context) {
        // 0 when configure has never run.
        return prefs(context).getLong(KEY_INTERVAL, 0L);
    }

    @Override
    public int getAccuracy(Context context) {
        return prefs(context).getInt(KEY_ACCURACY, 0);
    }

    @Override
    public boolean isEnabled(Context context) {
        // false until a config with passive updates enabled has been configured.
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    @Override
    public boolean shouldRestore(Context context) {
        return prefs(context).getBoolean(KEY_RESTORE, false);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

}
