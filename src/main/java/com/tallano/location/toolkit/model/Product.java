/*
 * Product name and version written as JSON; putOpt leaves out whichever is null.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品信息：名称和版本。
 */
public class Product implements MakeJSONObject {
    public String name;
    public String version;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("name", this.name);
            json.putOpt("version", this.version);
        } catch (JSONException e) {
        }
        return json;
    }
}
