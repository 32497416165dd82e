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
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("name", this.name);
            jSONObject.putOpt("macAddress", this.macAddress);
            jSONObject.putOpt("timeStamp", Long.valueOf(this.timeStamp));
            jSONObject.putOpt("signalStrength", Integer.valueOf(this.signalStrength));
        } catch (JSONException e) {
        }
        return jSONObject;
    }
}
