package com.tallano.location.toolkit.model;

import java.io.Serializable;

import com.tallano.location.toolkit.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Position estimate read from a server reply; only source, timestamp and point are written back
 * out.
 */
public class LocationEstimate implements MakeJSONObject, Serializable {
    public double accuracy;
    public double confidence;
    public double heading;
    public double headingAccuracy;
    public boolean hasGnss;
    public LatLng point;
    public double velocity;
    public double velocityAccuracy;
    public double verticalAccuracy;
    public long timestamp;
    public String spatialReference;
    public String source; //位置来源

    public LocationEstimate() {
        this.accuracy = 0;
        this.confidence = 0;
        // -1 marks the heading as unknown, and parsing keeps it when "heading" is absent.
        this.heading = -1;
        this.headingAccuracy = 0;
        this.point = null;
        this.velocity = 0;
        this.velocityAccuracy = 0;
        this.verticalAccuracy = 0;
        this.timestamp = 0;
        this.source = "";
    }

    public LocationEstimate(JSONObject jSONObject) {
        this();
        // The value is cast, so a "point" that is not a JSON object throws out of the constructor.
        JSONObject optJSONObject = (JSONObject) jSONObject.opt("point");
        if (optJSONObject != null) {
            Object opt = optJSONObject.opt("longitude");
            Object opt2 = optJSONObject.opt("latitude");
            Object opt3 = optJSONObject.opt("altitude");
            // Without both longitude and latitude every field stays at its default, including
            // timestamp and source.
            if (!(opt == null || opt2 == null)) {
                try {
                    this.point = new LatLng();
                    // A non-numeric coordinate ends this inner block early, and parsing carries on
                    // with the remaining fields.
                    try {
                        this.point.longitude = Double.valueOf(String.valueOf(opt));
                        this.point.latitude = Double.valueOf(String.valueOf(opt2));
                    } catch (Exception e) {
                    }
                    // Altitude is optional and falls back to 0, as it does when it is not numeric.
                    try {
                        if (opt3 != null) {
                            this.point.altitude = Double.valueOf(String.valueOf(opt3));
                        } else {
                            this.point.altitude = 0.0d;
                        }
                    } catch (Exception e) {
                    }
                    this.timestamp = jSONObject.optLong("timestamp");
                    try {
                        this.source = jSONObject.optString("source");
                    } catch (Exception e2) {
                    }
                    this.spatialReference = jSONObject.optString("spatialReference");
                    // optDouble without a fallback gives NaN for missing keys, unlike velocity,
                    // which falls back to 0.
                    this.confidence = jSONObject.optDouble("confidence");
                    try {
                        this.accuracy = jSONObject.optDouble("accuracy");
                    } catch (Exception e3) {
                    }
                    try {
                        this.verticalAccuracy = jSONObject.optDouble("verticalAccuracy");
                    } catch (Exception e4) {
                    }
                    this.velocity = jSONObject.optDouble("velocity", 0.0d);
                    try {
                        this.velocityAccuracy = jSONObject.optDouble("velocityAccuracy");
                    } catch (Exception e5) {
                    }
                    this.heading = jSONObject.optDouble("heading", -1.0d);
                    this.headingAccuracy = jSONObject.optDouble("headingAccuracy");
                    this.hasGnss = jSONObject.optBoolean("hasGnss");
                } catch (Exception e6) {
                }
            }
        }
    }

    /**
     * Accuracy, heading, velocity and the other fields are not written, so they do not survive a
     * round trip.
     */
    @Override
    public JSONObject makeJSONObject() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("source", this.source);
            jSONObject.putOpt("timestamp", Long.valueOf(this.timestamp));
            jSONObject.putOpt("point", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.point));
        } catch (JSONException e) {
        }
        return jSONObject;
    }
}
