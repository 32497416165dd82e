package com.tallano.location.toolkit.wifi;

import java.util.Vector;

/**
 * Receives the networks of each completed Wi-Fi scan.
 */
public interface WifiScanListener {
    /**
     * The vector may be empty, e.g. when reading the scan results failed.
     */
    void onWifiScanComplete(Vector<WifiNetwork> networks);
}
