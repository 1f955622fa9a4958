// Stand-in for com.google.android.gcm.GCMRegistrar (Google GCM client library). There is no
// Google server here: register makes a registration id locally and hands it to the app's
// GCMIntentService as GCM would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = createServiceIntent(context);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.startService(intent);
    }

    public static void unregister(Context context) {
        Intent intent = createServiceIntent(context);
        intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName());
        context.startService(intent);
    }

    /**
     * Returns "" when the device is not registered.
     */
    public static String getRegistrationId(Context context) {
        // Unlike GCMRegistrar, the id is not cleared when the app's version code changes.
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        // No expiry is checked; GCMRegistrar treats the flag as false once its lifespan has
        // passed.
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /**
     * Does nothing; GCMRegistrar unregisters its retry receiver here.
     */
    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    /**
     * Returns the id that was stored.
     */
    static String clearRegistrationId(Context context) {
        String oldRegId = getRegistrationId(context);
        setRegistrationId(context, "");
        return oldRegId;
    }

    static Intent forwardToService(Context context, Intent intent) {
        return new Intent(intent).setClassName(context.getPackageName(),
                context.getPackageName() + ".GCMIntentService");
    }

    private static Intent createServiceIntent(Context context) {
        return forwardToService(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
