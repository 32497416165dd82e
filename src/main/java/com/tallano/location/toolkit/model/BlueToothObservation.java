/*
 * One BLE sighting written as JSON. timeStamp and signalStrength are always written, as 0 when
 * unset, while putOpt leaves out a null name or macAddress.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙观测：一个BLE设备的名字、Mac地址、时间及信号强度。
 */
public class BlueToothObservation implements MakeJSONObject {
    public String name;
    public String macAddress;
    public long timeStamp;
    public int signalStrength;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("name", this.name);
            json.putOpt("macAddress", this.macAddress);
            json.putOpt("timeStamp", this.timeStamp);
            json.putOpt("signalStrength", this.signalStrength);
        } catch (JSONException e) {
        }
        return json;
    }
}
