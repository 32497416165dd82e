/*
 * Records raw sensor data for a bounded time and uploads it as a report when recording ends. start
 * registers the shared SensorRecorder and begins recording. Each beforeProcess checks whether
 * sensorMaxLength has passed since recording began and, if so, calls stop. stop halts the
 * recorder, runs process once to build and POST the report, and clears the running flag.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.sensor.SensorRecorder;
import com.tallano.location.toolkit.task.HttpRequestTask;
import com.tallano.location.toolkit.util.Logger;
import com.tallano.location.toolkit.util.TrackFactory;
import com.tallano.location.toolkit.util.UrlHelper;

public class SensorController2 extends BaseController implements Controller {
    private SensorRecorder sensorRecorder;
    private Context context;
    private long lastRecordTime = 0;

    public SensorController2(Context context, int minSensorSampleInterval) {
        this.context = context;
        sensorRecorder = SensorRecorder.getInstance();
        this.sensorRecorder.init(context, minSensorSampleInterval);
    }

    private boolean isTimeout() {
        // Compares the milliseconds elapsed since recording began with options.sensorMaxLength, so
        // start must have set options before this is called.
        return (System.currentTimeMillis() - lastRecordTime) > options.sensorMaxLength;
    }

    @Override
    public void beforeProcess() {
        if (isTimeout()) {
            stop();
        }
    }

    @Override
    public void start(int interval, int firstDelay, LocationOptions options) {
        Logger.e("CONTROL_SERVICE", "startSensor: ");
        // A second start while running is ignored, so the recording start time is not reset.
        if (running) {
            return;
        }
        // Null options become defaults, so isTimeout and process can read fields from them.
        this.options = options == null ? new LocationOptions() : options;
        startRecording();
        super.start(interval, firstDelay, options);
        running = true;
    }

    private void startRecording() {
        sensorRecorder.registerListener();
        sensorRecorder.startRecord();
        lastRecordTime = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        Logger.e("CONTROL_SERVICE", "stopSensor: ");
        if (sensorRecorder != null) {
            sensorRecorder.stopRecord();
            sensorRecorder.unRegisterListener();
        }
        // The report is built only on a change from running to stopped, so repeated stop calls
        // upload at most once.
        if (running) {
            process();
        }
        super.stop();
        running = false;
    }

    @Override
    public void onDestroy() {
        stop();
    }


    @Override
    public void process() {
        if (sensorRecorder != null) {
            LocationReport report = TrackFactory.getSensorTrack(
                    clientConfig
                    , sensorRecorder
                    , "6.0.0");
            String reportJson = report.toJsonString();
            Logger.e("DATASET", "Sensor: " + reportJson);
            // Nothing is sent when the first sensor entry is missing or has no values.
            if (report.sensorDatas != null
                    && report.sensorDatas.size() > 0
                    && report.sensorDatas.get(0).values != null
                    && report.sensorDatas.get(0).values.size() > 0) {
                // The report JSON is POSTed to the trace URL, with the client's API key as the
                // access_key query parameter.
                HttpRequestTask httpRequestTask = new HttpRequestTask(
                        options.httpTimeout
                        , clientConfig.userAgent
                        , "POST", UrlHelper.getTraceUrl(context, options.traceUrl) + "?access_key=" + clientConfig.apiKey
                        , reportJson
                        , true, null);
                httpRequestTask.execute();
            }
        }
    }
}
