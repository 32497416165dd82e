package com.tallano.location.toolkit.model;

import java.io.Serializable;

import com.tallano.location.toolkit.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址信息：行政区划、街道门牌、楼宇楼层及所在边界区域。
 */
public class Address implements MakeJSONObject, Serializable {
    public String name;
    public String description;
    public String country;
    public String countryCode;
    public String province;
    public String provinceCode;
    public String city;
    public String cityCode;
    public String district;
    public String districtCode;
    public String township;
    public String street;
    public String houseNumber;
    public String postCode;
    public String room;
    public String floor;
    public PlaceInfo building;
    public PlaceInfo boundingArea;

    public Address() {
    }

    /**
     * Missing strings read as ""; building and boundingArea stay null when absent.
     */
    public Address(JSONObject jSONObject) {
        this.name = jSONObject.optString("name");
        this.description = jSONObject.optString("description");
        this.country = jSONObject.optString("country");
        this.countryCode = jSONObject.optString("countryCode");
        this.province = jSONObject.optString("province");
        this.provinceCode = jSONObject.optString("provinceCode");
        this.city = jSONObject.optString("city");
        this.cityCode = jSONObject.optString("cityCode");
        this.district = jSONObject.optString("district");
        this.districtCode = jSONObject.optString("districtCode");
        this.township = jSONObject.optString("township");
        this.street = jSONObject.optString("street");
        this.houseNumber = jSONObject.optString("houseNumber");
        this.postCode = jSONObject.optString("postCode");
        this.room = jSONObject.optString("room");
        this.floor = jSONObject.optString("floor");
        JSONObject building = jSONObject.optJSONObject("building");
        if (building != null) {
            this.building = new PlaceInfo(building);
        }
        JSONObject boundingArea = jSONObject.optJSONObject("boundingArea");
        if (boundingArea != null) {
            this.boundingArea = new PlaceInfo(boundingArea);
        }
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("name", this.name);
            jSONObject.putOpt("description", this.description);
            jSONObject.putOpt("country", this.country);
            jSONObject.putOpt("countryCode", this.countryCode);
            jSONObject.putOpt("province", this.province);
            jSONObject.putOpt("provinceCode", this.provinceCode);
            jSONObject.putOpt("city", this.city);
            jSONObject.putOpt("cityCode", this.cityCode);
            jSONObject.putOpt("district", this.district);
            jSONObject.putOpt("districtCode", this.districtCode);
            jSONObject.putOpt("township", this.township);
            jSONObject.putOpt("street", this.street);
            jSONObject.putOpt("houseNumber", this.houseNumber);
            jSONObject.putOpt("postCode", this.postCode);
            jSONObject.putOpt("room", this.room);
            jSONObject.putOpt("floor", this.floor);
            jSONObject.putOpt("building", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.building));
            jSONObject.putOpt("boundingArea", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.boundingArea));
        } catch (JSONException e) {
        }
        return jSONObject;
    }
}
