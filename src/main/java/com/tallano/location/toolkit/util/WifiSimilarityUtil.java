/*
 * Keeps one process-wide map from MAC address to signal strength, taken from the last scan that
 * was set, and tests a new scan against it. Setting and comparing are separate calls: comparing
 * never replaces the kept scan. A missing, null or empty scan on either side gives false, and so
 * does zero variance on either side.
 */
package com.tallano.location.toolkit.util;

import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Compares a Wi-Fi scan with the last one kept: the Pearson correlation of signal strengths over
 * the union of MAC addresses (a missing one counts -100 dBm); 0.8 or more is similar.
 */
public class WifiSimilarityUtil {

    /**
     * Marked volatile so a map set on one thread is seen by a thread that compares. The map is
     * replaced whole and never edited in place.
     */
    private static volatile Map<String, Integer> lastSignals;

    public static void setLastSimilarityWifiObservation(Vector<WifiNetwork> networks) {
        lastSignals = toSignalMap(networks);
    }

    public static boolean isPearsonSimilarityWithLast(Vector<WifiNetwork> networks) {
        // Read once into a local, so a concurrent set cannot swap the map partway through the
        // computation.
        Map<String, Integer> last = lastSignals;
        Map<String, Integer> current = toSignalMap(networks);
        if (null == last || last.isEmpty() || null == current || current.isEmpty()) {
            return false;
        }
        Set<String> macs = new HashSet<>(last.keySet());
        macs.addAll(current.keySet());
        int n = macs.size();
        double[] x = new double[n];
        double[] y = new double[n];
        double sumX = 0;
        double sumY = 0;
        int i = 0;
        for (String mac : macs) {
            // Example: last {A:-50, B:-70} and current {A:-52, C:-60}. The union A, B, C gives x =
            // -50, -70, -100 and y = -52, -100, -60.
            x[i] = last.containsKey(mac) ? last.get(mac) : -100;
            y[i] = current.containsKey(mac) ? current.get(mac) : -100;
            sumX += x[i];
            sumY += y[i];
            i++;
        }
        double meanX = sumX / n;
        double meanY = sumY / n;
        double cov = 0;
        double varX = 0;
        double varY = 0;
        for (i = 0; i < n; i++) {
            cov += (x[i] - meanX) * (y[i] - meanY);
            varX += (x[i] - meanX) * (x[i] - meanX);
            varY += (y[i] - meanY) * (y[i] - meanY);
        }
        double denominator = Math.sqrt(varX * varY);
        // The denominator is zero when every value on one side is the same. For example, a union
        // of a single MAC (n = 1) always gives false.
        if (denominator == 0) {
            return false;
        }
        return cov / denominator >= 0.8;
    }

    private static Map<String, Integer> toSignalMap(Vector<WifiNetwork> networks) {
        if (null == networks) {
            return null;
        }
        Map<String, Integer> signals = new HashMap<>();
        for (WifiNetwork network : networks) {
            // If a MAC repeats within one scan, the last entry's strength wins.
            signals.put(network.getMACAddress(), network.getSignalStrength());
        }
        return signals;
    }
}
