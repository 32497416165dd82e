/*
 * Android platform details written as JSON. apiLevel is always written, as 0 if unset, while
 * putOpt leaves out a null release.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android平台信息：API级别和系统版本。
 */
public class AndroidPlatform implements MakeJSONObject {
    public int apiLevel;
    public String release;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("apiLevel", this.apiLevel);
            json.putOpt("release", this.release);
        } catch (JSONException e) {
        }
        return json;
    }
}
