package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.model.LocationOptions;

/**
 * Tells whether the device is active enough for a new location request.
 */
public interface BatterySavingManager {

    void init(Context context);

    boolean isActive();

    /**
     * Takes the same interval, firstDelay and options arguments as Controller.start.
     */
    void startProfile(int interval, int firstDelay, LocationOptions options);

    void stopProfile();
}
