/*
 * Reads the device's SDK level once, when the class loads. It exposes whether that level is at
 * least Gingerbread and whether it is at least Froyo.
 */
package com.novoda.location.util;

import android.os.Build;

public class SdkVersion {

    private static final int sdkVersion;
    private static final boolean gingerbreadOrLater;
    private static final boolean froyoOrLater;

    static {
        int sdk;
        try {
            // SDK_INT is read by reflection. If the field is missing or unreadable, the older
            // string field SDK is parsed instead.
            sdk = Build.VERSION.class.getField("SDK_INT").getInt(null);
        } catch (Exception e) {
            sdk = Integer.parseInt(Build.VERSION.SDK);
        }
        sdkVersion = sdk;
        gingerbreadOrLater = sdkVersion >= Build.VERSION_CODES.GINGERBREAD;
        froyoOrLater = sdkVersion >= Build.VERSION_CODES.FROYO;
    }

    public static final boolean isGingerbreadOrLater() {
        return gingerbreadOrLater;
    }

    public static final boolean isFroyoOrLater() {
        return froyoOrLater;
    }
}
