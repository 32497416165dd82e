package com.tallano.location.toolkit.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类信息：id和名称。
 */
public class Category implements MakeJSONObject, Serializable {
    public int id;
    public String name;

    public Category() {
    }

    /**
     * A null object leaves id 0 and name null.
     */
    public Category(JSONObject jSONObject) {
        if (jSONObject != null) {
            this.id = jSONObject.optInt("id", 0);
            this.name = jSONObject.optString("name");
        }
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("id", Integer.valueOf(this.id));
            jSONObject.putOpt("name", this.name);
        } catch (JSONException e) {
        }
        return jSONObject;
    }
}
