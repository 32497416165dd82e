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

    public PlaceInfo(JSONObject jSONObject) {
        if (jSONObject != null) {
            this.type = jSONObject.optString("type");
            // Falls back to "@type" when "type" is missing or empty.
            if (TextUtils.isEmpty(this.type)) {
                this.type = jSONObject.optString("@type");
            }
            // A category id of 0 means no category: the first element of "categories" is tried
            // next, and if the id is still 0, category is set to null.
            this.category = new Category(jSONObject.optJSONObject("category"));
            if (this.category.id == 0) {
                JSONArray optJSONArray = jSONObject.optJSONArray("categories");
                if (optJSONArray != null && optJSONArray.length() > 0) {
                    // Only the first element of the array is used.
                    this.category = new Category((JSONObject) optJSONArray.opt(0));
                }
            }
            if (this.category.id == 0) {
                this.category = null;
            }
            this.name = jSONObject.optString("name");
            this.code = jSONObject.optString("code");
            this.id = jSONObject.optString("id");
        }
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("type", this.type);
            jSONObject.putOpt("id", this.id);
            jSONObject.putOpt("name", this.name);
            jSONObject.putOpt("category", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.category));
            jSONObject.putOpt("code", this.code);
        } catch (JSONException e) {
        }
        return jSONObject;
    }
}
