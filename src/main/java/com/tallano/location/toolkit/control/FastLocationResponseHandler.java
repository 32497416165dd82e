package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.model.LocationRecord;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.util.LocationOptionHolder;
import com.tallano.location.toolkit.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a location server reply into a LocationRecord.
 */
public class FastLocationResponseHandler {

    /**
     * The options go into LocationOptionHolder first, since LocationRecord reads serviceMode from
     * there. Returns null when the body is not JSON.
     */
    public static LocationRecord parseFastLocation(String json, LocationOptions options, LocationReport report) {
        LocationOptionHolder.getInstance().setOption(options);
        try {
            // report must not be null, because report.id is read here and the resulting
            // NullPointerException is not caught.
            return new LocationRecord(new JSONObject(json), report.id);
        } catch (JSONException e) {
            // Only JSON parse errors are caught. Other exceptions from LocationRecord propagate to
            // the caller.
            Logger.e("WzException", e.toString());
            return null;
        }
    }
}
