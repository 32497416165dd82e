/*
 * Fence id, name, tenant, application and valid time, written as JSON.
 */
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
        JSONObject json = new JSONObject();
        try {
            // Every field is a string, so putOpt leaves out each null one and a fresh instance
            // writes an empty object. validTime is passed through as text and is not parsed.
            json.putOpt("id", this.id);
            json.putOpt("name", this.name);
            json.putOpt("tenant", this.tenant);
            json.putOpt("application", this.application);
            json.putOpt("validTime", this.validTime);
        } catch (JSONException e) {
        }
        return json;
    }
}
