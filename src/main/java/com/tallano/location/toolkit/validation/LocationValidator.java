package com.tallano.location.toolkit.validation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Checks on the GPS provider and on the age of a fix.
 */
public class LocationValidator {

    /**
     * false when the location service is missing or cannot tell.
     */
    public static boolean isGpsProviderEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return null != locationManager && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the fix exists and is no older than maxAgeMs by its time.
     */
    public static boolean isValid(Location location, long maxAgeMs) {
        // The age is measured on the wall clock; a fix time in the future gives a negative age and
        // passes.
        return null != location && System.currentTimeMillis() - location.getTime() <= maxAgeMs;
    }
}
