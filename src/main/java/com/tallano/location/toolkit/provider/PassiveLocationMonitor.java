/*
 * Registers with the passive provider in the constructor, so it receives fixes that other location
 * requests on the device produce, with a 1000 ms minimum time and no minimum distance.
 * onLocationChanged stores each fix. getPassiveLastLocation returns the newest one until
 * stopListening unregisters the listener.
 */
package com.tallano.location.toolkit.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.tallano.location.toolkit.util.Logger;

/**
 * Listens to the passive provider from construction on and keeps the latest fix it delivers.
 */
public class PassiveLocationMonitor implements LocationListener {

    private LocationManager locationManager;
    /**
     * volatile because the fix is written on the callback looper's thread and read from other
     * threads; it stays null until the first fix arrives.
     */
    private volatile Location lastLocation;

    @SuppressLint("MissingPermission")
    public PassiveLocationMonitor(Context context, Looper looper) {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (null != locationManager) {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                        1000L, 0.0F, this, looper);
                Logger.e("CONTROL_SERVICE", "[passive]start Listening");
            }
        } catch (Exception e) {
            Logger.e("CONTROL_SERVICE", "[passive]start Listening err:" + e.getLocalizedMessage());
        }
    }

    public Location getPassiveLastLocation() {
        return lastLocation;
    }

    /**
     * Does not clear lastLocation, so the last fix stays readable after stopping.
     */
    public void stopListening() {
        if (null != locationManager) {
            locationManager.removeUpdates(this);
            Logger.e("CONTROL_SERVICE", "[passive]stop Listening");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
    }
}
