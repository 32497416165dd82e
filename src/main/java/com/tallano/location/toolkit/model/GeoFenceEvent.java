package com.tallano.location.toolkit.model;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;
import java.nio.charset.Charset;

import com.tallano.location.toolkit.util.SerializationUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geofence transition event; it is Serializable so it can be passed around as a Base64 string.
 */
public class GeoFenceEvent implements MakeJSONObject, Serializable {

    public GeoFenceTag tag;
    public GeoFenceInfo fence;
    public GeoFenceEventType type;

    public GeoFenceEvent() {
    }

    public GeoFenceEvent(String str) throws JSONException {
        this(new JSONObject(str));
    }

    public GeoFenceEvent(JSONObject jSONObject) {
        JSONObject optJSONObject = jSONObject.optJSONObject("geofence");
        if (optJSONObject != null) {
            this.fence = new GeoFenceInfo();
            this.fence.id = optJSONObject.optString("id");
            this.fence.name = optJSONObject.optString("name");
        }
        // A missing or unknown detection value leaves type null.
        switch (jSONObject.optString("detection")) {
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
        String optString2 = jSONObject.optString("tag");
        // A missing or unknown tag leaves tag null.
        if (!TextUtils.isEmpty(optString2)) {
            switch (optString2) {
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
     * This form reads more fence fields, namely tenant, application and validTime, and takes the
     * tag from the caller instead of the JSON.
     */
    public GeoFenceEvent(JSONObject jSONObject, GeoFenceTag geoFenceTag) {
        JSONObject optJSONObject = jSONObject.optJSONObject("geofence");
        if (optJSONObject != null) {
            this.fence = new GeoFenceInfo();
            this.fence.id = optJSONObject.optString("id");
            this.fence.name = optJSONObject.optString("name");
            this.fence.tenant = optJSONObject.optString("tenant");
            this.fence.application = optJSONObject.optString("application");
            this.fence.validTime = optJSONObject.optString("validTime");
        }
        switch (jSONObject.optString("detection")) {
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
        this.tag = geoFenceTag;
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jSONObject = new JSONObject();
        // fence, type and tag must all be non-null here: a null fence or a switch on a null enum
        // throws, and the catch turns that into a null return.
        try {
            jSONObject.put("geofence", this.fence.makeJSONObject());
            switch (this.type) {
                case ENTER:
                    jSONObject.put("detection", "enter");
                    break;
                case STAY:
                    jSONObject.put("detection", "inside");
                    break;
                case OUT:
                    jSONObject.put("detection", "exit");
                    break;
                default:
                    break;
            }
            switch (this.tag) {
                case OFFLINE:
                    jSONObject.put("tag", "offline");
                    break;
                case ONLINE:
                    jSONObject.put("tag", "online");
                    break;
                default:
                    break;
            }
            return jSONObject;
        } catch (Exception e) {
            return null;
        }
    }

    public String toBase64() {
        byte[] bArr = SerializationUtil.toSerializable(this);
        // Flag 0 is Base64.DEFAULT, which wraps lines; fromBase64 decodes with the same flag.
        byte[] encode = Base64.encode(bArr, 0);
        if (bArr != null) {
            return new String(encode, Charset.defaultCharset());
        }
        return "";
    }

    /**
     * Expects the output of toBase64.
     */
    public static GeoFenceEvent fromBase64(String str) {
        return (GeoFenceEvent) SerializationUtil.getFromSerializableBytes(Base64.decode(str, 0), GeoFenceEvent.class);
    }
}
