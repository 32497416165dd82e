/*
 * Receives GPS fixes on its own handler thread, forwards each one to an optional outside listener,
 * and keeps the latest fix with its arrival time. getLastKnownLocation returns that fix only while
 * it is less than 15 seconds old. Speeds from fixes arriving within 10 seconds of startListening
 * or resetSpeed are collected, and isValidSpeed reports true once that window has closed with at
 * least one sample.
 */
package com.tallano.location.toolkit.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.tallano.location.toolkit.util.Logger;
import com.tallano.location.toolkit.validation.LocationValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationListenerManager implements
        LocationListener {

    /**
     * Set by startListening even when GPS is off or the request fails, so later calls do nothing
     * until stopListening clears it.
     */
    private boolean listening = false;
    private final HandlerThread handlerThread;
    private final Looper looper;
    private LocationManager locationManager;
    private final Context context;
    private LocationListener locationListener;
    /**
     * Starts at 0, so getLastKnownLocation returns null until the first fix arrives, even when the
     * constructor filled lastLocation from the provider's cache.
     */
    private long lastUpdateTime = 0;
    private Location lastLocation;
    // Synchronized: fixes add on the handler thread while resetSpeed may clear from another.
    private List<Float> speeds = Collections.synchronizedList(new ArrayList<Float>());
    private long speedWindowStart = 0;
    private static List<GpsSatellite> satellites = new ArrayList<>();

    @SuppressLint("MissingPermission")
    public LocationListenerManager(Context context, Looper looper) {
        this.looper = looper;
        this.context = context;
        try {
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            this.lastLocation = null != locationManager ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        } catch (Exception ignored) {

        }
        // Updates are delivered on this thread, so onLocationChanged and the outside listener run
        // apart from the caller's thread.
        handlerThread = new HandlerThread("gnss_handler");
        handlerThread.start();
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    @SuppressLint("MissingPermission")
    public void startListening() {
        if (!listening) {
            if (LocationValidator.isGpsProviderEnabled(context)) {//gps可以用
                if (null != locationManager) {
                    try {
                        // Requests a fix about every second with no minimum distance between
                        // fixes.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                1000L,
                                0.0F, this, handlerThread.getLooper());
                        // The speed window starts only when the request succeeds.
                        speedWindowStart = System.currentTimeMillis();
                        Logger.e("CONTROL_SERVICE", "[gps]start Listening");
                    } catch (Exception e) {
                        Logger.e("CONTROL_SERVICE", "[gps]start Listening err:" + e.getLocalizedMessage());
                    }
                }
            }
            listening = true;
        }
    }

    @SuppressLint("MissingPermission")
    public final void stopListening() {
        if (listening && null != locationManager) {
            try {
                locationManager.removeUpdates(this);
                Logger.e("CONTROL_SERVICE", "[gps]stop Listening");
            } catch (Exception e) {
                Logger.e("CONTROL_SERVICE", "[gps]stop Listening err:" + e.getLocalizedMessage());
            }
            listening = false;
        }
    }

    public Location getLastKnownLocation() {
        Location bestLocation = null;
        long duration = System.currentTimeMillis() - lastUpdateTime;
        // Example: a fix received 20 s ago gives null; one received 3 s ago is returned. duration
        // > 0 also excludes a clock that was set backwards.
        if (duration < 15000L && duration > 0) {
            bestLocation = lastLocation;
        }
        return bestLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (null != locationListener) {
            locationListener.onLocationChanged(location);
        }

        // Only fixes in the first 10 s of the window add a speed; later fixes still update the
        // stored location.
        if (System.currentTimeMillis() - speedWindowStart < 10000L) {
            speeds.add(location.getSpeed());
        }

        lastUpdateTime = System.currentTimeMillis();
        this.lastLocation = location;
    }

    public List<Float> getSpeedList() {
        return speeds;
    }

    public void resetSpeed() {
        speedWindowStart = System.currentTimeMillis();
        speeds.clear();
    }

    public boolean isValidSpeed() {
        // Evaluates as windowOpen ? false : (true && hasSamples): false for the first 10 s, then
        // true only if at least one speed was collected.
        return (System.currentTimeMillis() - speedWindowStart) <= 10000L ? false : true && speeds.size() > 0;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
