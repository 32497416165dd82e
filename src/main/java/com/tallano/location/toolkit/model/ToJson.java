package com.tallano.location.toolkit.model;

/**
 * A model that writes itself as a JSON string.
 */
public interface ToJson {
    /**
     * Returns the whole model as one string, unlike MakeJSONObject.
     */
    String toJsonString();
}
