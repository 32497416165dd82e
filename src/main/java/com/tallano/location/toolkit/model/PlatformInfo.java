/*
 * Names a platform type and holds the Android platform details, which it writes to JSON under the
 * key android.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInfo implements MakeJSONObject {

    public String type = "";
    public AndroidPlatform platform;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // type starts as an empty string rather than null, so putOpt writes this key unless it
            // was set to null.
            json.putOpt("type", this.type);
            json.putOpt("android", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.platform));
        } catch (JSONException e) {
        }
        return json;
    }
}
