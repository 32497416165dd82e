/*
 * Tests the orientation controller under Robolectric by adding shadow accelerometer and
 * magnetometer sensors, sending made-up readings to its listener and calling process() by hand.
 * The first test checks rotation detection for three inputs: a swinging heading, a steady heading,
 * and a still heading that flips across the ±180 boundary. It then checks that a profile started
 * with default options counts as active. The second test checks that replacing a sensor-using
 * profile with a sensor-less one, then stopping, leaves no listener registered. Both tests take
 * the controller from getInstance() and call init() with the current application before using it.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.tallano.location.toolkit.model.LocationOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class OrientationSensorControllerTest {
    private final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private ShadowSensorManager sensors;

    // device lying flat, heading 90 degrees, or swinging between 90 and 0
    private void turn(boolean swing) {
        for (int i = 0; i < 20; i++) {
            // With swing set, odd passes use x = 0 and even passes use x = 20, so the magnetic
            // reading alternates between two directions.
            float x = swing && i % 2 == 1 ? 0f : 20f;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {0f, 0f, 9.81f}).build());
            // The y component is 20 - x, so the horizontal field moves between axes: x = 20 gives
            // {20, 0, -40} and x = 0 gives {0, 20, -40}.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[] {x, 20f - x, -40f}).build());
        }
    }

    @Test
    public void detectsRotationAndIsActiveWithoutSensors() throws Exception {
        // "sensor" is the value of Context.SENSOR_SERVICE, and the shadow of that manager lets the
        // test add sensors and push events.
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor"));
        sensors.addSensor(accel);
        sensors.addSensor(magnet);
        OrientationSensorController controller = OrientationSensorController.getInstance();
        controller.init(RuntimeEnvironment.getApplication());
        controller.resetList();
        LocationOptions options = new LocationOptions();
        options.isUsingSensor = true;
        // Starting with isUsingSensor set is what makes the controller a listener, so the events
        // sent below reach it.
        controller.startSensor(0, 0, options);
        // let the periodic process() run at start pass before feeding
        Thread.sleep(300);
        turn(true);
        // process() is called directly, so the result depends only on the readings just sent and
        // not on timing.
        controller.process();
        assertTrue(controller.isRotate());
        turn(false);
        controller.process();
        // A steady heading after the swings must clear the flag, so isRotate() follows the latest
        // readings and does not stay set.
        assertFalse(controller.isRotate());
        // held still facing south: the azimuth flips between about +180 and -180
        for (int i = 0; i < 20; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {0f, 0f, 9.81f}).build());
            // x alternates between +0.1 and -0.1 while y stays at -20, so the small sideways part
            // changes sign on each pass; comparing raw azimuths would look like a full turn, and
            // the check must not count that.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[] {i % 2 == 0 ? 0.1f : -0.1f, -20f, -40f}).build());
        }
        controller.process();
        assertFalse(controller.isRotate());
        assertFalse(controller.isActive());
        controller.stopSensor();

        // Default options do not set isUsingSensor, and the profile must still report active.
        controller.startProfile(0, 0, new LocationOptions());
        assertTrue(controller.isActive());
    }

    @Test
    public void profileWithoutSensorsLetsGoOfThePreviousProfilesSensors() {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor"));
        sensors.addSensor(accel);
        sensors.addSensor(magnet);
        OrientationSensorController controller = OrientationSensorController.getInstance();
        controller.init(RuntimeEnvironment.getApplication());
        LocationOptions options = new LocationOptions();
        options.isUsingSensor = true;
        controller.startProfile(0, 0, options);
        assertTrue(sensors.hasListener(controller));
        // Starting a second profile with no sensors must release the first profile's listener, so
        // after stopProfile() none is left and the controller is not running.
        controller.startProfile(0, 0, new LocationOptions());
        controller.stopProfile();
        assertFalse(sensors.hasListener(controller));
        assertFalse(controller.isRunning());
    }
}
