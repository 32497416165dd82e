/*
 * Reports whether a fix is mocked. A null fix gives false. API 31 (S) and later use
 * Location.isMock, and earlier versions use the deprecated isFromMockProvider.
 */
package com.tallano.location.toolkit.sensor;

import android.content.Context;
import android.location.Location;
import android.os.Build;

/**
 * Tells whether a fix comes from a mock location provider.
 */
public class MockLocationChecker {

    @SuppressWarnings("deprecation")
    public static boolean getIsMocking(Location location, Context context) {
        if (null == location) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return location.isMock();
        }
        return location.isFromMockProvider();
    }
}
