/*
 * Drives repeated Wi-Fi scans and keeps the latest result together with the time it arrived. The
 * BaseController timer calls process, which asks the WifiManager for a scan unless one was
 * requested within scanInterval. In service mode 1, after the first scan, requests are made only
 * while the battery-saving controller reports it is active. Results come back through
 * onWifiScanComplete, which stores them and fires FirstScanCallback once per start.
 * getLastWifiNetworks gives callers the stored vector, or null once it is stale.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Build;

import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.util.Logger;
import com.tallano.location.toolkit.wifi.AndroidWifiManager;
import com.tallano.location.toolkit.wifi.WifiManager;
import com.tallano.location.toolkit.wifi.WifiNetwork;
import com.tallano.location.toolkit.wifi.WifiScanListener;

import java.util.Vector;

public class WifiController extends BaseController implements Controller, WifiScanListener {

    private Context context;
    /**
     * Set by each start and cleared after the first scan result, so the callback fires once per
     * start.
     */
    private boolean firstScanPending = true;
    private FirstScanCallback firstScanCallback;

    private volatile Vector<WifiNetwork> lastScanResults;
    private volatile long lastScanTime = 0;
    /**
     * Serves both as the request throttle and as the staleness window; start sets it to 40000 ms
     * on Android 9 and later and to 10000 ms before that.
     */
    private volatile int scanInterval = 0;

    private BatterySavingManager batterySaving;
    private WifiManager wifiManager;

    private volatile long lastRequestTime = 0;

    public void init(Context context, FirstScanCallback firstScanCallback) {
        this.firstScanCallback = firstScanCallback;
        this.context = context;
        batterySaving = OrientationSensorController.getInstance();
        batterySaving.init(context);
        if (wifiManager == null) {
            wifiManager = new AndroidWifiManager(context);
        }
    }

    @Override
    public void beforeProcess() {
    }

    /**
     * The values -1 and 0 are ignored. On Android 9 and later anything under 40000 is raised, so
     * 15000 becomes 40000; on older versions the value is taken as given.
     */
    synchronized void setScanInterval(int interval) {
        try {
            if (interval == -1 || interval == 0) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && interval < 40000) {
                interval = 40 * 1000;
            }
            Logger.e("CONTROL_SERVICE", "[wifi]adjustInterval调整wifi扫描间隔：" + interval);
            scanInterval = interval;

        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
    }

    @Override
    public void start(int interval, int firstDelay, LocationOptions options) {
        // The flag and options are updated before the running check, so a repeated start while
        // running re-arms the callback and swaps the options without restarting the timer.
        firstScanPending = true;
        try {
            this.options = options;
            if (isRunning()) {
                return;
            }
            super.start(interval, firstDelay, options);
            wifiManager.register();
            wifiManager.setWifiChangeListener(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                scanInterval = 40 * 1000;
            } else {
                scanInterval = 10 * 1000;
            }
            Logger.e("CONTROL_SERVICE", "[wifi]开始Wi-Fi扫描计时器，当前扫描间隔：" + scanInterval);
            // Set only after the manager has registered; an exception earlier leaves the flag as
            // BaseController.start set it.
            running = true;
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
    }

    @Override
    public void stop() {
        try {
            if (!isRunning()) {
                return;
            }
            super.stop();
            wifiManager.deregister();
            Logger.e("CONTROL_SERVICE", "[wifi]停止Wi-Fi扫描计时器");
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        try {
            stop();
            if (wifiManager != null) {
                wifiManager.cancelWifiScan();
                wifiManager.deregister();
            }
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
    }

    @Override
    public void process() {
        if (!isRunning()) {
            return;
        }
        requestScan();
    }

    /**
     * 返回最近一次的Wi-Fi扫描结果，结果超时则返回null。
     *
     * @return
     */
    public Vector<WifiNetwork> getLastWifiNetworks() {
        // In this expression && binds tighter than ||. Results are stale after 1.4 × scanInterval
        // or after 60 s, whichever comes first: 40000 gives 56000 ms, and 10000 gives 14000 ms.
        // Before any scan lastScanTime is 0, so the stored value is returned unchanged.
        if (lastScanTime > 0 && scanInterval > 0
                && System.currentTimeMillis() - lastScanTime > 1.4 * scanInterval ||
                lastScanTime > 0 && System.currentTimeMillis() - lastScanTime > 60 * 1000) {
            // 超出一定时间用户若未回调则直接返回null
            Logger.e("TAG_WIFISCAN", "[wifi]结果超时 返回null");
            return null;
        }
        Logger.e("TAG_WIFISCAN", "[wifi]结果未超时");
        return lastScanResults;
    }

    @Override
    public void onWifiScanComplete(Vector<WifiNetwork> results) {
        // A null result keeps the previous results and their time, but it still counts as the
        // first scan for the callback.
        if (results != null) {
            Logger.e("TAG_WIFISCAN", "[wifi]扫描结果:" + results.size());
            lastScanResults = results;
            lastScanTime = System.currentTimeMillis();
        }

        if (firstScanPending && firstScanCallback != null) {
            firstScanCallback.onFirstScan();
        }
        firstScanPending = false;


    }

    public static interface FirstScanCallback {
        void onFirstScan();
    }

    private boolean isThrottled() {
        // lastRequestTime starts at 0, so the first request is never throttled. With a
        // scanInterval of 40000, a request made 10 s ago causes this one to be skipped.
        long interval = System.currentTimeMillis() - lastRequestTime;
        return interval > 0 && interval < scanInterval;
    }

    private void requestScan() {

        if (isThrottled()) {
            return;
        }

        try {
            // Mode 1 always scans on the first pass, then only while batterySaving reports active;
            // every other mode scans on each unthrottled tick.
            if (options.serviceMode == 1) {
                if (firstScanPending) {
                    wifiManager.setWifiChangeListener(this);
                    boolean requested = wifiManager.requestWifiScan();
                    Logger.e("TAG_WIFISCAN", "[wifi]初始状态 开始扫描Wi-Fi 扫描：" + requested);
                } else if (null != wifiManager) {
                    if (batterySaving.isActive()) {
                        wifiManager.setWifiChangeListener(this);
                        boolean requested = wifiManager.requestWifiScan();
                        Logger.e("TAG_WIFISCAN", "[wifi]活跃状态 开始扫描Wi-Fi 扫描：" + requested);
                    }
                }
            } else {
                boolean requested = wifiManager.requestWifiScan();
                Logger.e("TAG_WIFISCAN", "[wifi]活跃状态 开始扫描Wi-Fi 扫描：" + requested);
            }
            // Recorded even when no scan was requested or the manager declined, so the throttle
            // window restarts either way.
            lastRequestTime = System.currentTimeMillis();
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
    }

    public String getConnectingWifiMacAddress(Vector<WifiNetwork> networks) {

        return wifiManager.getConnectingWifiMacAddress(networks);

    }

    /**
     * Moves lastScanTime to now, so the current results count as fresh for another full window.
     */
    public void extendTimeOut() {
        lastScanTime = System.currentTimeMillis();
    }

}
