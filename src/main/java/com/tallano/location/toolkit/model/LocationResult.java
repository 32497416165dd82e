/*
 * Carries one location answer (address, coordinates, three scene places, nearby places and a
 * timestamp) and turns it into a JSONObject for output.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.tallano.location.toolkit.util.JsonUtils;

public class LocationResult implements MakeJSONObject, Serializable {

    /**
     * 地址信息
     */
    public Address address;

    /**
     * 坐标
     */
    public LocationEstimate position;

    /**
     * 场景：主场景
     */
    public Place main;

    /**
     * 场景：次场景
     */
    public Place sub;

    /**
     * 场景：自定义场景
     */
    public Place place;
    /**
     * 时间戳
     */
    public long timestamp = 0;


    public List<NearbyPlace> nearbyPlaces;

    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so any member whose JsonUtils conversion yields null is
            // absent from the JSON rather than written as null.
            json.putOpt("address", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(address));
            json.putOpt("position", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(position));
            json.putOpt("main", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(main));
            json.putOpt("sub", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(sub));
            json.putOpt("place", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(place));
            json.putOpt("nearbyPlaces", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(nearbyPlaces));
            // timestamp is always written, as 0 when it was never set.
            json.putOpt("timestamp", timestamp);
        } catch (JSONException ex) {
        }
        // A JSONException during the puts is ignored, so the returned object may hold only the
        // keys added before the failure.
        return json;
    }
}
