/*
 * Describes a place by type, name, code, id and a single category; it is built either directly or
 * from JSON, and can be written back to JSON.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import java.io.Serializable;

import com.tallano.location.toolkit.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceInfo implements MakeJSONObject, Serializable {
    public String id;
    public Category category;
    public String code;
    public String name;
    public String type;

    public PlaceInfo(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public PlaceInfo(JSONObject json) {
        if (json != null) {
            this.type = json.optString("type");
            // type falls back to the @type key when type is missing or empty.
            if (TextUtils.isEmpty(this.type)) {
                this.type = json.optString("@type");
            }
            this.category = new Category(json.optJSONObject("category"));
            // A category id of 0 counts as no category. The first entry of categories is tried
            // next, and if that also has id 0 the category becomes null. Example: if category
            // parses with id 0 and the first categories entry parses with id 5, the id-5 category
            // is kept.
            if (this.category.id == 0) {
                JSONArray categories = json.optJSONArray("categories");
                if (categories != null && categories.length() > 0) {
                    this.category = new Category((JSONObject) categories.opt(0));
                }
            }
            if (this.category.id == 0) {
                this.category = null;
            }
            this.name = json.optString("name");
            this.code = json.optString("code");
            this.id = json.optString("id");
        }
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("type", this.type);
            json.putOpt("id", this.id);
            json.putOpt("name", this.name);
            json.putOpt("category", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.category));
            json.putOpt("code", this.code);
        } catch (JSONException e) {
        }
        return json;
    }
}
