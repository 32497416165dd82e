/*
 * Contract for a telephony watcher. It exposes the serving cell as a CdmaNetwork or GsmNetwork,
 * the network type and signal strength, platform CellInfo lists, device identifiers and call
 * state. It also has startListen, stop and clearState for listening.
 */
package com.tallano.location.toolkit.telephony;

import android.content.Context;
import android.telephony.CellInfo;

import java.util.List;

/**
 * Watches the phone's serving cell, signal strength and call state.
 */
public interface TelephonyStatusMonitor {

    int getNetworkType();

    CdmaNetwork getCdmaNetwork();

    GsmNetwork getGsmNetwork();

    void stop();

    int getCellTowerSignalStrength();

    void clearState();

    void startListen();

    boolean isNetworkLocationAllowed();

    String getDeviceID();

    String getDeviceNumber();

    boolean isOnCall();

    CellInfo getRegisteredCellInfo(Context context);

    List<CellInfo> getAllCellInfo(Context context);
}
