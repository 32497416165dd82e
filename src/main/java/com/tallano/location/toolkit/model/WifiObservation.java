package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WIFI观测：一个AP的Mac地址、名称、信号强度、频率、时间及是否为当前连接。
 */
public class WifiObservation implements MakeJSONObject {
    public String macAddress;
    public String ssid;
    public int signalStrength;
    public int freq;
    public long timeStamp;
    public boolean isConnected;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("macAddress", this.macAddress);
            jSONObject.putOpt("ssid", this.ssid);
            jSONObject.putOpt("signalStrength", Integer.valueOf(this.signalStrength));
            jSONObject.putOpt("freq", Integer.valueOf(this.freq));
            jSONObject.putOpt("timeStamp", Long.valueOf(this.timeStamp));
            jSONObject.putOpt("isConnected", Boolean.valueOf(this.isConnected));
        } catch (JSONException e) {
        }
        return jSONObject;
    }
}
