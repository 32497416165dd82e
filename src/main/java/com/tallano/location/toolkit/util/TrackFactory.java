/*
 * Builds the LocationReports that are uploaded. Each one gets a fresh random id, the config's
 * asset and a product entry carrying the given version. A location report wraps the snapshot it is
 * given. A sensor report has no location; it holds a deep copy of the recorder's current sample
 * window, and the recorder is then reset while the SensorRecorder class lock is still held.
 */
package com.tallano.location.toolkit.util;

import com.tallano.location.toolkit.model.ClientConfig;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.LocationSnapshot;
import com.tallano.location.toolkit.model.Product;
import com.tallano.location.toolkit.model.SensorData;
import com.tallano.location.toolkit.sensor.SensorRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builds the LocationReport uploaded for a location request or a sensor window.
 */
public class TrackFactory {

    public static LocationReport getLocationTrack(ClientConfig config, LocationSnapshot snapshot, String version) {
        LocationReport report = new LocationReport();
        // A new UUID on every call, so two reports built from the same data still have different
        // ids.
        report.id = UUID.randomUUID().toString();
        report.asset = config.asset;
        report.product = new Product();
        report.product.name = "location-sdk-android";
        report.product.version = version;
        report.location = snapshot;
        return report;
    }

    /**
     * Copies the recorder's current window (its lists are live) and then starts a new one, under
     * the lock the recorder's sampler uses.
     */
    public static LocationReport getSensorTrack(ClientConfig config, SensorRecorder recorder, String version) {
        // The null snapshot leaves location unset, and only the sensor fields are filled in below.
        LocationReport report = getLocationTrack(config, null, version);
        synchronized (SensorRecorder.class) {
            List<SensorData> sensorData = recorder.getSensorData();
            // When the recorder has no window, sensorDatas stays unset rather than becoming an
            // empty list.
            if (sensorData != null) {
                report.sensorDatas = new ArrayList<SensorData>();
                for (SensorData data : sensorData) {
                    SensorData copy = new SensorData();
                    copy.name = data.name;
                    copy.frequency = data.frequency;
                    copy.precision = data.precision;
                    copy.startTime = data.startTime;
                    copy.endTime = data.endTime;
                    // The values list is copied so samples the recorder adds to its own list later
                    // cannot change this report.
                    copy.values = new ArrayList<Integer>(data.values);
                    report.sensorDatas.add(copy);
                }
            }
            // The reset runs even when getSensorData returned null, so every call starts a fresh
            // window.
            recorder.resetList();
        }
        return report;
    }
}
