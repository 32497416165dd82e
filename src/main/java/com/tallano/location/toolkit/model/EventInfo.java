/*
 * Event id, name, type and three times, written as JSON.
 */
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
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", this.id);
            json.putOpt("name", this.name);
            json.putOpt("type", this.type);
            // The three long times are always written, as 0 when unset; putOpt leaves out a null
            // id, name or type.
            json.putOpt("timestamp", this.timestamp);
            json.putOpt("startTime", this.startTime);
            json.putOpt("endTime", this.endTime);
        } catch (JSONException e) {
        }
        return json;
    }
}
