/*
 * Represents one geofence detection: which fence it was, whether the device entered, stayed inside
 * or left, and an online or offline tag. It is built from JSON and written back to JSON with the
 * same detection strings. It can also be stored as a Base64 string of its Java-serialized form.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;
import java.nio.charset.Charset;

import com.tallano.location.toolkit.util.SerializationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceEvent implements MakeJSONObject, Serializable {

    public GeoFenceTag tag;
    public GeoFenceInfo fence;
    /**
     * Stays null when the detection string is not one of the three recognised values.
     */
    public GeoFenceEventType type;

    public GeoFenceEvent() {
    }

    /**
     * The text is parsed first, so malformed JSON throws JSONException before any field is set.
     */
    public GeoFenceEvent(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public GeoFenceEvent(JSONObject json) {
        // A missing geofence object leaves fence null.
        JSONObject geofence = json.optJSONObject("geofence");
        if (geofence != null) {
            this.fence = new GeoFenceInfo();
            this.fence.id = geofence.optString("id");
            this.fence.name = geofence.optString("name");
        }
        // Maps enter, inside and exit to ENTER, STAY and OUT; any other or missing value leaves
        // type null.
        switch (json.optString("detection")) {
            case "enter":
                this.type = GeoFenceEventType.ENTER;
                break;
            case "inside":
                this.type = GeoFenceEventType.STAY;
                break;
            case "exit":
                this.type = GeoFenceEventType.OUT;
                break;
            default:
                break;
        }
        String tag = json.optString("tag");
        // tag stays null unless the text is exactly offline or online.
        if (!TextUtils.isEmpty(tag)) {
            switch (tag) {
                case "offline":
                    this.tag = GeoFenceTag.OFFLINE;
                    break;
                case "online":
                    this.tag = GeoFenceTag.ONLINE;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unlike the JSON-only constructor, this one also copies tenant, application and validTime
     * into the fence, and it takes the tag from the caller instead of from the body.
     */
    public GeoFenceEvent(JSONObject json, GeoFenceTag tag) {
        JSONObject geofence = json.optJSONObject("geofence");
        if (geofence != null) {
            this.fence = new GeoFenceInfo();
            this.fence.id = geofence.optString("id");
            this.fence.name = geofence.optString("name");
            this.fence.tenant = geofence.optString("tenant");
            this.fence.application = geofence.optString("application");
            this.fence.validTime = geofence.optString("validTime");
        }
        switch (json.optString("detection")) {
            case "enter":
                this.type = GeoFenceEventType.ENTER;
                break;
            case "inside":
                this.type = GeoFenceEventType.STAY;
                break;
            case "exit":
                this.type = GeoFenceEventType.OUT;
                break;
            default:
                break;
        }
        this.tag = tag;
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // A null fence, type or tag raises an exception here or in the switches below, and the
            // catch then returns null instead of a partial object.
            json.put("geofence", this.fence.makeJSONObject());
            switch (this.type) {
                case ENTER:
                    json.put("detection", "enter");
                    break;
                case STAY:
                    json.put("detection", "inside");
                    break;
                case OUT:
                    json.put("detection", "exit");
                    break;
                default:
                    break;
            }
            switch (this.tag) {
                case OFFLINE:
                    json.put("tag", "offline");
                    break;
                case ONLINE:
                    json.put("tag", "online");
                    break;
                default:
                    break;
            }
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    public String toBase64() {
        byte[] bytes = SerializationUtil.toSerializable(this);
        // Base64.DEFAULT wraps lines; fromBase64 decodes with the same flag.
        byte[] encoded = Base64.encode(bytes, Base64.DEFAULT);
        if (bytes != null) {
            return new String(encoded, Charset.defaultCharset());
        }
        return "";
    }

    public static GeoFenceEvent fromBase64(String base64) {
        // The decoded bytes go to SerializationUtil, which rebuilds a GeoFenceEvent from them.
        return SerializationUtil.getFromSerializableBytes(Base64.decode(base64, Base64.DEFAULT), GeoFenceEvent.class);
    }
}
