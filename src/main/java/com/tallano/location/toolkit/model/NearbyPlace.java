/*
 * Nearby place with name, type, categories and distance, written as JSON. The categories list
 * becomes an array through JsonUtils, with one object per Category.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;
import java.util.List;

import com.tallano.location.toolkit.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近地点：名称、类型、分类及直线距离。
 */
public class NearbyPlace implements MakeJSONObject, Serializable {
    public String name;
    public String type;
    public List<Category> categories;
    public double distance;

    /**
     * distance is written as {"line": distance}, the form LocationRecord reads.
     */
    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("name", this.name);
            json.putOpt("type", this.type);
            // A null list leaves categories out, while an empty list writes [].
            json.putOpt("categories", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.categories));
            // A NaN distance makes the inner putOpt throw, so distance is left out after name,
            // type and categories have been written.
            json.putOpt("distance", new JSONObject().putOpt("line", this.distance));
        } catch (JSONException e) {
        }
        return json;
    }
}
