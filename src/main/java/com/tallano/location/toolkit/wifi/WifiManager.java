package com.tallano.location.toolkit.wifi;

import java.util.Vector;

/**
 * Requests Wi-Fi scans and hands their results to a WifiScanListener.
 */
public interface WifiManager {

    void register();

    void deregister();

    void setWifiChangeListener(WifiScanListener listener);

    boolean requestWifiScan();

    /**
     * In AndroidWifiManager a scan already started is not aborted.
     */
    void cancelWifiScan();

    String getConnectingWifiMacAddress(Vector<WifiNetwork> networks);
}
