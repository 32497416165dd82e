/*
 * Drives Wi-Fi based positioning and chooses, for each scan, between asking the location service
 * and resending the cached last location. Motion state comes from the shared
 * OrientationSensorController, whose sensor profile is started and stopped together with this
 * controller. processObservations compares each scan with the previous one. handleResult picks the
 * next scan interval from how near a known place is. beforeProcess pauses the location listener
 * while the device is still or inside a main scene.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Looper;

import com.tallano.location.toolkit.validation.LocationValidator;
import com.tallano.location.toolkit.model.LocationRecord;
import com.tallano.location.toolkit.model.LocationSnapshot;
import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.model.NearbyPlace;
import com.tallano.location.toolkit.util.LocationCache2;
import com.tallano.location.toolkit.util.Logger;
import com.tallano.location.toolkit.util.WifiSimilarityUtil;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.List;
import java.util.Vector;

public class WifiScanController extends BaseServiceController implements Controller {
    /**
     * This is the shared orientation instance, so every WifiScanController reads the same rotation
     * state.
     */
    private final BatterySavingManager batterySavingManager = OrientationSensorController.getInstance();
    private boolean inMainScene = false;

    public WifiScanController(Context context, Looper locationRequestLooper) {
        super(context, locationRequestLooper);
        // Each construction calls init again, which starts a fresh azimuth list in the shared
        // instance.
        batterySavingManager.init(context);
    }

    @Override
    public void start(int interval, int firstDelay, LocationOptions options) {
        super.start(interval, firstDelay, options);
        batterySavingManager.startProfile(interval, firstDelay, options);
    }

    @Override
    public void stop() {
        super.stop();
        batterySavingManager.stopProfile();
    }

    @Override
    protected void processObservations(Vector<WifiNetwork> wifiNetworks, LocationSnapshot snapshot) {
        // When the device is not rotating, the cached location is resent and no request is made.
        if (batterySavingManager.isActive()) {
            if (WifiSimilarityUtil.isPearsonSimilarityWithLast(wifiNetworks)) {
                // A scan similar to the last one reuses the cache only when there is no last known
                // location or LocationValidator rejects it against 15000 ms; otherwise a request
                // is made. Without a cache a request is always made.
                if (locationMonitor.getLastKnownLocation() == null && LocationCache2.getInstance().isCacheExisted()) {
                    Logger.e("CONTROL_SERVICE", "[定位]活跃状态：wifi相似度达到阈值;没有GPS结果;存在缓存 -> 返回上一次结果");

                    LocationCache2.getInstance().sendLastLocation();
                } else if (!LocationValidator.isValid(locationMonitor.getLastKnownLocation(), 15000L)
                        && LocationCache2.getInstance().isCacheExisted()) {
                    Logger.e("CONTROL_SERVICE", "[定位]活跃状态：wifi相似度达到阈值;有gps结果;GPS结果超时;存在缓存 -> 返回上一次结果");
                    LocationCache2.getInstance().sendLastLocation();
                } else {
                    Logger.e("CONTROL_SERVICE", "[定位]活跃状态：wifi相似度达到阈值;请求TrackServer");
                    // 请求定位服务
                    requestLocation(snapshot);
                }
            } else {
                Logger.e("CONTROL_SERVICE", "[定位]活跃状态：wifi相似度没有达到阈值;请求TrackServer");
                requestLocation(snapshot);
            }
        } else {
            Logger.e("CONTROL_SERVICE", "[定位]非活跃状态：返回上一次结果");
            LocationCache2.getInstance().sendLastLocation();
        }
        // This is stored after every scan, whichever branch ran, so the next comparison is against
        // this scan.
        WifiSimilarityUtil.setLastSimilarityWifiObservation(wifiNetworks);
    }

    @Override
    protected boolean handleResult(LocationRecord record) {
        // 5000 ms is kept when the record has no location.
        int interval = 5 * 1000;
        if (record.location != null) {

            List<NearbyPlace> nearbyPlaces = record.location.nearbyPlaces;
            if (record.location.main != null) {
                interval = 10 * 1000;
                Logger.e("CONTROL_SERVICE", "当前位于主场景，扫描间隔10000");
                // beforeProcess reads this to keep the location listener stopped while inside a
                // main scene.
                inMainScene = true;
            } else {
                inMainScene = false;
                if (nearbyPlaces != null && nearbyPlaces.size() > 0) {
                    NearbyPlace nearbyPlace = nearbyPlaces.get(0);
                    // Distance tiers: 20000 or more gives 120000 ms, 10000 or more gives 60000 ms,
                    // and anything else above 0 gives 30000 ms; for example, 12000 gives 60000 ms.
                    // A distance of 0 or less is treated like a main scene at 10000 ms.
                    if (nearbyPlace.distance > 0) {
                        if (nearbyPlace.distance >= 20000) {
                            interval = 2 * 60 * 1000;
                            Logger.e("CONTROL_SERVICE", "最近商场的距离:" + nearbyPlace.distance + " 档位3，扫描间隔：" + interval);
                        } else if (nearbyPlace.distance >= 10000) {
                            interval = 1 * 60 * 1000;
                            Logger.e("CONTROL_SERVICE", "最近商场的距离:" + nearbyPlace.distance + " 档位2，扫描间隔：" + interval);
                        } else if (nearbyPlace.distance >= 5000) {
                            interval = 30 * 1000;
                            Logger.e("CONTROL_SERVICE", "最近商场的距离:" + nearbyPlace.distance + " 档位1，扫描间隔：" + interval);
                        } else {
                            interval = 30 * 1000;
                            Logger.e("CONTROL_SERVICE", "最近商场的距离:" + nearbyPlace.distance + " 档位1，扫描间隔：" + interval);
                        }
                    } else {
                        Logger.e("CONTROL_SERVICE", "当前位于主场景，扫描间隔10000");
                        interval = 10 * 1000;
                    }
                } else {
                    // No nearby places is treated as tier 3, like a place 20000 m or more away.
                    interval = 2 * 60 * 1000;
                    Logger.e("CONTROL_SERVICE", "最近商场的距离:大于20000 档位3，扫描间隔：" + (2 * 60 * 1000));
                }
            }
        }
        wifiController.setScanInterval(interval);
        // The record is always reported as handled.
        return true;
    }

    @Override
    public void beforeProcess() {
        if (!batterySavingManager.isActive()) {
            locationMonitor.stopListening();
        }else {
            locationMonitor.startListening();
        }
        // This check comes after the active check, so a main scene stops listening even while the
        // device rotates.
        if (inMainScene) {
            locationMonitor.stopListening();
        }
        // While the device is still and a cache exists, the cached location is resent and the rest
        // of the step is skipped.
        if (!batterySavingManager.isActive() && LocationCache2.getInstance().isCacheExisted()) {
            LocationCache2.getInstance().sendLastLocation();
            Logger.e("CONTROL_SERVICE", "[定位]非活跃状态：存在缓存;返回上一次结果");
            return;
        }
        if (!batterySavingManager.isActive()) {
            // While the device is still and there is no cache, the Wi-Fi timeout is extended
            // instead.
            wifiController.extendTimeOut();
        }
    }
}
