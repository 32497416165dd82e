/*
 * Category id and name, read from and written to JSON.
 */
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
    public Category(JSONObject json) {
        // optInt also accepts a numeric string, so "id":"12" gives 12, while a missing or
        // non-numeric id gives 0; a missing name gives "".
        if (json != null) {
            this.id = json.optInt("id", 0);
            this.name = json.optString("name");
        }
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // id is always written, so a Category built from null writes {"id":0}.
            json.putOpt("id", this.id);
            json.putOpt("name", this.name);
        } catch (JSONException e) {
        }
        return json;
    }
}
