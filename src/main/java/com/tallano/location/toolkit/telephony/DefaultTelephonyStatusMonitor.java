/*
 * Tracks the device's serving cell and signal strength through the Android TelephonyManager and
 * exposes them through the TelephonyStatusMonitor interface as a process-wide singleton.
 * getInstance creates the one instance, startListen registers a PhoneStateListener, and stop
 * unregisters it and drops the singleton so the next getInstance builds a new one. Cell ids and
 * signal live in mutable fields. refreshCellInfo resets them and refills them from the cell
 * location, the SIM operator code and the first registered LTE cell. It runs when getGsmNetwork or
 * getCdmaNetwork find the data 15 s old, and on signal callbacks at most once per second. Outside
 * the emulator shortcut, telephony reads first check location permission and, below Android 11,
 * phone-state permission, and fall back to 0, null, false or an empty string.
 */
package com.tallano.location.toolkit.telephony;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tallano.location.toolkit.util.Logger;

import java.util.List;

/**
 * 电话状态监控类
 */
@SuppressWarnings("deprecation")
public class DefaultTelephonyStatusMonitor implements TelephonyStatusMonitor {
    /**
     * Obtained in initTelephonyManager and obtained again lazily by the cell-info getters if it is
     * still null; most methods treat null as no data.
     */
    private TelephonyManager telephonyManager = null;
    private Context context;
    /**
     * Cached CellLocation; its class decides whether getNetworkType reports 1 or 2 before the
     * network type is consulted.
     */
    private CellLocation cellLocation = null;
    /**
     * True only while the last ServiceState seen by the listener was STATE_IN_SERVICE; clearState
     * resets it.
     */
    private boolean serviceAvailable = false;

    /**
     * Serving-cell ids written by the parse methods and zeroed by resetCellState. 0 means unknown,
     * so the getters return null when all their ids are 0.
     */
    private int cdmaBaseStationId = 0;
    private int cdmaSystemId = 0;
    private int cdmaNetworkId = 0;
    private int gsmCid = 0;
    private int gsmLac = 0;
    private int mcc = 0;
    private int mnc = 0;
    private int cdmaLongitude = 0;
    private int cdmaLatitude = 0;
    /**
     * Last signal level in dBm, or 0 when unknown. It is written by parseLteCell and by the
     * listener's parseSignalStrength and is not part of resetCellState, so it survives a refresh
     * until one of them overwrites it.
     */
    private int signalStrength = 0;

    /**
     * LTE ids from the first registered cell. resetCellState leaves them, so they hold the last
     * LTE reading; only a failed parseLteCell zeroes them.
     */
    private int lteCi = 0;
    private int ltePci = 0;
    private int lteTac = 0;

    private final PalPhoneStateListener phoneStateListener;
    /**
     * Time in ms of the last completed refreshCellInfo. The value 0 forces the next getGsmNetwork
     * or getCdmaNetwork call to refresh, which is how clearState invalidates the data.
     */
    private long lastCellUpdateTime = 0;
    /**
     * When true, getNetworkType reports CDMA, getCdmaNetwork returns a fixed record and
     * refreshCellInfo does nothing.
     */
    private boolean emulator = false;
    /**
     * Throttle timestamp for signal callbacks, read and written only by the listener.
     */
    private long lastSignalUpdateTime = 0;
    /**
     * The single instance, set under getInstance's class lock and cleared by stop().
     */
    private static DefaultTelephonyStatusMonitor sInstance = null;

    /**
     * Storing the application context keeps a passed Activity from being retained by the static
     * instance. The emulator flag is set before the manager is obtained, and the listener only
     * stores this reference.
     */
    private DefaultTelephonyStatusMonitor(Context context) {
        this.context = context.getApplicationContext();
        detectEmulator();
        initTelephonyManager();
        phoneStateListener = new PalPhoneStateListener(this);
    }

    /**
     * The device counts as an emulator only when Build.PRODUCT is exactly "google_sdk" or "sdk";
     * an exception leaves it counted as a real device.
     */
    private void detectEmulator() {
        try {
            emulator = (Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.equals("sdk"));
        } catch (Exception e) {
            emulator = false;
        }
    }

