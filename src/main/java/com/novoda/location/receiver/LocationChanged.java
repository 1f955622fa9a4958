/*
 * Receives location-manager broadcasts and acts on two extras. A provider enabled or disabled
 * extra is re-sent as one of two app broadcast actions. A location extra replaces the location in
 * LocationHolder. The two extras are checked independently, so one intent can trigger both
 * effects.
 */
package com.novoda.location.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.novoda.location.LocationHolder;

public class LocationChanged extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            if (hasProviderEnabledExtra(intent)) {
                sendProviderStatusBroadcast(context, intent);
            }

            if (hasLocationExtra(intent)) {
                LocationHolder.updateLocation(getLocationExtra(intent));
            }
        }
    }

    private boolean hasProviderEnabledExtra(Intent intent) {
        return intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED);
    }

    private void sendProviderStatusBroadcast(Context context, Intent intent) {
        // The first action is chosen when the provider is enabled and the second when it is
        // disabled. The new intent carries no extras.
        Intent updateIntent = isProviderEnabled(intent) ? new Intent("com.novoda.location.ACTIVE_LOCATION_UPDATE_PROVIDER_ENABLED_ACTION") : new Intent("com.novoda.location.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED_ACTION");
        context.sendBroadcast(updateIntent);
    }

    private boolean isProviderEnabled(Intent intent) {
        // The false default cannot apply here, because this runs only after
        // hasProviderEnabledExtra has confirmed that the extra is present.
        return intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, false);
    }

    private boolean hasLocationExtra(Intent intent) {
        return intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED);
    }

    private Location getLocationExtra(Intent intent) {
        // The cast assumes the extra holds a Location. Any other type throws ClassCastException.
        return (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
    }
}
