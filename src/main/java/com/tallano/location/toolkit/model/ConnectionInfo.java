package com.tallano.location.toolkit.model;

import org.json.JSONObject;

/**
 * 网络连接信息；nothing fills it yet, so it writes an empty object.
 */
public class ConnectionInfo implements MakeJSONObject {

    @Override
    public JSONObject makeJSONObject() {
        // Returns a new empty object on every call.
        return new JSONObject();
    }
}
