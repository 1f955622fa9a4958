// Stand-in for com.google.analytics.tracking.android.Tracker (Google Analytics v2 SDK):
// records nothing.
package com.google.analytics.tracking.android;

public class Tracker {

    Tracker() {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
