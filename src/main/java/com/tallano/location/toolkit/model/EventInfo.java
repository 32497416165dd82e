package com.tallano.location.toolkit.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件信息：id、名称、类型及时间。
 */
public class EventInfo implements MakeJSONObject, Serializable {
    public String id;
    public String name;
    public String type;
    public long timestamp;
    public long startTime;
    public long endTime;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("id", this.id);
            jSONObject.putOpt("name", this.name);
            jSONObject.putOpt("type", this.type);
            jSONObject.putOpt("timestamp", Long.valueOf(this.timestamp));
            jSONObject.putOpt("startTime", Long.valueOf(this.startTime));
            jSONObject.putOpt("endTime", Long.valueOf(this.endTime));
        } catch (JSONException e) {
        }
        return jSONObject;
    }
}
