/*
 * Carries device identity and hardware details plus SIM, OS and app data, and turns a chosen
 * subset of them into a JSON object.
 */
package com.tallano.location.toolkit.model;

import java.util.List;

import com.tallano.location.toolkit.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备相关信息封装，包括标识信息、型号信息
 */
public class DeviceInfo implements MakeJSONObject {

    public String id = "";

    public String imei = "";

    public String imeiMd5 = "";

    public String macAddress;

    public String macAddressMd5;//md5

    public String manufacturer = "";

    public String model = "";

    public String serialNumber;

    public String product;

    public String uniqueId;

    public String tenant;
    public String architecture = "";
    public int virtualMachineCredit = 100;
    public SimCardInfo simCard;
    public SimCardInfo slaveSimCard;
    public List<Object> appInfos;
    public String customizedId;
    public OsInfo os;

    public DeviceInfo() {
    }

    @Override
    public JSONObject makeJSONObject() {
        // Only the id, the hashed identifiers, product, tenant, manufacturer, model and OS are
        // written; the raw imei, MAC address, serial number, SIM and app data stay out of the
        // JSON.
        JSONObject json = new JSONObject();
        // putOpt skips null values, so a null macAddressMd5, product or tenant leaves its key
        // absent; on a JSONException the keys already put are kept and that partial object is
        // returned.
        try {
            json.putOpt("id", this.id);
            json.putOpt("imeiMd5", this.imeiMd5);
            json.putOpt("macAddressMd5", this.macAddressMd5);
            json.putOpt("product", this.product);
            json.putOpt("tenant", this.tenant);
            json.putOpt("manufacturer", this.manufacturer);
            json.putOpt("model", this.model);
            json.putOpt("os", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.os));
        } catch (JSONException e) {
        }
        return json;
    }
}
