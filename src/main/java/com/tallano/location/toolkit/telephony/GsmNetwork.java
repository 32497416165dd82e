/*
 * Immutable serving cell value: MCC, MNC, LAC, cell id and signal strength are final, set once by
 * the constructor and returned unchanged by the getters.
 */
package com.tallano.location.toolkit.telephony;

/**
 * A GSM-style serving cell: MCC, MNC, LAC, cell id and signal strength (dBm).
 */
public class GsmNetwork {
    private final int mcc;
    private final int mnc;
    private final int lac;
    private final int cellId;
    private final int signalStrength;

    /**
     * Arguments are taken in the same order as the getters, with no range checks.
     */
    public GsmNetwork(int mcc, int mnc, int lac, int cellId, int signalStrength) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cellId = cellId;
        this.signalStrength = signalStrength;
    }

    public int getMCC() {
        return mcc;
    }

    public int getMNC() {
        return mnc;
    }

    public int getLAC() {
        return lac;
    }

    public int getCellID() {
        return cellId;
    }

    public int getSignalStrength() {
        return signalStrength;
    }
}
