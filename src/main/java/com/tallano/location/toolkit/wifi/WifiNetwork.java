package com.tallano.location.toolkit.wifi;

/**
 * One access point from a Wi-Fi scan: BSSID, SSID, signal strength (dBm), frequency (MHz) and
 * the time it was seen (ms).
 */
public class WifiNetwork {
    private final String macAddress;
    private final String ssid;
    /**
     * Raw dBm, e.g. -65; WifiSimilarityUtil uses -100 for a MAC that was not seen.
     */
    private final int signalStrength;
    private final int frequency;
    /**
     * Wall-clock ms after AndroidWifiManager's conversion, not the platform's µs since boot.
     */
    private final long timestamp;

    public WifiNetwork(String macAddress, String ssid, int signalStrength, int frequency, long timestamp) {
        this.macAddress = macAddress;
        this.ssid = ssid;
        this.signalStrength = signalStrength;
        this.frequency = frequency;
        this.timestamp = timestamp;
    }

    public String getMACAddress() {
        return macAddress;
    }

    public String getSSID() {
        return ssid;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public int getFrequency() {
        return frequency;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
