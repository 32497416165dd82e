/*
 * Groups the device, platform and product descriptions into one JSON object, and can tell whether
 * a bundle holds none of them.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductBundle implements MakeJSONObject {
    public DeviceInfo asset;
    public Product product;
    public PlatformInfo platform;

    public String toJsonString() {
        return makeJSONObject().toString();
    }

    public ProductBundle() {
    }

    public boolean isEmpty() {
        // True only when all three parts are null; a single part set makes the bundle non-empty.
        return this.asset == null && this.platform == null && this.product == null;
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // Each part goes through JsonUtils, and putOpt drops any key whose resulting value is
            // null.
            json.putOpt("asset", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.asset));
            json.putOpt("platform", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.platform));
            json.putOpt("product", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.product));
        } catch (JSONException e) {
        }
        return json;
    }
}
