/*
 * Models a named place with an optional category and parent. It is built either from explicit
 * values or from a JSONObject, and is written back out as a JSONObject or its string form. The
 * JSON constructor accepts alternative key layouts and recurses into a nested parent.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tallano.location.toolkit.util.JsonUtils;

public class Place implements MakeJSONObject, ToJson, Serializable {

    /**
     * 地点ID
     */
    public String id;
    /**
     * 地点名
     */
    public String name;

    /**
     * 地点编码
     */
    public String code;

    /**
     * 类型
     */
    public String type;

    /**
     * 分类信息
     */
    public Category category;

    /**
     * 父级地点
     */
    public Place parent;

    public Place() {

    }

    /**
     * Leaves code and parent null; the category is always created here, even when categoryId is 0.
     */
    public Place(String id, String name, String type, int categoryId, String categoryName) {
        this.id = id;

        this.category = new Category();
        this.category.id = categoryId;
        this.category.name = categoryName;

        this.type = type;
        this.name = name;
    }

    public Place(JSONObject obj) {
        if(obj == null)
            return;

        // optString yields an empty string for a missing key, so "@type" is tried when "type" is
        // absent or empty.
        this.type = obj.optString("type");
        if(TextUtils.isEmpty(this.type))
        {
            this.type = obj.optString("@type");
        }

        this.category = new Category(obj.optJSONObject("category"));
        // A category whose id is 0 counts as absent, so the first entry of "categories" is tried
        // next. If the id is still 0 after that, the category is dropped to null.
        if(this.category.id == 0)
        {
            JSONArray categories = obj.optJSONArray("categories");
            if(categories!= null  && categories.length() > 0) {

                JSONObject category = (JSONObject) categories.opt(0);
                this.category = new Category(category);
            }
        }
        if(this.category.id == 0)
            this.category = null;

        this.name = obj.optString("name");
        this.code = obj.optString("code");
        this.id = obj.optString("id");

        JSONObject parent = obj.optJSONObject("parent");
        if (parent != null)
            this.parent = new Place(parent);
    }

    public String toJsonString() {

        return this.makeJSONObject().toString();
    }

    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", id);
            json.putOpt("type", type);
            json.putOpt("name", name);
            json.putOpt("category", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(category));
            json.putOpt("code", code);

        } catch (JSONException ex) {
        }
        return json;
    }
}
