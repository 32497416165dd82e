package com.tallano.location.toolkit.telephony;

/**
 * A CDMA serving cell: system id, network id, base station id and signal strength (dBm).
 */
public class CdmaNetwork {
    private final int sid;
    private final int nid;
    private final int cellId;
    private final int signalStrength;

    /**
     * All fields are final and set only here, so a built instance can be shared between threads.
     */
    public CdmaNetwork(int sid, int nid, int cellId, int signalStrength) {
        this.sid = sid;
        this.nid = nid;
        this.cellId = cellId;
        this.signalStrength = signalStrength;
    }

    public int getSID() {
        return sid;
    }

    public int getNID() {
        return nid;
    }

    public int getCellID() {
        return cellId;
    }

    public int getSignalStrength() {
        return signalStrength;
    }
}
