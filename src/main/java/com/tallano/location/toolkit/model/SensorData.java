/*
 * One sensor's samples between startTime and endTime, with their frequency and precision, written
 * as JSON.
 */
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
        JSONObject json = new JSONObject();
        try {
            json.putOpt("name", this.name);
            json.putOpt("frequency", this.frequency);
            json.putOpt("precision", this.precision);
            json.putOpt("startTime", this.startTime);
            json.putOpt("endTime", this.endTime);
            // values becomes a JSON array in list order, e.g. [12,-3,40]. The numeric header
            // fields above are always written, as 0 when unset.
            json.putOpt("values", new JSONArray(this.values));
        } catch (JSONException e) {
        }
        return json;
    }
}
