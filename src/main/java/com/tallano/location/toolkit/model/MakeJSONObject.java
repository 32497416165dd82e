package com.tallano.location.toolkit.model;

import org.json.JSONObject;

/**
 * A model that writes itself as a JSONObject.
 */
public interface MakeJSONObject {
    /**
     * Implementations here build a new object on each call and swallow JSONException.
     */
    JSONObject makeJSONObject();
}
