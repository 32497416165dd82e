package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基站观测：一个基站的标识、信号强度、制式、时间及是否为当前连接。
 */
public class CellObservation implements MakeJSONObject {
    public long mcc;
    public long mnc;
    public long lac;
    public long cid;
    public int signalStrength;
    public String radioType;
    public long timeStamp;
    public boolean connected;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("mcc", Long.valueOf(this.mcc));
            jSONObject.putOpt("mnc", Long.valueOf(this.mnc));
            jSONObject.putOpt("lac", Long.valueOf(this.lac));
            jSONObject.putOpt("cid", Long.valueOf(this.cid));
            jSONObject.putOpt("signalStrength", Integer.valueOf(this.signalStrength));
            jSONObject.putOpt("radioType", this.radioType);
            jSONObject.putOpt("timeStamp", Long.valueOf(this.timeStamp));
            jSONObject.putOpt("connected", Boolean.valueOf(this.connected));
        } catch (JSONException e) {
        }
        return jSONObject;
    }
}