    /**
     * 检查定位权限，Android 11 以下还需要电话状态权限
     */
    private boolean hasLocationPermission() {
        if (context == null) {
            return false;
        }
        // 定位权限判断
        boolean hasFineLocation = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Phone-state permission is only required below API 30 (R); from R on it counts as granted
        // here.
        boolean hasPhoneState = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            hasPhoneState = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }
        return hasFineLocation && hasPhoneState;
    }

    private void initTelephonyManager() {
        // Does nothing once the manager exists. The initial cellLocation is read only with
        // permission, and failures are logged and leave the manager or location null.
        if (telephonyManager == null && context != null) {
            try {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // 权限校验兜底，避免无权限崩溃
                if (telephonyManager != null && hasLocationPermission()) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        cellLocation = telephonyManager.getCellLocation();
                    } else {
                        Logger.e("CONTROL_SERVICE","无定位权限，无法获取基站");
                    }
                }
            } catch (Exception e) {
                Logger.e("WzException","初始化TelephonyManager失败");
            }
        }
    }

    /**
     * Subscribes to signal-strength and service-state changes, whose callbacks refresh this
     * instance. Without a manager or permission the call does nothing.
     */
    public void registerTelePhone() {
        if (telephonyManager != null && phoneStateListener != null && hasLocationPermission()) {
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

    /**
     * With a null context the current instance is returned unchanged; that is null before the
     * first successful call or after stop(). Later calls ignore their context and return the first
     * instance.
     */
    public static synchronized DefaultTelephonyStatusMonitor getInstance(Context context) {
        if (context == null) {
            Logger.e("CONTROL_SERVICE","Context不能为空");
            return sInstance;
        }
        if (sInstance == null) {
            sInstance = new DefaultTelephonyStatusMonitor(context);
        }
        return sInstance;
    }

    public int getSignalStrength() {
        return this.signalStrength;
    }

    @Override
    @SuppressLint("MissingPermission")
    public int getNetworkType() {
        // On an emulator CDMA (2) is reported without any permission check.
        if (emulator) {
            return 2;
        }

        if (telephonyManager == null || !hasLocationPermission()) {
            return 0;
        }

        // The cached location is preferred over a new query; each refreshCellInfo renews it and
        // stop() clears it.
        CellLocation location = cellLocation;
        if (location == null) {
            try {
                location = telephonyManager.getCellLocation();
            } catch (Exception e) {
                Logger.e("WzException","获取CellLocation失败");
                return 0;
            }
        }

        if (location != null) {
            if (location instanceof GsmCellLocation) {
                return 1;
            } else if (location instanceof CdmaCellLocation) {
                return 2;
            }
        }

        try {
            int nt = telephonyManager.getNetworkType();
            // The network type is mapped onto the 1/2/0 scheme; LTE, for example, counts as
            // GSM-style.
            switch (nt) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return 1;
                default:
                    return 0;
            }
        } catch (Exception e) {
            Logger.e("WzException","获取NETWORK_TYPE失败");
            return 0;
        }
    }

    @Override
    public CdmaNetwork getCdmaNetwork() {
        if (emulator) {
            return new CdmaNetwork(2, 55, 5777, -87);
        }

        // Only for CDMA. A refresh runs when at least 15000 ms have passed since the last one, so
        // with lastCellUpdateTime at 0 the first call always refreshes.
        if (hasLocationPermission() && getNetworkType() == 2) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastCellUpdateTime >= 15000) {
                refreshCellInfo();
            }

            // All three ids at 0 means no CDMA cell was parsed, and null is returned.
            // signalStrength is re-read through getCellTowerSignalStrength, which returns the same
            // field.
            if (cdmaSystemId != 0 || cdmaNetworkId != 0 || cdmaBaseStationId != 0) {
                signalStrength = getCellTowerSignalStrength();
                return new CdmaNetwork(cdmaSystemId, cdmaNetworkId, cdmaBaseStationId, signalStrength);
            }
        }
        return null;
    }

    @Override
    public GsmNetwork getGsmNetwork() {
        if (hasLocationPermission() && getNetworkType() == 1) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastCellUpdateTime >= 15000) {
                refreshCellInfo();
            }

            // mcc and mnc come from the SIM operator code or an LTE cell, so a record can be
            // returned with lac and cid at 0 when only those were read.
            if (mcc != 0 || mnc != 0 || gsmLac != 0 || gsmCid != 0) {
                signalStrength = getCellTowerSignalStrength();
                return new GsmNetwork(mcc, mnc, gsmLac, gsmCid, signalStrength);
            }
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    private void refreshCellInfo() {
        // When this returns early, lastCellUpdateTime is not advanced.
        if (telephonyManager == null || emulator || !hasLocationPermission()) {
            return;
        }

        // Clearing first means a parse that finds nothing leaves zeros rather than the previous
        // cell's ids.
        resetCellState();

        // Read afresh on each refresh, so a move to another cell is seen; the cache follows it.
        CellLocation location = null;
        try {
            location = telephonyManager.getCellLocation();
        } catch (Exception e) {
            Logger.e("WzException","获取CellLocation失败");
        }
        // cellLocation is set before getNetworkType, which reads that cache first, so type 1 or 2
        // matches the class being cast. When location is null the type comes from the network-type
        // fallback and the parser gets null, which it treats as no cell.
        cellLocation = location;

        int type = getNetworkType();
        switch (type) {
            case 1:
                parseGsmCell((GsmCellLocation) location);
                break;
            case 2:
                parseCdmaCell((CdmaCellLocation) location);
                break;
        }

        // Runs after the GSM/CDMA parse, so a registered LTE cell overwrites the mcc and mnc taken
        // from the SIM operator code.
        parseCellInfoList();
        // Stamped after both parses, also when they found nothing.
        lastCellUpdateTime = System.currentTimeMillis();
    }

    private void resetCellState() {
        cdmaNetworkId = 0;
        cdmaSystemId = 0;
        cdmaBaseStationId = 0;
        mnc = 0;
        mcc = 0;
        gsmLac = 0;
        gsmCid = 0;
        cdmaLatitude = 0;
        cdmaLongitude = 0;
    }

    /**
     * 解析GSM基站位置，并从SIM运营商编码读取MCC/MNC
     */
    @SuppressLint("MissingPermission")
    private void parseGsmCell(GsmCellLocation gsmLocation) {
        if (gsmLocation != null) {
            try {
                gsmCid = gsmLocation.getCid();
                gsmLac = gsmLocation.getLac();

                // Integer.MAX_VALUE and negative values are treated as unknown and stored as 0,
                // which the getters' zero test then covers.
                if (gsmCid == Integer.MAX_VALUE || gsmCid < 0) {
                    gsmCid = 0;
                }
                if (gsmLac == Integer.MAX_VALUE || gsmLac < 0) {
                    gsmLac = 0;
                }

                String operator = telephonyManager.getSimOperator();
                // An operator code such as "12345" gives mcc 123 and mnc 45, and a six-digit code
                // gives a three-digit mnc. Shorter codes leave mcc and mnc at the 0 set by
                // resetCellState.
                if (!TextUtils.isEmpty(operator) && operator.length() >= 5) {
                    // 运营商编码前三位为MCC，其余为MNC
                    try {
                        mcc = Integer.parseInt(operator.substring(0, 3));
                        mnc = Integer.parseInt(operator.substring(3));
                        Logger.e("CONTROL_SERVICE", "MCC: " + mcc + ", MNC: " + mnc);
                    } catch (NumberFormatException e) {
                        Logger.e("WzException","解析MCC/MNC失败");
                        mcc = 0;
                        mnc = 0;
                    }
                }
            } catch (Exception e) {
                Logger.e("WzException","解析GSM基站信息失败");
                mcc = 0;
                mnc = 0;
                gsmLac = 0;
                gsmCid = 0;
            }
        } else {
            mcc = 0;
            mnc = 0;
            gsmLac = 0;
            gsmCid = 0;
        }
    }

    private void parseCdmaCell(CdmaCellLocation cdmaLocation) {
        if (cdmaLocation != null) {
            try {
                cdmaBaseStationId = cdmaLocation.getBaseStationId();
                cdmaSystemId = cdmaLocation.getSystemId();
                cdmaNetworkId = cdmaLocation.getNetworkId();
                cdmaLongitude = cdmaLocation.getBaseStationLongitude();
                cdmaLatitude = cdmaLocation.getBaseStationLatitude();

                // Negative ids are clamped to 0, the value the getters treat as unknown; longitude
                // and latitude are stored as reported.
                if (cdmaBaseStationId < 0) cdmaBaseStationId = 0;
                if (cdmaSystemId < 0) cdmaSystemId = 0;
                if (cdmaNetworkId < 0) cdmaNetworkId = 0;
            } catch (Exception e) {
                Logger.e("WzException","解析CDMA基站信息失败");
                cdmaBaseStationId = 0;
                cdmaSystemId = 0;
                cdmaNetworkId = 0;
            }
        } else {
            cdmaBaseStationId = 0;
            cdmaSystemId = 0;
            cdmaNetworkId = 0;
        }
    }

    /**
     * 只看第一个已注册小区，若为LTE则解析其信息
     */
    @SuppressLint("MissingPermission")
    private void parseCellInfoList() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        try {
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList == null || cellInfoList.isEmpty()) {
                return;
            }

            for (CellInfo cellInfo : cellInfoList) {
                if (!cellInfo.isRegistered()) {
                    continue;
                }

                if (cellInfo instanceof CellInfoLte) {
                    parseLteCell((CellInfoLte) cellInfo);
                }
                // The loop stops at the first registered cell whatever its type, so a registered
                // non-LTE cell earlier in the list means no LTE parse. Unregistered neighbours are
                // skipped.
                break;
            }
        } catch (Exception e) {
            Logger.e("WzException","解析CellInfo失败");
        }
    }

    /**
     * Copies the ids, MCC/MNC and signal of one LTE cell into the shared fields.
     */
    private void parseLteCell(CellInfoLte lteCellInfo) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                CellIdentityLte cellIdentity = lteCellInfo.getCellIdentity();
                CellSignalStrengthLte signalStrength = lteCellInfo.getCellSignalStrength();

                lteCi = cellIdentity.getCi();
                ltePci = cellIdentity.getPci();
                lteTac = cellIdentity.getTac();

                // Android 9+ 用getMccString/getMncString，更早版本用getMcc/getMnc
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    String mccStr = cellIdentity.getMccString();
                    String mncStr = cellIdentity.getMncString();
                    // A null string keeps the previous value. A non-numeric string throws and
                    // lands in the catch, which zeroes only the LTE ids.
                    if (mccStr != null) mcc = Integer.parseInt(mccStr);
                    if (mncStr != null) mnc = Integer.parseInt(mncStr);
                } else {
                    mcc = cellIdentity.getMcc();
                    mnc = cellIdentity.getMnc();
                }

                // Android 10+ 用getRssi，更早版本用getDbm
                int rssi = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    rssi = signalStrength.getRssi();
                } else {
                    rssi = signalStrength.getDbm();
                }
                // Readings of -140 or lower and Integer.MAX_VALUE become 0; for example -95 is
                // kept, while -140 is stored as 0.
                if (rssi > -140 && rssi != Integer.MAX_VALUE) {
                    this.signalStrength = rssi;
                } else {
                    this.signalStrength = 0;
                }
                Logger.e("CONTROL_SERVICE", "LTE - CI: " + lteCi + ", PCI: " + ltePci + ", TAC: " + lteTac);
            }
        } catch (Exception e) {
            Logger.e("WzException","解析LTE基站信息失败");
            lteCi = 0;
            ltePci = 0;
            lteTac = 0;
        }
    }

    /**
     * Static nested listener with an explicit back-reference; once destroy() nulls it, both
     * callbacks return without touching the monitor.
     */
    static class PalPhoneStateListener extends PhoneStateListener {
        private DefaultTelephonyStatusMonitor outer;

        public PalPhoneStateListener(DefaultTelephonyStatusMonitor monitor) {
            this.outer = monitor;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // The lock is the listener itself, so it serialises signal callbacks but not calls
            // made directly on the monitor.
            synchronized (this) {
                if (outer == null || !outer.hasLocationPermission()) {
                    return;
                }

                try {
                    long currentTime = System.currentTimeMillis();
                    // A callback within 1000 ms of the last handled one is dropped entirely.
                    // Otherwise the cell data is refreshed first, and the callback's reading then
                    // overwrites signalStrength.
                    if (currentTime - outer.lastSignalUpdateTime > 1000) {
                        outer.lastSignalUpdateTime = currentTime;
                        outer.refreshCellInfo();
                        parseSignalStrength(outer, signalStrength);
                    }
                } catch (Exception e) {
                    Logger.e("WzException","处理信号强度失败");
                }
            }
        }

        /**
         * Converts the platform SignalStrength to dBm by getNetworkType's code; invalid readings
         * become 0.
         */
        private void parseSignalStrength(DefaultTelephonyStatusMonitor dm, SignalStrength signalStrength) {
            int networkType = dm.getNetworkType();

            if (networkType == 2) {
                dm.signalStrength = signalStrength.getCdmaDbm();
                // For CDMA, readings of -128 or lower, and Integer.MAX_VALUE, count as invalid.
                if (dm.signalStrength <= -128 || dm.signalStrength == Integer.MAX_VALUE) {
                    dm.signalStrength = 0;
                }
            } else if (networkType == 1) {
                int gsmSignal = signalStrength.getGsmSignalStrength();
                // GSM reports an ASU value from 0 to 31, mapped as -113 + 2 * asu; asu 15 gives
                // -83 dBm and 31 gives -51.
                if (gsmSignal != 99 && gsmSignal >= 0 && gsmSignal <= 31) {
                    dm.signalStrength = -113 + 2 * gsmSignal;
                } else if (!(dm.getRegisteredCellInfo(dm.context) instanceof CellInfoLte)) {
                    // On LTE the GSM reading is 99, and the LTE cell's reading from
                    // refreshCellInfo stays.
                    dm.signalStrength = 0;
                }
            } else {
                // For code 0 the CDMA dBm is tried on API 18 and up, with -140 or lower treated as
                // invalid; below API 18 the value is 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    dm.signalStrength = signalStrength.getCdmaDbm();
                    if (dm.signalStrength <= -140 || dm.signalStrength == Integer.MAX_VALUE) {
                        dm.signalStrength = 0;
                    }
                } else {
                    dm.signalStrength = 0;
                }
            }

            Logger.e("CONTROL_SERVICE", "信号强度(dBm): " + dm.signalStrength);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            if (outer != null) {
                // Any state other than STATE_IN_SERVICE makes the flag false.
                outer.serviceAvailable = (serviceState.getState() == ServiceState.STATE_IN_SERVICE);
                Logger.e("CONTROL_SERVICE", "网络服务状态: " + (outer.serviceAvailable ? "可用" : "不可用"));
            }
        }

        public void destroy() {
            outer = null;
        }
    }

    @Override
    public synchronized void stop() {
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        cellLocation = null;
        sInstance = null;
    }

    @Override
    public int getCellTowerSignalStrength() {
        return this.signalStrength;
    }

    @Override
    public void clearState() {
        // Zeroes the cell ids and signal. Setting lastCellUpdateTime to 0 makes the next getter
        // call refresh; cellLocation and the LTE ids are kept.
        resetCellState();
        lastCellUpdateTime = 0;
        signalStrength = 0;
        serviceAvailable = false;
    }

    @Override
    public void startListen() {
        // Without permission nothing is registered, so no callbacks arrive and the data only
        // changes through getter-driven refreshes.
        if (hasLocationPermission()) {
            registerTelePhone();
        } else {
            Logger.e("CONTROL_SERVICE","缺少必要权限，无法启动基站监听");
        }
    }

    @Override
    public boolean isNetworkLocationAllowed() {
        return hasLocationPermission();
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getDeviceID() {
        if (!hasLocationPermission() || context == null) {
            return "";
        }

        try {
            // From API 29 the id is not requested at all and an empty string is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Logger.e("CONTROL_SERVICE","Android 10+ 禁止获取DeviceId");
                return "";
            }

            return telephonyManager != null ? telephonyManager.getDeviceId() : "";
        } catch (Exception e) {
            Logger.e("WzException","获取DeviceId失败");
            return "";
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getDeviceNumber() {
        if (!hasLocationPermission()) {
            return "";
        }

        try {
            return telephonyManager != null ? telephonyManager.getLine1Number() : "";
        } catch (Exception e) {
            Logger.e("WzException","获取手机号失败");
            return "";
        }
    }

    @Override
    public boolean isOnCall() {
        if (!hasLocationPermission() || telephonyManager == null) {
            return false;
        }

        try {
            int callState = telephonyManager.getCallState();
            // Ringing and off-hook both count as being on a call.
            return callState != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            Logger.e("WzException","检测通话状态失败");
            return false;
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public CellInfo getRegisteredCellInfo(Context context) {
        if (context == null || !hasLocationPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return null;
        }

        try {
            if (telephonyManager == null) {
                initTelephonyManager();
            }

            // A null list, or one with no registered cell, gives null; when several cells are
            // registered the first one is returned.
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList != null) {
                for (CellInfo cellInfo : cellInfoList) {
                    if (cellInfo.isRegistered()) {
                        return cellInfo;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("WzException","获取注册小区信息失败");
        }
        return null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public List<CellInfo> getAllCellInfo(Context context) {
        if (context == null || !hasLocationPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return null;
        }

        try {
            if (telephonyManager == null) {
                initTelephonyManager();
            }

            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList == null || cellInfoList.isEmpty()) {
                // A null or empty platform list is returned as is.
                return cellInfoList;
            }

            CellInfo registeredCell = null;
            for (CellInfo cellInfo : cellInfoList) {
                if (cellInfo.isRegistered()) {
                    registeredCell = cellInfo;
                    break;
                }
            }

            // The first registered cell is moved to index 0, so [A, B(registered), C] becomes [B,
            // A, C]. The list from TelephonyManager is reordered in place and returned.
            if (registeredCell != null) {
                cellInfoList.remove(registeredCell);
                cellInfoList.add(0, registeredCell);
            }

            return cellInfoList;
        } catch (Exception e) {
            Logger.e("WzException","获取所有小区信息失败");
        }
        // Any exception, including one from reordering the list, gives null.
        return null;
    }
}
