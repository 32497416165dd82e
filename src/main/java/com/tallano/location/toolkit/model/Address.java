/*
 * Address of a location result, read from and written to JSON under key names equal to its field
 * names. The JSONObject constructor fills every string field and builds building and boundingArea
 * as PlaceInfo only when those keys hold objects. makeJSONObject writes the fields back, turning
 * the two nested places into JSON through JsonUtils.
 */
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

    /**
     * Leaves every field null, so makeJSONObject on a fresh instance writes an empty object until
     * fields are set.
     */
    public Address() {
    }

    /**
     * Missing strings read as ""; building and boundingArea stay null when absent.
     */
    public Address(JSONObject json) {
        this.name = json.optString("name");
        this.description = json.optString("description");
        this.country = json.optString("country");
        this.countryCode = json.optString("countryCode");
        this.province = json.optString("province");
        this.provinceCode = json.optString("provinceCode");
        this.city = json.optString("city");
        this.cityCode = json.optString("cityCode");
        this.district = json.optString("district");
        this.districtCode = json.optString("districtCode");
        this.township = json.optString("township");
        this.street = json.optString("street");
        this.houseNumber = json.optString("houseNumber");
        this.postCode = json.optString("postCode");
        this.room = json.optString("room");
        this.floor = json.optString("floor");
        // optJSONObject gives null both when the key is missing and when its value is not an
        // object, e.g. "building":"A1", so such input leaves building null.
        JSONObject building = json.optJSONObject("building");
        if (building != null) {
            this.building = new PlaceInfo(building);
        }
        JSONObject boundingArea = json.optJSONObject("boundingArea");
        if (boundingArea != null) {
            this.boundingArea = new PlaceInfo(boundingArea);
        }
    }

    /**
     * putOpt skips null values, so null fields and absent places are left out. The "" strings set
     * by the JSONObject constructor are written back, so a parsed Address with no "city" key
     * writes "city":"". If a JSONException occurs, the keys added so far are returned.
     */
    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("name", this.name);
            json.putOpt("description", this.description);
            json.putOpt("country", this.country);
            json.putOpt("countryCode", this.countryCode);
            json.putOpt("province", this.province);
            json.putOpt("provinceCode", this.provinceCode);
            json.putOpt("city", this.city);
            json.putOpt("cityCode", this.cityCode);
            json.putOpt("district", this.district);
            json.putOpt("districtCode", this.districtCode);
            json.putOpt("township", this.township);
            json.putOpt("street", this.street);
            json.putOpt("houseNumber", this.houseNumber);
            json.putOpt("postCode", this.postCode);
            json.putOpt("room", this.room);
            json.putOpt("floor", this.floor);
            json.putOpt("building", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.building));
            json.putOpt("boundingArea", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.boundingArea));
        } catch (JSONException e) {
        }
        return json;
    }
}
