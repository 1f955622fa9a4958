/*
 * Whatever broadcast it receives, it re-registers the passive location request when
 * PassiveSettings says passive updates are both enabled and due to be restored. The request uses
 * the interval and accuracy held in PassiveSettings and delivers to PassiveLocationChanged through
 * a PendingIntent.
 */
package com.novoda.location.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.novoda.location.provider.LocationComponents;
import com.novoda.location.provider.LocationUpdater;
import com.novoda.location.settings.PassiveSettings;

public class RestorePassiveListenerBoot extends BroadcastReceiver {
        
    @Override
    public void onReceive(Context context, Intent intent) {
        PassiveSettings passiveSettings = new LocationComponents().getPassiveSettings();
        if(passiveSettings.isEnabled(context) && passiveSettings.shouldRestore(context)) {
            reregisterPassiveListener(context);
        }
    }

    private void reregisterPassiveListener(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationUpdater locationUpdaterStrategy = new LocationComponents().getLocationUpdater(locationManager);
        locationUpdaterStrategy.requestLocationUpdates(context, createPassiveIntent(context));
    }
    
    private PendingIntent createPassiveIntent(Context context) {
        Intent intent = new Intent(context, PassiveLocationChanged.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, this matches any existing pending intent
        // for the same explicit intent. The existing one is reused with its extras updated rather
        // than a second one being created.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
