package com.tallano.location.toolkit.util;

import com.tallano.location.toolkit.model.BlueToothObservation;

/**
 * Smooths a device's RSSI with its previous reading when that reading is under 3 s old.
 */
public class RssiSmoother {

    public static int getSmoothRssi(int rssi, long time, BlueToothObservation previous) {
        if (null == previous || time - previous.timeStamp >= 3000) {
            return rssi;
        }
        // Weights are 0.7 for the new reading and 0.3 for the old one: -60 now and -70 before
        // gives -63.
        return (int) Math.round(0.7 * rssi + 0.3 * previous.signalStrength);
    }
}
