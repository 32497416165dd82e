package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.bluetooth.BlueToothManager;
import com.tallano.location.toolkit.model.BlueToothObservation;
import com.tallano.location.toolkit.model.LocationOptions;

import java.util.Map;

/**
 * Drives one BlueToothManager on the base timer: scans while started, restarting a scan on each
 * tick when none is running, and hands out the smoothed observations by MAC address.
 */
public class BlueToothController extends BaseController implements Controller {

    private final BlueToothManager blueToothManager;

    public BlueToothController(Context context, LocationOptions options) {
        this.options = options;
        blueToothManager = new BlueToothManager(context);
        // Registration happens once per instance and is undone only in onDestroy, so every
        // instance needs onDestroy called.
        blueToothManager.registerBlueTooth();
    }

    @Override
    public void beforeProcess() {
    }

    @Override
    public void start(int interval, int firstDelay, LocationOptions options) {
        super.start(interval, firstDelay, options);
        blueToothManager.startLeScan();
    }

    @Override
    public void stop() {
        super.stop();
        blueToothManager.stopLeScan();
    }

    @Override
    public void onDestroy() {
        // stop runs first so the scan ends before the manager is unregistered.
        stop();
        blueToothManager.unRegister();
    }

    @Override
    public void process() {
        // When no scan is running, a new one is started, so scanning resumes on the next tick.
        if (!blueToothManager.isScanning()) {
            blueToothManager.startLeScan();
        }
    }

    public Map<String, BlueToothObservation> getSmoothMap() {
        return blueToothManager.getSmoothMap();
    }
}
