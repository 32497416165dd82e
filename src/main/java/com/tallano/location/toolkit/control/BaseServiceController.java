/*
 * Collects Wi-Fi, cell, GNSS, passive and Bluetooth observations on each timer tick, sends them
 * for server positioning, and passes the outcome to LocationCache2. The constructor builds and
 * starts the Wi-Fi and Bluetooth controllers. start then schedules the base timer and starts the
 * location and telephony listeners, and stop tears them all down. Each process run dedupes the
 * latest Wi-Fi scan by MAC, builds a LocationSnapshot, and sends error 1005 when every source is
 * empty. Otherwise it hands the data to the subclass's processObservations, which can call
 * requestLocation, whose parsed result reaches handleResult. onFirstScan restarts the timer with
 * no delay once the first Wi-Fi scan after start arrives.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tallano.location.toolkit.filter.CompositeFilter;
import com.tallano.location.toolkit.filter.DecayFilter;
import com.tallano.location.toolkit.filter.RateFilter;
import com.tallano.location.toolkit.filter.SmoothingFilter;
import com.tallano.location.toolkit.provider.LocationListenerManager;
import com.tallano.location.toolkit.provider.PassiveLocationMonitor;
import com.tallano.location.toolkit.model.BlueToothObservation;
import com.tallano.location.toolkit.model.CellInfo2;
import com.tallano.location.toolkit.model.ClientConfig;
import com.tallano.location.toolkit.model.LatLng;
import com.tallano.location.toolkit.model.LocationEstimate;
import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.model.LocationRecord;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.LocationResult;
import com.tallano.location.toolkit.model.LocationSnapshot;
import com.tallano.location.toolkit.sensor.MockLocationChecker;
import com.tallano.location.toolkit.task.HttpClient;
import com.tallano.location.toolkit.task.HttpResponse;
import com.tallano.location.toolkit.telephony.CellInfoCollector;
import com.tallano.location.toolkit.telephony.DefaultTelephonyStatusMonitor;
import com.tallano.location.toolkit.telephony.TelephonyStatusMonitor;
import com.tallano.location.toolkit.util.CoordTransform;
import com.tallano.location.toolkit.util.DeviceUtils;
import com.tallano.location.toolkit.util.LocationCache;
import com.tallano.location.toolkit.util.LocationCache2;
import com.tallano.location.toolkit.util.Logger;
import com.tallano.location.toolkit.util.PrivacyAgreementManager;
import com.tallano.location.toolkit.util.TrackFactory;
import com.tallano.location.toolkit.util.UrlHelper;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public abstract class BaseServiceController extends BaseController implements Controller, WifiController.FirstScanCallback {
    /**
     * The four has* flags are cleared and set again by every collectObservations call, so they
     * describe only the latest snapshot.
     */
    protected boolean hasWifi = false;
    protected boolean hasGnss = false;
    protected boolean hasCell = false;
    protected boolean hasSmoothed = false;

    /**
     * Built in the constructor from the cascade below and reset by stop and by
     * resetFilterIfGoodWifi.
     */
    private SmoothingFilter m_filter;
    protected WifiController wifiController;
    protected PassiveLocationMonitor passiveMonitor;
    protected LocationListenerManager locationMonitor;
    protected TelephonyStatusMonitor telephonyMonitor;
    /**
     * Its smoothed map is the source of the snapshot's Bluetooth observations.
     */
    protected BlueToothController smoother;
    protected Context context;
    protected volatile boolean wifiScanning = false;
    /**
     * Holds the raw interval passed to start; onFirstScan reuses it to restart the timer.
     */
    protected int interval = 0;
    /**
     * Lets onFirstScan restart the timer only once per start; start and stop clear it.
     */
    protected volatile boolean firstScanDone = false;
    /**
     * Reused from tick to tick, and this same list instance is set on each snapshot.
     */
    private List<BlueToothObservation> smoothedObservations = new ArrayList<>();


    private DecayFilter wideFilter;
    private DecayFilter narrowFilter;
    private RateFilter slowFilter;
    private RateFilter fastFilter;
    private CompositeFilter cascadeFilter;

    public BaseServiceController(Context context, Looper looper) {
        this.context = context;
        wifiController = new WifiController();
        wifiController.init(context, this);
        locationMonitor = locationMonitor == null ? new LocationListenerManager(context.getApplicationContext(), looper) : locationMonitor;
        telephonyMonitor = telephonyMonitor == null ? DefaultTelephonyStatusMonitor.getInstance(context.getApplicationContext()) : telephonyMonitor;
        // A default options with a 5 s interval exists so ScreenStateReceiver and the two
        // sub-controllers have one before start supplies the caller's.
        options = new LocationOptions();
        options.interval = 5 * 1000;
        ScreenStateReceiver.getInstance().register(context, options);
        smoother = new BlueToothController(context, options);
        smoother.init(clientConfig);
        // Wi-Fi scanning starts here already; BaseController.start raises the 500 ms request to
        // the minimum scan interval.
        wifiController.start(500, 0, options);
        wideFilter = new DecayFilter(500, 35, 8);
        narrowFilter = new DecayFilter(50, 35, 4);
        slowFilter = new RateFilter(2, 5, 10 * 60);
        fastFilter = new RateFilter(0.1, 5, 10 * 60);
        // The two decay filters and the two rate filters are chained into one cascade, which
        // SmoothingFilter then wraps.
        cascadeFilter = new CompositeFilter(wideFilter, narrowFilter, slowFilter, fastFilter, 0.3, 5);
        m_filter = new SmoothingFilter(cascadeFilter, 500, 8);
        m_filter.setCascadeFilterParams(500, 8, 0.3, 5);
    }

    @Override
    public void start(int interval, int firstDelay, LocationOptions options) {
        // A repeated start while running is ignored, including any new options it passes.
        if (isRunning()) {
            return;
        }
        try {
            this.interval = interval;
            // Options are replaced before updateConfig and super.start, so the screen-receiver
            // check in BaseController.start reads the caller's isLocateOnce and isCanLockLocation.
            this.options = options;
            // A scan that arrived before start() must not use up the first-scan reschedule.
            this.firstScanDone = false;
            ScreenStateReceiver.getInstance().updateConfig(options);
            Logger.e("CONTROL_SERVICE", "[定位]开始业务处理计时器");
            // The first tick waits 5000 ms whatever firstDelay is, giving the first Wi-Fi scan
            // time to arrive; onFirstScan can restart the timer sooner.
            super.start(this.interval, 5000, options);
            locationMonitor.startListening();
            telephonyMonitor.startListen();
            // WifiController.start sets the new options and re-arms its first-scan callback even
            // when it is already running, so the next scan result reaches onFirstScan.
            wifiController.start(500, 0, options);
            smoother.start(500, 0, options);
            resetFilterIfGoodWifi();
        } catch (Exception e) {
            Logger.e("WzException", Log.getStackTraceString(e));
        }
    }


    @Override
    public void stop() {
        // Tied to the base timer's running flag, so a second stop does nothing.
        if (!isRunning()) {
            return;
        }
        try {
            // The timer is cancelled first so no tick runs while the listeners and sub-controllers
            // are being stopped.
            super.stop();
            Logger.e("CONTROL_SERVICE", "[定位]停止业务处理计时器");
            if (null != locationMonitor) {
                locationMonitor.stopListening();
            }
            if (null != wifiController) {
                wifiController.stop();
            }
            if (null != telephonyMonitor) {
                telephonyMonitor.stop();
            }
            if (null != smoother) {
                smoother.stop();
            }
            if (null != passiveMonitor) {
                passiveMonitor.stopListening();
            }
            if (null != m_filter) {
                m_filter.Reset();
            }
            // Cleared so the first Wi-Fi scan after the next start restarts the timer again.
            this.firstScanDone = false;
        } catch (Exception e) {
            Logger.e("WzException", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onDestroy() {
        // The sub-controllers are torn down before stop, and unregistering from
        // ScreenStateReceiver comes last; WifiController.stop returns at once when it is no longer
        // running.
        if (null != wifiController) {
            wifiController.onDestroy();
        }
        if (null != smoother) {
            smoother.onDestroy();
        }
        if (null != telephonyMonitor) {
            telephonyMonitor.stop();
        }
        stop();
        ScreenStateReceiver.getInstance().unregister(context);
    }

    @Override
    public void process() {
        if (!isRunning()) {
            return;
        }
        try {
            // Null when the last scan is stale, which then counts as having no Wi-Fi.
            Vector<WifiNetwork> scanResults = wifiController.getLastWifiNetworks();
            // Duplicates are removed from the very vector WifiController holds, so its stored scan
            // is changed as well.
            Vector<WifiNetwork> wifiNetworks = dedupeWifiNetworks(scanResults);
            LocationSnapshot location = collectObservations(wifiNetworks);
            if (null == location) {
                return;
            }

            // Error 1005 is sent only when Wi-Fi, cells, a GNSS point and Bluetooth are all
            // missing or empty; any single source is enough to go on.
            if (null == location.wifiObservations || location.wifiObservations.size() == 0) {
                if (null == location.cellObservations || location.cellObservations.size() == 0) {
                    if (null == location.gnss || null == location.gnss.lngLat) {
                        if (null == location.blueToothObservations || location.blueToothObservations.size() == 0) {
                            LocationCache2.getInstance().sendErrorToClient(1005);
                            return;
                        }
                    }
                }
            }
            // Without the privacy agreement nothing is processed or sent, but the locate-once stop
            // below still runs.
            if (PrivacyAgreementManager.getIsAgree(context)) {
                processObservations(wifiNetworks, location);
            }
            // In locate-once mode a single tick is made and the controller then stops.
            stopIfLocateOnce();
        } catch (Exception e) {
            Logger.e("WzException", Log.getStackTraceString(e));
        }
    }

    protected abstract void processObservations(Vector<WifiNetwork> wifiNetworks, LocationSnapshot snapshot);

    private void stopIfLocateOnce() {
        if (options != null && options.isLocateOnce) {
            stop();
        }
    }

    /**
     * A null scan passes through as null; otherwise the same vector comes back with repeated MACs
     * removed.
     */
    private Vector<WifiNetwork> dedupeWifiNetworks(Vector<WifiNetwork> scanResults) {
        if (scanResults == null) {
            return null;
        }
        removeDuplicateMacs(scanResults);
        return scanResults;
    }

    private void removeDuplicateMacs(Vector<WifiNetwork> scanResults) {
        Set<String> macAddresses = new HashSet<>();
        Iterator<WifiNetwork> iterator = scanResults.iterator();
        while (iterator.hasNext()) {
            WifiNetwork wifiNetwork = iterator.next();
            // Set.add returns false for a MAC already seen, so the first entry in scan order is
            // kept: [A, B, A] becomes [A, B].
            if (!macAddresses.add(wifiNetwork.getMACAddress())) {
                iterator.remove();
            }
        }
    }

    protected void requestLocation(LocationSnapshot snapshot) {

        // The report is also passed to the response parser, and its id can be cached with the
        // result.
        LocationReport report = TrackFactory.getLocationTrack(clientConfig, snapshot, "6.0.0");
        // serviceMode 0 or 2 resolves the configured trace URL through UrlHelper; any other mode
        // posts to the fixed scenario endpoint.
        String server_url = (options.serviceMode == 0 || options.serviceMode == 2) ?
                UrlHelper.getTraceUrl(context, options.traceUrl)
                : "https://api.location.example/positioning/scenario/v1/scenarios";
        // The API key is appended as the first query parameter, and DeviceUtils.getUrl then adds
        // the remaining ones from the options and config.
        server_url = server_url + "?access_key=" + clientConfig.apiKey;
        server_url = DeviceUtils.getUrl(server_url, options, clientConfig);
        String payload = report.toJsonString();
        HttpResponse response = HttpClient.request(server_url, "POST", 10000, payload, true);

        // With no network the response is ignored, and the last GNSS fix is sent instead under a
        // fresh random identifier, or error 2001 when there is no fix.
        if (!DeviceUtils.isNetworkConnected(context)) {
            //无网络时尝试使用gnss定位结果
            this.sendGnssFallback(2001, String.valueOf(UUID.randomUUID()));
            return;
        }

        // Success needs HTTP 200 and a non-empty body. A parsed record without a point is reported
        // as 404, and any other status code goes to the client unchanged.
        if (response.code == 200 && !TextUtils.isEmpty(response.jsonData)) {
            LocationRecord location = FastLocationResponseHandler.parseFastLocation(response.jsonData, options, report);
            if (location != null && location.location != null && location.location.position != null && location.location.position.point != null) {
                // handleResult runs before caching and delivery, and its boolean result is not
                // used here.
                handleResult(location);
                // The report id is cached with the result only when isNeedLocationid is set;
                // otherwise an empty id is stored.
                LocationCache.cacheLastWzlocation(location.toJsonString(), options.isNeedLocationid ? report.id : "", context, "com.tallano.location.appkey");
                LocationCache2.getInstance().sendLocationToClient(location);
                // Reporting to the server comes after the client has been sent the location.
                reportToServer();
            } else {
                LocationCache2.getInstance().sendErrorToClient(404);
            }
        } else {
            //返回服务端错误码
            LocationCache2.getInstance().sendErrorToClient(response.code);
        }

    }

    protected abstract boolean handleResult(LocationRecord location);

    private LocationSnapshot collectObservations(Vector<WifiNetwork> scanResults) {
        this.hasWifi = false;
        this.hasGnss = false;
        this.hasCell = false;
        this.hasSmoothed = false;

        // The flag is true whenever any last known fix exists, even one too coarse to enter the
        // snapshot.
        boolean hasValidGnss = locationMonitor != null && locationMonitor.getLastKnownLocation() != null;
        boolean isMocking = false;

        if (hasValidGnss) {
            this.hasGnss = true;
            Location gnss = locationMonitor.getLastKnownLocation();
            // The mock flag goes into the snapshot, and error 1006 is also sent, but collection
            // carries on.
            isMocking = MockLocationChecker.getIsMocking(gnss, context);
            if (MockLocationChecker.getIsMocking(locationMonitor.getLastKnownLocation(), context)) {
                LocationCache2.getInstance().sendErrorToClient(1006);
            }
        }

        boolean hasValidWifi = scanResults != null && scanResults.size() > 0;
        if (hasValidWifi) {
            this.hasWifi = true;
        }

        List<CellInfo2> cellNetworks = CellInfoCollector.getAllCellInfo(context, telephonyMonitor);
        boolean hasValidCells = cellNetworks != null && cellNetworks.size() > 0;
        if (hasValidCells) {
            this.hasCell = true;
        }

        // Android reports accuracy in metres. A fix at 30 m enters the snapshot, while one at 80 m
        // is left out even though hasGnss stays true.
        boolean gnssHasHighAccuracy = hasValidGnss && locationMonitor.getLastKnownLocation().getAccuracy() < 50;
        String macAddress = "";
        if (wifiController != null) {
            macAddress = wifiController.getConnectingWifiMacAddress(scanResults);
        }
        // Sources that are missing are passed as null rather than as empty lists.
        LocationSnapshot snapshot = new LocationSnapshot(gnssHasHighAccuracy ? locationMonitor.getLastKnownLocation() : null,
                hasValidWifi ? scanResults : null,
                hasValidCells ? cellNetworks : null,
                options.wifiListMaxCount,
                macAddress,
                isMocking);

        // Only latitude, longitude and altitude are copied from the passive fix, tagged with the
        // source "passive".
        if (null != passiveMonitor) {
            Location passiveLocation = passiveMonitor.getPassiveLastLocation();
            if (null != passiveLocation) {
                snapshot.passive = new LocationEstimate();
                snapshot.passive.point = new LatLng();
                snapshot.passive.point.latitude = passiveLocation.getLatitude();
                snapshot.passive.point.longitude = passiveLocation.getLongitude();
                snapshot.passive.point.altitude = passiveLocation.getAltitude();
                snapshot.passive.source = "passive";
            }
        }

        if (smoother != null) {

            Map<String, BlueToothObservation> smoothMap = smoother.getSmoothMap();

            if (null != smoothMap && smoothMap.size() > 0) {
                this.hasSmoothed = true;
                Iterator<Map.Entry<String, BlueToothObservation>> iterator = smoothMap.entrySet().iterator();
                smoothedObservations.clear();
                while (iterator.hasNext()) {

                    Map.Entry<String, BlueToothObservation> entry = iterator.next();
                    BlueToothObservation value = entry.getValue();
                    long timeStamp = value.timeStamp;
                    long now = System.currentTimeMillis();
                    //信号超过3s 弃用
                    if (now - timeStamp >= 3 * 1000) {
                        iterator.remove();
                    } else {
                        smoothedObservations.add(value);
                    }
                }
            }


        }
        snapshot.blueToothObservations = smoothedObservations;
        // Builds a one-line summary of how many observations each source supplied for this tick.
        String locationStr = "[定位]信息收集";
        locationStr += " gps:" + ((locationMonitor.getLastKnownLocation() != null) ? (locationMonitor.getLastKnownLocation().getLatitude() + "," +
                locationMonitor.getLastKnownLocation().getLongitude()) : "null");
        locationStr += " wifi:" + ((scanResults != null) ? (scanResults.size()) : "null");
        locationStr += " cell:" + ((cellNetworks != null) ? cellNetworks.size() : "null");
        locationStr += " 蓝牙: " + ((snapshot.blueToothObservations != null) ? snapshot.blueToothObservations.size() : "null");
        Logger.e("CONTROL_SERVICE", locationStr);
        return snapshot;

    }

    @Override
    public void onFirstScan() {
        // Ignores later scans until start or stop clears the flag.
        if (firstScanDone) return;
        Logger.e("CONTROL_SERVICE", "第一次扫描完成");
        this.firstScanDone = true;
        // The timer is restarted with no delay only when the stored interval is within the valid
        // range. The restart touches only the base timer, not the sub-controllers or listeners.
        if (DeviceUtils.isValidValue(interval, LocationOptions.MIN_SCAN_INTERVAL, LocationOptions.MAX_SCAN_INTERVAL)) {
            super.stop();
            super.start(interval, 0, options);
        }
    }


    /**
     * 使用最近的gnss位置，转换为gcj02后返回给客户端
     *
     * @param errorCode  返回错误码
     * @param identifier 标识符
     */
    private void sendGnssFallback(int errorCode, String identifier) {
        // When there is no monitor or no last fix, only the error code is sent.
        if (locationMonitor == null) {
            LocationCache2.getInstance().sendErrorToClient(errorCode);
        } else {
            Location location = locationMonitor.getLastKnownLocation();
            if (location == null) {
                LocationCache2.getInstance().sendErrorToClient(errorCode);
            } else {
                LocationRecord out = new LocationRecord(null, identifier);
                out.location = new LocationResult();
                out.location.position = new LocationEstimate();
                out.location.position.source = "gnss";
                out.location.position.point = new LatLng();
                out.source = "gnss";
                // The result array is read as longitude at index 0 and latitude at index 1.
                Double[] result = CoordTransform.wgs84ToGcj02(location.getLongitude(),
                        location.getLatitude());
                out.location.position.point.longitude = result[0];
                out.location.position.point.latitude = result[1];
                // Time, speed and accuracy are copied from the fix unchanged; only the coordinates
                // are converted, and spatialReference marks them as gcj02.
                out.location.position.timestamp = location.getTime();
                out.location.position.velocity = location.getSpeed();
                out.location.position.accuracy = location.getAccuracy();
                out.location.position.spatialReference = "gcj02";
                LocationCache2.getInstance().sendLocationToClient(out);
                // Cached after delivery; the identifier is stored only when isNeedLocationid is
                // set.
                LocationCache.cacheLastWzlocation(out.toJsonString(), options.isNeedLocationid ? identifier : "", context, "com.tallano.location.appkey");
            }
        }
    }

    private void reportToServer() {
        String server_url = UrlHelper.getReportUrls(context, options.reportUrls);
        // Nothing is sent when no report URL resolves.
        if (!TextUtils.isEmpty(server_url)) {
            LocationCache2.getInstance().sendLocationToServer(clientConfig, server_url);
        }
    }

    private void resetFilterIfGoodWifi() {
        LocationRecord resultLoc = LocationCache2.getInstance().getLastLocation();
        // Without a cached result that has a position, the filter is left as it is.
        if (null == resultLoc || null == resultLoc.location || null == resultLoc.location.position) {
            return;
        }
        Location gnssLocation = null;

        if (locationMonitor != null) {
            gnssLocation = locationMonitor.getLastKnownLocation();
        }
        // The filter is reset only when the last result came from Wi-Fi and the current GNSS fix
        // is better than 50 m. For example, a Wi-Fi result with a 20 m fix resets it, but a 60 m
        // fix does not.
        if (resultLoc.location.position.source.equals("wifi") &&
                gnssLocation != null &&
                gnssLocation.getAccuracy() < 50
                ) {
            Logger.e("CONTROL_SERVICE", "m_filter reset .....");
            m_filter.Reset();
        }

    }
}
