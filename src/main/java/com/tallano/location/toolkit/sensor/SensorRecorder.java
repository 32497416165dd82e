/*
 * Collects motion and magnetic readings into integer series sampled at a fixed rate.
 * onSensorChanged keeps only the latest three-axis reading of each kind in shared arrays. A
 * SensorSampler thread wakes every sampleIntervalMs, scales each enabled kind's reading to an int
 * and appends it to that kind's SensorData list. Callers run init once, then registerListener and
 * startRecord; getSensorData stamps endTime and hands back the series, and resetList opens a new
 * window from that endTime. The sampler, getSensorData and resetList lock on SensorRecorder.class
 * whenever they touch the lists.
 */
package com.tallano.location.toolkit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.tallano.location.toolkit.model.SensorData;
import com.tallano.location.toolkit.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements SensorEventListener so the single instance is what gets registered with SensorManager
 * and receives every event.
 */
public class SensorRecorder implements SensorEventListener{
	private SensorManager sensorManager;
	private List<Sensor> sensors;
	private int sampleIntervalMs;
	/**
	 * Holds the latest three-axis reading of each kind: onSensorChanged overwrites it and the
	 * sampler reads it. Each starts at zeros, so passes before the first event append zeros.
	 */
	private float[] accelValues = new float[3];
	private float[] magneticValues = new float[3];
	private float[] gyroValues = new float[3];
	private float[] significantValues = new float[3];

	/**
	 * Set by createSensorData when the device lists a sensor of that type, not by
	 * registerListener. The sampler, getSensorData and resetList act on every enabled kind, even
	 * one with no registered listener.
	 */
	private boolean accelEnabled = false;
	private boolean magneticEnabled = false;
	private boolean gyroEnabled = false;
	private boolean significantEnabled = false;

	private ExecutorService executor;
	/**
	 * Volatile so a stop set on the caller's thread is seen by the sampler thread.
	 */
	private volatile boolean stopped = false;
	
	/**
	 * One series per kind, created in init. It stays null while its enabled flag is false, and
	 * code reads it only behind that flag.
	 */
	private volatile SensorData accelData = null;
	private volatile SensorData magneticData = null;
	private volatile SensorData gyroData = null;
	private volatile SensorData significantData = null;

	/**
	 * Multipliers applied before truncating to int. They are set by initScales and match the
	 * precision digits written in createSensorData: 4 for the accelerometer and 3 for the other
	 * kinds.
	 */
	private int accelScale = 0;
	private int magneticScale = 0;
	private int gyroScale = 0;
	private int significantScale = 0;

	/**
	 * Eager singleton; the private constructor keeps it the only instance, so all callers share
	 * one set of series and one sampler.
	 */
	private static final SensorRecorder instance = new SensorRecorder();
	private int sampleCount = 0;
	private int eventCount = 0;

	private volatile boolean initialized = false;

	public static SensorRecorder getInstance() {
		return instance;
	}

	private SensorRecorder() {
	}

	/**
	 * Chooses which sensors registerListener subscribes to; the default of 3 means linear
	 * acceleration only.
	 */
	private int recordType = 3;
	/**
	 * Overwritten by init with the sample rate, then copied into each SensorData.
	 */
	private int frequency = 20;

	/**
	 * init sensor recorder
	 * @param context
	 * @param sampleRate
	 */
	public void init(Context context, int sampleRate) {

		// Only the first call does anything; later calls ignore both the context and the rate,
		// even when the first call found no SensorManager.
		if(!initialized) {
			frequency = sampleRate;

			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

			// A null manager leaves sensors null, and every public method checks for that and then
			// does nothing.
			this.sensors = sensorManager != null ? sensorManager.getSensorList(Sensor.TYPE_ALL) : null;

			// Integer division: a rate of 20 gives 50 ms and 3 gives 333 ms. A rate of 0 throws
			// ArithmeticException here, before initialized is set.
			sampleIntervalMs = 1000 / sampleRate;

			// A cached pool gives each startRecord's sampler its own thread, even while an older
			// sampler is still sleeping.
			executor = Executors.newCachedThreadPool();

			// Scales must be set before sampling starts.
			initScales();

			createSensorData();

			initialized = true;

		}
	}

	private void initScales() {

		// 10^4 = 10000
		accelScale = powerOfTen(4);
		// 10^3 = 1000
		magneticScale = powerOfTen(3);
		// 10^3 = 1000
		gyroScale = powerOfTen(3);
		// 10^3 = 1000
		significantScale = powerOfTen(3);
	}

