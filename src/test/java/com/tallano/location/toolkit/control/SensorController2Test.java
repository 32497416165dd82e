/*
 * Runs SensorController2 against shadow linear-acceleration and significant-motion sensors and a
 * local PositioningStub HTTP server, then checks what arrives at the stub. setUp() adds the
 * sensors before it builds the controller, points traceUrl at the stub and sets isCanLockLocation.
 * tearDown() stops the controller first and the stub second. The tests cover periodic upload of
 * sampled values, one more upload on stop(), a quick stop and start that leaves a single sampler,
 * and a run that ends itself after sensorMaxLength with no upload for an empty window. Uploads
 * happen asynchronously, so await() polls instead of sleeping a fixed time.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.tallano.location.stub.PositioningStub;
import com.tallano.location.toolkit.model.ClientConfig;
import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.sensor.SensorRecorder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorController2Test {
    private PositioningStub stub;
    private ShadowSensorManager sensors;
    private Sensor linear = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
    private Sensor significant = ShadowSensor.newInstance(Sensor.TYPE_SIGNIFICANT_MOTION);
    private SensorController2 controller;
    private LocationOptions options = new LocationOptions();

    @Before
    public void setUp() throws Exception {
        stub = PositioningStub.start(0);
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor"));
        // SensorRecorder reads the sensor list once per JVM, at the first controller built here
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(linear);
        sensors.addSensor(significant);
        controller = new SensorController2(RuntimeEnvironment.getApplication(), 20);
        ClientConfig config = new ClientConfig();
        config.apiKey = "key";
        controller.init(config);
        options.traceUrl = "http://127.0.0.1:" + stub.port() + "/trace";
        options.isCanLockLocation = true;
    }

    @After
    public void tearDown() {
        // The controller is stopped before the stub because stop() itself sends an upload (see the
        // first test), and the stub must still be listening for it.
        controller.stop();
        stub.stop();
    }

    /**
     * Polls up to 200 times, 100 ms apart (about 20 s), then asserts once more, so a timeout fails
     * with the last observed state.
     */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.call());
    }

    @Test
    public void uploadsSensorValuesOnTickAndStopOneWindowEach() throws Exception {
        long started = System.currentTimeMillis();
        controller.start(2000, 500, options);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(linear, new float[] {1f, 2f, -3f}).build());
        // The stub keeps only the last sensor body it received, and the wait ends once an upload
        // carries the encoded form of the event sent above.
        await(() -> stub.lastSensorBody != null && stub.lastSensorBody.contains("1019,2038,-3058"));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(significant, new float[] {1f, 0f, 0f}).build());
        await(() -> {
            // The significant-motion event must be the last entry of sensorDatas, under the name
            // significant_motion and with its own encoded values.
            JSONArray datas = new JSONObject(stub.lastSensorBody).getJSONArray("sensorDatas");
            JSONObject last = datas.getJSONObject(datas.length() - 1);
            return last.getString("name").equals("significant_motion") && last.getJSONArray("values").toString().contains("1000,0,0");
        });
        // Records the upload count so the upload triggered by stop() can be told apart from the
        // earlier ones.
        int sent = stub.sensorCount;
        // let the sampler fill the next window
        Thread.sleep(200);
        controller.stop();
        await(() -> stub.sensorCount > sent);
        JSONObject window = new JSONObject(stub.lastSensorBody).getJSONArray("sensorDatas").getJSONObject(0);
        // The uploaded window may not start before this test started the controller, so stop()
        // sends data from this run.
        assertTrue(window.getLong("startTime") >= started);
    }

    @Test
    public void restartWithinOneSampleKeepsOneSampler() throws Exception {
        // An immediate stop and restart is the case under test: a sampler from the first start
        // that kept running would roughly double the pass count measured below.
        controller.start(600000, 600000, options);
        controller.stop();
        controller.start(600000, 600000, options);
        // Clearing the recorder after the restart makes the count start from zero at the from
        // timestamp.
        SensorRecorder.getInstance().resetList();
        long from = System.currentTimeMillis();
        Thread.sleep(1000);
        // Each pass adds three values to the first sensor's list, so 60 values means 20 passes.
        // After 1000 ms the bound is 1000 / 50 + 2 = 22.
        int passes = SensorRecorder.getInstance().getSensorData().get(0).values.size() / 3;
        // one sampler makes at most one pass per 50 ms, the stopped one at most one more
        assertTrue(passes <= (System.currentTimeMillis() - from) / 50 + 2);
    }

    @Test
    public void endsAfterMaxLengthAndSkipsEmptyWindow() throws Exception {
        // With sensorMaxLength at 500 the controller stops on its own, and the wait needs both
        // that stop and at least one upload.
        options.sensorMaxLength = 500;
        controller.start(2000, 1000, options);
        await(() -> !controller.isRunning() && stub.sensorCount > 0);
        // the stopped sampler's last pass and the tick's uploads
        Thread.sleep(500);
        int sent = stub.sensorCount;
        // Empties the recorder so the manual process() call below has nothing to send.
        SensorRecorder.getInstance().resetList();
        controller.process();
        Thread.sleep(300);
        // An unchanged upload count shows that process() sends nothing for an empty window.
        assertEquals(sent, stub.sensorCount);
    }
}
