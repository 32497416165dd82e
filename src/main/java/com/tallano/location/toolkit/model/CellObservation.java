/*
 * One cell tower observation written as JSON: the cell identity as mcc, mnc, lac and cid, plus
 * signal strength, radio type, time and whether it is the connected cell.
 */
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
        JSONObject json = new JSONObject();
        try {
            // Numbers and the boolean are always written, so unset fields appear as 0 or false;
            // only a null radioType is left out.
            json.putOpt("mcc", this.mcc);
            json.putOpt("mnc", this.mnc);
            json.putOpt("lac", this.lac);
            json.putOpt("cid", this.cid);
            json.putOpt("signalStrength", this.signalStrength);
            json.putOpt("radioType", this.radioType);
            json.putOpt("timeStamp", this.timeStamp);
            json.putOpt("connected", this.connected);
        } catch (JSONException e) {
        }
        return json;
    }
}
