/*
 * Contract for the passive-update settings. configure takes a LocationConfig, and each query reads
 * its value through a Context.
 */
package com.novoda.location.settings;

import android.content.Context;

import com.novoda.location.LocationConfig;

public interface PassiveSettings {
    
    public abstract void configure(Context context, LocationConfig config);

    public abstract long getInterval(Context context);

    public abstract int getAccuracy(Context context);

    public abstract boolean isEnabled(Context context);

    public abstract boolean shouldRestore(Context context);

}
