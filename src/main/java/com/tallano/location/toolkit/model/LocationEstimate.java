/*
 * Holds one position estimate: a point with accuracies, heading, speed, timestamp and source. It
 * is parsed from a JSON body that must contain a point. makeJSONObject writes back only source,
 * timestamp and point.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

import com.tallano.location.toolkit.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * heading starts at -1 rather than 0, which matches the fallback used when parsing; point
     * starts null and source starts empty.
     */
    public LocationEstimate() {
        this.accuracy = 0;
        this.confidence = 0;
        this.heading = -1;
        this.headingAccuracy = 0;
        this.point = null;
        this.velocity = 0;
        this.velocityAccuracy = 0;
        this.verticalAccuracy = 0;
        this.timestamp = 0;
        this.source = "";
    }

    public LocationEstimate(JSONObject json) {
        this();
        JSONObject pointJson = (JSONObject) json.opt("point");
        if (pointJson != null) {
            Object longitude = pointJson.opt("longitude");
            Object latitude = pointJson.opt("latitude");
            Object altitude = pointJson.opt("altitude");
            // Nothing is read unless point holds both longitude and latitude; otherwise the
            // estimate keeps the defaults set by this(), including a null point and timestamp 0.
            if (!(longitude == null || latitude == null)) {
                try {
                    this.point = new LatLng();
                    // Longitude and latitude share one try. If longitude does not parse, latitude
                    // is not read either, so both stay 0 while the point object is still kept.
                    try {
                        this.point.longitude = Double.parseDouble(String.valueOf(longitude));
                        this.point.latitude = Double.parseDouble(String.valueOf(latitude));
                    } catch (Exception e) {
                    }
                    // Altitude is optional and falls back to 0, as it does when it is not numeric.
                    try {
                        if (altitude != null) {
                            this.point.altitude = Double.parseDouble(String.valueOf(altitude));
                        } else {
                            this.point.altitude = 0.0d;
                        }
                    } catch (Exception e) {
                    }
                    this.timestamp = json.optLong("timestamp");
                    try {
                        this.source = json.optString("source");
                    } catch (Exception e) {
                    }
                    this.spatialReference = json.optString("spatialReference");
                    // optDouble without a fallback gives NaN for a missing or non-numeric key, so
                    // confidence and the accuracy fields become NaN when absent. velocity falls
                    // back to 0 and heading to -1.
                    this.confidence = json.optDouble("confidence");
                    try {
                        this.accuracy = json.optDouble("accuracy");
                    } catch (Exception e) {
                    }
                    try {
                        this.verticalAccuracy = json.optDouble("verticalAccuracy");
                    } catch (Exception e) {
                    }
                    this.velocity = json.optDouble("velocity", 0.0d);
                    try {
                        this.velocityAccuracy = json.optDouble("velocityAccuracy");
                    } catch (Exception e) {
                    }
                    this.heading = json.optDouble("heading", -1.0d);
                    this.headingAccuracy = json.optDouble("headingAccuracy");
                    this.hasGnss = json.optBoolean("hasGnss");
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public JSONObject makeJSONObject() {
        // Accuracy, heading, velocity, confidence, spatialReference and hasGnss are not written,
        // so a round trip through JSON keeps only source, timestamp and point.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("source", this.source);
            json.putOpt("timestamp", this.timestamp);
            json.putOpt("point", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.point));
        } catch (JSONException e) {
        }
        return json;
    }
}
