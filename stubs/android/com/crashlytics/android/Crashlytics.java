// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics 1.x SDK): records nothing.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
    }
}
