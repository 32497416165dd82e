package com.tallano.location.toolkit.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地理围栏信息；Serializable, so it is stored as bytes in the geofence table.
 */
public class GeoFenceInfo implements MakeJSONObject, Serializable {
    public String id;
    public String name;
    public String tenant;
    public String application;
    public String validTime;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("id", this.id);
            jSONObject.putOpt("name", this.name);
            jSONObject.putOpt("tenant", this.tenant);
            jSONObject.putOpt("application", this.application);
            jSONObject.putOpt("validTime", this.validTime);
        } catch (JSONException e) {
        }
        return jSONObject;
    }
}
