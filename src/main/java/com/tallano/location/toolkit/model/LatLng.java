/*
 * Point given as longitude, latitude and altitude, written as JSON; clone copies all three into a
 * new instance.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point: longitude, latitude and altitude.
 */
public class LatLng implements MakeJSONObject, Serializable {
    public double longitude;
    public double latitude;
    public double altitude;

    public LatLng() {
    }

    /**
     * Longitude comes first, so new LatLng(116.4, 39.9) has longitude 116.4 and latitude 39.9;
     * altitude stays 0.
     */
    public LatLng(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Builds a new instance instead of calling Object.clone.
     */
    @Override
    public LatLng clone() {
        LatLng latLng = new LatLng(this.longitude, this.latitude);
        latLng.altitude = this.altitude;
        return latLng;
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        // A NaN or infinite coordinate makes putOpt throw a JSONException, and the catch returns
        // what was written so far, so a NaN longitude gives {}.
        try {
            json.putOpt("longitude", this.longitude);
            json.putOpt("latitude", this.latitude);
            json.putOpt("altitude", this.altitude);
        } catch (JSONException e) {
        }
        return json;
    }
}
