/*
 * Decides whether the device is being turned, from accelerometer and magnetometer readings, so
 * callers can skip work while it lies still. One shared instance is used, and init must run before
 * startSensor because it obtains the SensorManager and creates the azimuth list. onSensorChanged
 * appends one azimuth and one y-axis acceleration for each usable event. Each periodic process
 * call turns the buffered samples into the rotating flag and then clears them. startProfile,
 * stopProfile and isActive are the battery-saving entry points other controllers call.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class OrientationSensorController extends BaseController implements SensorEventListener, BatterySavingManager {
    /**
     * Y-axis acceleration samples, one per event that yielded an orientation, which process
     * averages to tell an upright device from a flat one.
     */
    public List<Float> pitchValues = new ArrayList<>();
    private SensorManager sensorManager;
    private int sampleLimit = 500;
    private List<Float> azimuths;
    private long lastUpdateTime;
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    /**
     * volatile, so a thread calling isActive sees the value most recently written by process.
     */
    private volatile boolean rotating = false;
    private static final OrientationSensorController instance = new OrientationSensorController();

    public static OrientationSensorController getInstance() {
        return instance;
    }

    private OrientationSensorController() {
        // Do nothing
    }

    public void init(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        // Each init call starts a new, empty azimuth list and drops any samples collected so far.
        azimuths = new ArrayList<>();
        super.init(clientConfig);
    }

    public void startSensor(int interval, int firstDelay, LocationOptions options) {
        if (options == null || !options.isUsingSensor) {
            return;
        }
        try {
            this.options = options;
            if (options.isUsingSensor) {
                // Both sensors register this object at the game rate, since onSensorChanged needs
                // the latest reading of each.
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME);
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                        SensorManager.SENSOR_DELAY_GAME);
                lastUpdateTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
        // The periodic schedule always runs with 1000 and 0, whatever interval and firstDelay were
        // passed in.
        super.start(1000, 0, options);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are cloned because the framework may reuse the event's array; the other
            // sensor's last reading is kept as it was.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        float[] R = new float[9];
        float[] orientation = new float[3];
        // Until both sensors have reported, one input is still all zeros and no orientation can
        // be computed, so the event is skipped.
        if (!SensorManager.getRotationMatrix(R, null, gravity, geomagnetic)) {
            return;
        }
        SensorManager.getOrientation(R, orientation);
        // Radians become degrees and the sign is flipped, so each sample lies between -180 and
        // 180.
        float azimuth = -(float) Math.toDegrees(orientation[0]); // orientation contains: azimuth, pitch and roll
        // gravity[1] is the y-axis acceleration in m/s², which is near 9.8 when the device stands
        // upright.
        pitchValues.add(gravity[1]);
        azimuths.add(azimuth);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not in use
    }

    @Override
    public void beforeProcess() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void process() {
        // With two or fewer samples nothing is left after dropping the first two, so the flag
        // keeps its last value and the samples stay for the next run.
        if (azimuths == null || azimuths.size() <= 2) {
            return;
        }
        float total = 0;
        // The first two samples are dropped; the rest are summed and averaged, each taken within
        // 180 degrees of the first kept one, so readings either side of ±180 stay close.
        int count = azimuths.size() - 2;
        float reference = azimuths.get(2);
        for (int i = 2; i < azimuths.size(); i++) {
            total += unwrap(azimuths.get(i), reference);
        }
        float average = total / count;
        double quadraticTotal = 0;
        for (int i = 2; i < azimuths.size(); i++) {
            quadraticTotal += Math.pow((unwrap(azimuths.get(i), reference) - average), 2);
        }
        double variance = quadraticTotal / count;
        // Population standard deviation in degrees; for example, unwrapped samples 10, 12 and 14
        // give an average of 12 and a deviation of about 1.63.
        double deviation = Math.sqrt(Math.abs(variance));
        float pitchTotal = 0;
        for (int i = 0; i < pitchValues.size(); i++) {
            pitchTotal = pitchTotal + pitchValues.get(i);
        }
        float avePitch = (pitchValues.size() > 0) ? (pitchTotal / pitchValues.size()) : 0;
        // An average above 9 m/s² means the device is held upright, where a deviation above 3
        // degrees counts as rotation; otherwise 1.5 is enough. With the example deviation of 1.63,
        // a flat device counts as rotating and an upright one does not.
        boolean upright = avePitch > 9;
        if (upright) {
            rotating = deviation > 3;
        } else {
            rotating = deviation > 1.5;
        }
        // Each window is judged afresh from the samples gathered since the previous run.
        resetList();
    }

    /**
     * The azimuth moved by whole turns to within 180 degrees of reference.
     */
    private static float unwrap(float azimuth, float reference) {
        // For azimuth -179 and reference 179, (-179 - 179) / 360 rounds to -1, which gives -179 +
        // 360 = 181, two degrees from the reference.
        return azimuth - 360 * Math.round((azimuth - reference) / 360);
    }

    public void stopSensor() {
        // Under such options startSensor registered nothing, so there is nothing to release.
        if (options == null || !options.isUsingSensor) {
            return;
        }
        try {
            if (options.isUsingSensor) {
                unRegisterListener();
                Logger.e("TAG_SENSOR", "[sensor]stop Sensor");
                lastUpdateTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
        }
        super.stop();
    }


    /**
     * Removes this listener from every sensor it was registered for, and any failure is ignored.
     */
    public void unRegisterListener() {
        if (sensorManager != null) {
            try {
                sensorManager.unregisterListener(this);
            } catch (Exception e) {

            }
        }
    }

    public void resetList() {
        azimuths.clear();
        pitchValues.clear();
    }

    public boolean isRotate() {
        return rotating;
    }

    @Override
    public void startProfile(int interval, int firstDelay, LocationOptions options) {
        // The previous profile's sensors are let go before its options are replaced.
        stopSensor();
        // startSensor keeps the last options when sensors are off; isActive must read these.
        this.options = options;
        startSensor(interval, firstDelay, options);
    }

    @Override
    public void stopProfile() {
        stopSensor();
    }

    /**
     * Always active when sensors are not in use, else only while the device rotates.
     */
    @Override
    public boolean isActive() {
        if (options == null || !options.isUsingSensor) {
            return true;
        }
        return isRotate();
    }

}