	/**
	 * Multiplies by ten pow times. A pow of 0 or below gives 1, and powerOfTen(4) gives 10000.
	 */
	private int powerOfTen(int pow) {
		int num = 1;
		while (pow-- > 0) {
			num *= 10;
		}
		return num;
	}

	public void setRecordType(int recordType){
		this.recordType = recordType;
	}

	/**
	 * Refers to the current sampler; a running sampler exits once this no longer refers to it.
	 */
	private volatile SensorSampler samplerTask;

	/**
	 * Polls every sampleIntervalMs until stopped or replaced by a newer sampler. Each pass appends
	 * three values per enabled sensor, so the list size is three times the number of passes
	 * whatever the rate of sensor events.
	 */
	class SensorSampler implements Runnable {

		@Override
		public void run() {

			// Each pass sleeps, appends, then rechecks. So after stopRecord, a sampler that is
			// asleep still adds one more pass before it exits.
			while (!stopped && samplerTask == this) {
				try {
					// An interrupt only cuts one sleep short; the loop goes on until stopped is
					// set or a newer sampler replaces this one.
					Thread.sleep(sampleIntervalMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Takes the same lock as getSensorData and resetList, so a pass never runs in the
				// middle of a snapshot or a clear.
				synchronized(SensorRecorder.class) {
					if (accelEnabled) {
						// Dividing by 9.81 gives units of 1/10000 of 9.81. A reading of 9.81
						// becomes 10000 and 4.905 becomes 5000; the cast truncates toward zero.
						accelData.values
								.add((int)(accelValues[0] * accelScale / 9.81f));
						accelData.values
								.add((int)(accelValues[1] * accelScale / 9.81f));
						accelData.values
								.add((int)(accelValues[2] * accelScale / 9.81f));
					}
	
					if (magneticEnabled) {
						// Scaled by 1000 and then truncated, so 25.5 becomes 25500.
						magneticData.values
								.add((int)(magneticValues[0] * magneticScale));
						magneticData.values
								.add((int)(magneticValues[1] * magneticScale));
						magneticData.values
								.add((int)(magneticValues[2] * magneticScale));
					}
	
					if (gyroEnabled) {
						gyroData.values.add((int)(gyroValues[0] * gyroScale));
						gyroData.values.add((int)(gyroValues[1] * gyroScale));
						gyroData.values.add((int)(gyroValues[2] * gyroScale));
					}
	
					if (significantEnabled) {
						significantData.values
								.add((int)(significantValues[0] * significantScale));
						significantData.values
								.add((int)(significantValues[1] * significantScale));
						significantData.values
								.add((int)(significantValues[2] * significantScale));

					}
				}

			}
		}
	}

	/**
	 * Returns null before a successful init. Otherwise it lists the enabled kinds in the order
	 * accelerometer, magnetic, gyroscope, significant motion, and the list may be empty.
	 */
	public List<SensorData> getSensorData() {
		if(sensors == null) {
			return null;
		}
		List<SensorData> results = new ArrayList<SensorData>();

		// One timestamp for every kind, so their windows all end at the same moment.
		long endTime = System.currentTimeMillis();
		synchronized(SensorRecorder.class) {
			if(accelEnabled) {
				accelData.endTime = endTime;
				// Adds the live series rather than a copy, so later sampler passes keep appending
				// to it until resetList clears it.
				results.add(accelData);
			}

			if(magneticEnabled) {
				magneticData.endTime = endTime;
				results.add(magneticData);
			}

			if(gyroEnabled) {
				gyroData.endTime = endTime;
				results.add(gyroData);
			}

			if(significantEnabled) {
				significantData.endTime = endTime;
				results.add(significantData);
			}
		}

		return results;
	}

	/**
	 * Opens a new window: each enabled series starts at the endTime stamped by the last
	 * getSensorData and its values are emptied. Samples appended between that getSensorData and
	 * this call are discarded.
	 */
	public void resetList(){
		if(sensors == null) {
			return;
		}
		synchronized (SensorRecorder.class){
			if (accelEnabled) {
				accelData.startTime = accelData.endTime;
				accelData.values.clear();
			}

			if (magneticEnabled) {
				magneticData.startTime = magneticData.endTime;
				magneticData.values.clear();
			}

			if (gyroEnabled) {
				gyroData.startTime = gyroData.endTime;
				gyroData.values.clear();
			}

			if (significantEnabled) {
				significantData.startTime = significantData.endTime;
				significantData.values.clear();
			}
		}

	}

	private void createSensorData() {

		// Walks the whole sensor list; a second sensor of the same type replaces that kind's
		// series with a fresh one.
		if(sensors != null && sensors.size() > 0) {
			for (Sensor sensor : sensors) {

				if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					accelEnabled = true;
					accelData = new SensorData();
					accelData.name = "accelerometer";
					accelData.frequency = frequency;
					accelData.precision = 4;
					accelData.startTime = System.currentTimeMillis();
					accelData.values = new ArrayList<Integer>();
				}

				if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					magneticEnabled = true;
					magneticData = new SensorData();
					magneticData.name = "magnetic_field";

					magneticData.frequency = frequency;
					magneticData.precision = 3;
					magneticData.startTime = System.currentTimeMillis();
					magneticData.values = new ArrayList<Integer>();
				}

				if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
					gyroEnabled = true;
					gyroData = new SensorData();
					gyroData.name = "gyroscope";
					gyroData.frequency = frequency;
					gyroData.precision = 3;
					gyroData.startTime = System.currentTimeMillis();
					gyroData.values = new ArrayList<Integer>();
				}

				if (sensor.getType() == Sensor.TYPE_SIGNIFICANT_MOTION) {
					significantEnabled = true;
					significantData = new SensorData();
					significantData.name = "significant_motion";
					significantData.frequency = frequency;
					significantData.precision = 3;
					significantData.startTime = System.currentTimeMillis();
					significantData.values = new ArrayList<Integer>();
				}

			}
		}

	}

	/**
	 * Does nothing without a SensorManager from init. Type 3 registers linear acceleration, type 2
	 * registers only on API 18 and above, type 1 registers three sensors, and any other value
	 * registers the accelerometer alone.
	 */
	public void registerListener(){
		if(sensorManager != null) {
			if (recordType == 3) {
				Logger.e("TAG_DETECTOR","仅加速度模式");
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);

			} else if (recordType == 2) {
				Logger.e("TAG_DETECTOR","SIGNIFICANT模式");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION), SensorManager.SENSOR_DELAY_NORMAL);
				}

			} else if (recordType == 1) {
				Logger.e("TAG_DETECTOR","TRUST模式");
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				Logger.e("TAG_DETECTOR","仅加速度模式");
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}
	/**
	 * Removes this listener from every sensor it was registered for; any exception is swallowed.
	 */
	public void unRegisterListener(){
		if(sensorManager != null) {
			try {
				sensorManager.unregisterListener(this);
			} catch (Exception e) {

			}
		}

	}

	public void startRecord() {
		// verify recorder is initialized
		if (sensors == null) {
			return;
		}

		// Cleared before the new sampler is published, so the new sampler does not see an old stop
		// and exit at once.
		stopped = false;
		// Each call submits a new sampler; an earlier one, still asleep after stopRecord or
		// running, ends at its next pass.
		samplerTask = new SensorSampler();
		executor.submit(samplerTask);
	}

	public void stopRecord() {
		// verify recorder is initialized
		if (sensors == null) {
			return;
		}

		// Only sets the flag; listeners stay registered until unRegisterListener is called.
		this.stopped = true;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {
		// verify recorder is initialized
		if (sensors == null) {
			return;
		}

		// Stores only the latest reading; the sampler picks it up on its next pass. Linear
		// acceleration is stored where the accelerometer's reading goes.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_LINEAR_ACCELERATION:
		case Sensor.TYPE_ACCELEROMETER:
			this.accelValues[0] = event.values[0];
			this.accelValues[1] = event.values[1];
			this.accelValues[2] = event.values[2];
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			this.magneticValues[0] = event.values[0];
			this.magneticValues[1] = event.values[1];
			this.magneticValues[2] = event.values[2];
			break;
		case Sensor.TYPE_GYROSCOPE:
			this.gyroValues[0] = event.values[0];
			this.gyroValues[1] = event.values[1];
			this.gyroValues[2] = event.values[2];
			break;
		case Sensor.TYPE_SIGNIFICANT_MOTION:
			this.significantValues[0] = event.values[0];
			this.significantValues[1] = event.values[1];
			this.significantValues[2] = event.values[2];
			break;
		}

	}

}
