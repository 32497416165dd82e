/*
 * Holds one raw location fix, with coordinates, accuracy, speed, bearing, a mock flag and a
 * validity flag, as filled from an Android Location into a snapshot's gnss field; it can be cloned
 * and written to JSON.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.tallano.location.toolkit.util.JsonUtils;

public class LocationFix implements MakeJSONObject, Cloneable {

    public float accuracy;
    public LatLng lngLat;
    public float velocity;
    public int heading;
    public boolean mock;
    public float verticalAccuracy;
    public long timestamp;
    public boolean valid = true;
    private static final int SPEED_MAX = 1000;
    private static final int BEARING_MAX = 360;

    /**
     * lngLat is created here so that callers can set its coordinates directly; heading -1 is kept
     * apart from any real bearing value.
     */
    public LocationFix() {
        this.lngLat = new LatLng();
        this.mock = false;
        this.heading = -1;
        this.accuracy = 0;
        this.verticalAccuracy = 0;
        this.velocity = 0;
    }

    @Override
    public LocationFix clone() {
        // Builds a fresh fix and copies the fields one by one; lngLat gets its own LatLng.clone()
        // result instead of sharing the reference, and timestamp is left at its default of 0.
        LocationFix locationFix = new LocationFix();
        locationFix.valid = this.valid;
        locationFix.lngLat = this.lngLat.clone();
        locationFix.accuracy = this.accuracy;
        locationFix.velocity = this.velocity;
        locationFix.heading = this.heading;
        locationFix.mock = this.mock;
        locationFix.verticalAccuracy = this.verticalAccuracy;
        return locationFix;
    }

    private static boolean isVerticalAccuracyValid(float verticalAccuracy) {
        if (verticalAccuracy <= 0.0f) {
            return false;
        }
        return true;
    }

    private static boolean isAccuracyValid(float accuracy) {
        if (accuracy <= 0.0f) {
            return false;
        }
        return true;
    }

    private static boolean isVelocityValid(float velocity) {
        if (velocity <= 0.0f || velocity > SPEED_MAX) {
            return false;
        }
        return true;
    }

    /**
     * 默认角度在0~360
     */
    private static boolean isHeadingValid(int heading) {
        if (heading <= 0 || heading > BEARING_MAX) {
            return false;
        }
        return true;
    }

    @Override
    public JSONObject makeJSONObject() {
        // Every field is written, including valid and mock; the coordinates are nested under the
        // key point, not lngLat.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("timestamp", this.timestamp);
            json.putOpt("valid", this.valid);
            json.putOpt("point", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.lngLat));
            json.putOpt("mock", this.mock);
            json.putOpt("velocity", this.velocity);
            json.putOpt("accuracy", this.accuracy);
            json.putOpt("heading", this.heading);
            json.putOpt("verticalAccuracy", this.verticalAccuracy);
        } catch (JSONException e) {
        }
        return json;
    }
}
