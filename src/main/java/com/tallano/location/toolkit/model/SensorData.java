package com.tallano.location.toolkit.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Samples of one sensor over a time window, as scaled integers.
 */
public class SensorData implements MakeJSONObject {
    public String name;
    public int frequency;
    public int precision;
    public long startTime;
    public long endTime;
    public List<Integer> values;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("name", this.name);
            jSONObject.putOpt("frequency", Integer.valueOf(this.frequency));
            jSONObject.putOpt("precision", Integer.valueOf(this.precision));
            jSONObject.putOpt("startTime", Long.valueOf(this.startTime));
            jSONObject.putOpt("endTime", Long.valueOf(this.endTime));
            jSONObject.putOpt("values", new JSONArray(this.values));
        } catch (JSONException e) {
        }
        return jSONObject;
    }
}
