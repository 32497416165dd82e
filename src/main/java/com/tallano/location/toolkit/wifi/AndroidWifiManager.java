/*
 * Adapts the platform Wi-Fi service to the WifiManager interface. register must be called before
 * any results arrive: it adds a receiver for the scan-results broadcast. On each broadcast, the
 * receiver reads the full result list, converts it to WifiNetworks with wall-clock times and
 * passes it to whichever listener is set at that moment. Repeated register or deregister calls do
 * nothing, and cancelling only clears the listener.
 */
package com.tallano.location.toolkit.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.SystemClock;

import com.tallano.location.toolkit.util.Logger;

import java.util.List;
import java.util.Vector;

/**
 * WifiManager on the platform's android.net.wifi.WifiManager: each SCAN_RESULTS_AVAILABLE
 * broadcast hands the scan results, as WifiNetworks, to the listener.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class AndroidWifiManager implements WifiManager {

    private final Context context;
    private final android.net.wifi.WifiManager wifiManager;
    private volatile WifiScanListener listener;
    /**
     * Read and changed only inside the synchronized register and deregister, so the receiver is
     * added or removed at most once per state change.
     */
    private boolean registered = false;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read once, so a concurrent cancel cannot null the listener between the check and the
            // call.
            WifiScanListener current = listener;
            if (current == null) {
                return;
            }
            // If reading the results throws, the listener still gets whatever was gathered before
            // the failure, possibly an empty vector.
            Vector<WifiNetwork> networks = new Vector<>();
            try {
                List<ScanResult> results = wifiManager.getScanResults();
                // ScanResult.timestamp is µs since boot; it is turned into wall-clock ms.
                long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                if (results != null) {
                    for (ScanResult result : results) {
                        // Example: with bootTime 1,700,000,000,000 ms and a timestamp of 5,000,000
                        // µs, the network gets 1,700,000,005,000 ms.
                        networks.add(new WifiNetwork(result.BSSID, result.SSID, result.level,
                                result.frequency, bootTime + result.timestamp / 1000));
                    }
                }
            } catch (Exception e) {
                Logger.e("WzException", e.toString());
            }
            current.onWifiScanComplete(networks);
        }
    };

    public AndroidWifiManager(Context context) {
        // Holding the application context means the receiver is not tied to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
        this.wifiManager = (android.net.wifi.WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public synchronized void register() {
        if (registered) {
            return;
        }
        context.registerReceiver(scanReceiver,
                new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        registered = true;
    }

    @Override
    public synchronized void deregister() {
        if (!registered) {
            return;
        }
        context.unregisterReceiver(scanReceiver);
        registered = false;
    }

    @Override
    public void setWifiChangeListener(WifiScanListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean requestWifiScan() {
        // The returned value is only whether the platform accepted the request; the results arrive
        // later through the receiver.
        return wifiManager.startScan();
    }

    /**
     * The platform cannot abort a started scan, so its results are no longer handed over.
     */
    @Override
    public void cancelWifiScan() {
        // The registration state is left as it is, so results flow again as soon as a new listener
        // is set.
        listener = null;
    }

    @Override
    public String getConnectingWifiMacAddress(Vector<WifiNetwork> networks) {
        if (networks == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        String bssid = info != null ? info.getBSSID() : null;
        if (bssid == null) {
            return "";
        }
        for (WifiNetwork network : networks) {
            if (bssid.equals(network.getMACAddress())) {
                return bssid;
            }
        }
        return "";
    }
}
