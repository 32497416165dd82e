/*
 * User scene tag with id and name, set by the constructor and written as JSON; putOpt leaves out a
 * null id or name.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户场景标签：id和名称。
 */
public class TagInfo implements MakeJSONObject, Serializable {
    public String id;
    public String name;

    public TagInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", this.id);
            json.putOpt("name", this.name);
        } catch (JSONException e) {
        }
        return json;
    }
}
