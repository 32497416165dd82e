/*
 * Bundles a device, a product, a location snapshot, events and sensor readings into one report,
 * and serializes them as a JSON object or string.
 */
package com.tallano.location.toolkit.model;

import java.util.List;

import com.tallano.location.toolkit.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationReport implements MakeJSONObject, ToJson {
    public List<BlueToothObservation> blueToothObservations;
    public DeviceInfo asset;
    public String id;
    public LocationSnapshot location;
    public Product product;
    public List<EventInfo> event;
    public List<SensorData> sensorDatas;
    public long timestamp = 0;

    public LocationReport() {}

    @Override
    public String toJsonString() {
        return makeJSONObject().toString();
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("asset", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.asset));
            json.putOpt("id", this.id);
            // The clock is read at each serialization, so every call writes a new value and the
            // timestamp field is not what appears here.
            json.putOpt("timestamp", System.currentTimeMillis());
            json.putOpt("product", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.product));
            json.putOpt("location", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.location));
            // The list in event is written under the plural key events; blueToothObservations gets
            // no key in this object.
            json.putOpt("events", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.event));
            json.putOpt("sensorDatas", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.sensorDatas));
        } catch (JSONException e) {
        }
        return json;
    }
}
