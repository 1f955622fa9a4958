package com.novoda.location.util;

import android.location.Location;

import com.novoda.location.LocationConfig;

public class LocationComparator {
	
    private final LocationConfig config;
    
    public LocationComparator(LocationConfig config) {
		this.config = config;
	}

	/**
     * Determines whether one Location reading is 'worse' than another
     */
    public boolean isNotBetterThan(Location location, Location currentBestLocation) {
        // A null currentBestLocation makes this false, because any location beats none.
        return !loc1ShouldOverrideLoc2(location, currentBestLocation);
    }
    
    /**
     * Determines whether one Location reading is 'better' than another
     */
    public boolean loc1ShouldOverrideLoc2(Location loc1, Location loc2) {
        // Only loc2 is checked for null. loc1 is always dereferenced, so it must not be null.
        if (loc2 == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = loc1.getTime() - loc2.getTime();
        // With an interval of 3000 ms, a fix 5000 ms newer counts as significantly newer and wins
        // regardless of accuracy.
        boolean isSignificantlyNewer = timeDelta > config.getUpdateInterval();
        boolean isSignificantlyOlder = timeDelta < -config.getUpdateInterval();
        boolean isNewer = (timeDelta > 0);
        // If more than the configured interval has passed since the current
        // location, use the new location because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
            // If the new location is older by more than the configured
            // interval, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (loc1.getAccuracy() - loc2.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A newer fix from the same provider that is 150 worse still wins; one that is 250 worse
        // loses.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = providersEqual(loc1.getProvider(), loc2.getProvider());

        // Determine location quality using a combination of timeliness and
        // accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        // This is reached by a fix that is older within the interval and not more accurate.
        return false;
    }

    private boolean providersEqual(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
