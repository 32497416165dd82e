/*
 * One access point observation written as JSON.
 */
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
        JSONObject json = new JSONObject();
        try {
            // Only a null macAddress or ssid is left out. Signal strength, frequency, time and
            // isConnected are always written, as 0 or false when unset.
            json.putOpt("macAddress", this.macAddress);
            json.putOpt("ssid", this.ssid);
            json.putOpt("signalStrength", this.signalStrength);
            json.putOpt("freq", this.freq);
            json.putOpt("timeStamp", this.timeStamp);
            json.putOpt("isConnected", this.isConnected);
        } catch (JSONException e) {
        }
        return json;
    }
}
