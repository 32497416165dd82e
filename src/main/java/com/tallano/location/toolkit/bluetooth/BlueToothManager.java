/*
 * Scans for Bluetooth Low Energy devices and keeps the latest smoothed observation of each named
 * BLE device, keyed by MAC address. registerBlueTooth must run first: it obtains the adapter, sets
 * the available flag and registers a receiver that restarts scanning when Bluetooth turns on.
 * startLeScan uses the BluetoothLeScanner callback on API 21 and later and the older adapter
 * callback on API 18 to 20, and both report through handleDevice, which passes the previous
 * observation of the same address to RssiSmoother. stopLeScan empties the devices list, while the
 * address map keeps its entries, so smoothing continues across scan restarts.
 */
package com.tallano.location.toolkit.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.BlueToothObservation;
import com.tallano.location.toolkit.util.Logger;
import com.tallano.location.toolkit.util.RssiSmoother;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"MissingPermission", "NewApi"})
public class BlueToothManager extends ScanCallback implements
        BluetoothAdapter.LeScanCallback {
    private Context context;
    private BluetoothAdapter adapter;
    private boolean scanning;
    private BluetoothLeScanner scanner;
    // Latest observation per address, in arrival order; stopLeScan clears it.
    private List<BlueToothObservation> devices = new ArrayList<BlueToothObservation>();
    // Maps each address to its latest observation. It is never cleared here, so a device seen in
    // an earlier scan still has history for smoothing.
    private Map<String, BlueToothObservation> deviceMap = new HashMap<String, BlueToothObservation>();
    // Set only by registerBlueTooth; while false, isScanning, startLeScan, stopLeScan and
    // unRegister all behave as if Bluetooth were unusable.
    private boolean available = false;

    public List<BlueToothObservation> getBlueToothDevices() {
        return devices;
    }

    public Map<String, BlueToothObservation> getSmoothMap() {
        return deviceMap;
    }


    /**
     * 蓝牙状态监听
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            // Turning on restarts a scan, and startLeScan returns early if one is already marked
            // running. Turning off only clears the flag, because stopLeScan returns early once the
            // adapter reports disabled.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra gives 0, which matches no case and is ignored.
                int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        0);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // 打开状态
                        startLeScan();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // 关闭状态
                        scanning = false;
                        break;
                    default:
                        break;
                }
            }
        }
    };

    // Keeps the application context rather than the given one; a null context leaves the field
    // null, and registerBlueTooth reads it.
    public BlueToothManager(Context context) {
        if (null != context) {
            this.context = context.getApplicationContext();
        }
        if (null == devices) {
            devices = new ArrayList<BlueToothObservation>();
        }
        Logger.e("CONTROL_SERVICE", "[蓝牙]init");
    }

    public void registerBlueTooth() {
        // BluetoothManager exists from API 18, and older releases use the default adapter. A
        // device without Bluetooth leaves adapter null and available false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager manager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (null != manager) {
                adapter = manager.getAdapter();
            }
        } else {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        available = null != adapter;

        /**注册广播接收器**/
        IntentFilter blueToothFilter = new IntentFilter();
        blueToothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registration errors are swallowed, so scans can still be started by hand but will not
        // restart when Bluetooth turns on.
        try {
            context.registerReceiver(stateReceiver, blueToothFilter);
        } catch (Exception e) {

        }

        Logger.e("CONTROL_SERVICE", "[蓝牙]register");
    }

    // The receiver is registered even without an adapter, so it is always unregistered; the rest
    // is skipped when registerBlueTooth found no adapter.
    public void unRegister() {
        context.unregisterReceiver(stateReceiver);
        if (!available) {
            return;
        }
        stopLeScan();
        Logger.e("CONTROL_SERVICE", "[蓝牙]回收");
    }

    public boolean isScanning() {
        return available && scanning;
    }

    public void startLeScan() {
        /**能否使用蓝牙**/
        if (!blueToothUsableCheck()) {
            return;
        }

        if (isScanning()) {
            return;
        }

        if (null == adapter) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null scanner returns without setting the flag, so a later call or the STATE_ON
            // broadcast can try again.
            scanner = adapter.getBluetoothLeScanner();
            if (null == scanner) {
                return;
            }

            //生成过滤规则
            final List<ScanFilter> filters = new ArrayList<ScanFilter>();
            ScanFilter.Builder builder = new ScanFilter.Builder();
            String[] unSupportDevice = "".split(",");
            if (null != unSupportDevice) {
                for (String device : unSupportDevice) {
                    if (!TextUtils.isEmpty(device)) {
                        filters.add(builder.setDeviceAddress(device).build());
                    } else {
                        break;
                    }
                }
            }

            ScanSettings.Builder settingBuilder = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            // On API 26+, scanning covers every supported PHY, and non-legacy mode also reports
            // extended advertisements; an adapter without extended advertising refuses such a scan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && adapter.isLeExtendedAdvertisingSupported()) {
                settingBuilder.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED).setLegacy(false);
            }
            ScanSettings settings = settingBuilder.build();
            scanner.startScan(filters, settings, this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            adapter.startLeScan(this);
        }
        // The flag is set right after the start call. On API 21+ a failure arrives later through
        // onScanFailed, which does not change it.
        scanning = true;
        Logger.e("CONTROL_SERVICE", "[蓝牙]开始扫描蓝牙：" );
    }

    public void stopLeScan() {
        // Returns early while the adapter is off, leaving the flag and the list untouched.
        if (!blueToothUsableCheck()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanner != null) {
                scanner.stopScan(this);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    && adapter != null) {
                adapter.stopLeScan(this);
            }
        }

        scanning = false;
        // Only the list is cleared; the map keeps each address's last observation for smoothing
        // after the next start.
        devices.clear();
        Logger.e("CONTROL_SERVICE", "[蓝牙]停止扫描蓝牙" );
    }

    private void handleDevice(BluetoothDevice device, int rssi) {
        if (null == device) {
            return;
        }
        //蓝牙设备名字
        String deviceName = device.getName();
        int deviceType = device.getType();
        // Only devices that report type LE and have a non-empty name are recorded; dual-mode and
        // unnamed devices are ignored.
        if (BluetoothDevice.DEVICE_TYPE_LE == deviceType && !TextUtils.isEmpty(deviceName)) {//只针对BLE蓝牙做
            //唯一标识为Mac Address
            String macAddress = device.getAddress();

            // Example: the first report for an address finds no entry and passes null, so the
            // smoother starts fresh. The next report passes that first observation, and the new
            // smoothed value replaces it in both the map and the list.
            BlueToothObservation oldDevice = deviceMap.get(macAddress);

            BlueToothObservation newDevice = new BlueToothObservation();
            newDevice.name = deviceName;
            newDevice.macAddress = macAddress;
            newDevice.timeStamp = System.currentTimeMillis();

            if (null == oldDevice) {
                newDevice.signalStrength = RssiSmoother.getSmoothRssi(rssi, newDevice.timeStamp, null);
            } else {
                newDevice.signalStrength = RssiSmoother.getSmoothRssi(rssi, newDevice.timeStamp, oldDevice);
            }

            deviceMap.put(macAddress, newDevice);
            // The devices list holds the same latest observation per address until stopLeScan.
            devices.remove(oldDevice);
            devices.add(newDevice);
        }
    }

    // API 18-20
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        handleDevice(device, rssi);
    }

    // API 21+
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        if (null == result) {
            return;
        }
        // Goes through the same path as the legacy callback, so both APIs update the same map and
        // list.
        handleDevice(result.getDevice(), result.getRssi());
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        Logger.e("CONTROL_SERVICE", "onScanFailed" + errorCode);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // Batched results are only logged and never reach handleDevice.
        Logger.e("CONTROL_SERVICE", "onBatchScanResults");
    }

    public boolean blueToothUsableCheck() {
        try {
            // available is checked first, so a missing adapter is never dereferenced. isEnabled
            // can throw, for example a SecurityException without Bluetooth permission, and that
            // counts as unusable.
            return available && adapter.isEnabled();
        } catch (Exception e) {
            return false;
        }
    }
}
