package com.tallano.location.toolkit.util;

import java.util.List;

import com.tallano.location.toolkit.model.MakeJSONObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns models into JSON; a null model or list gives null, which putOpt then leaves out.
 */
public class JsonUtils {

    public static JSONObject getJSONObjectFromMakeJSONObjectOrNull(MakeJSONObject object) {
        if (object == null) {
            return null;
        }
        return object.makeJSONObject();
    }

    public static JSONArray getJSONArrayFromMakeJSONObjectOrNull(List<? extends MakeJSONObject> list) {
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (MakeJSONObject object : list) {
            // A null element becomes a JSON null inside the array, while a null list gives null
            // for the whole array.
            array.put(getJSONObjectFromMakeJSONObjectOrNull(object));
        }
        return array;
    }

    /**
     * Appends the list as a JSON array of strings, e.g. ["address","position"].
     */
    public static void getJsonFromStringList(List<String> list, StringBuilder builder) {
        // JSONArray escapes each string, so quotes inside an item still give valid JSON.
        builder.append(new JSONArray(list).toString());
    }
}
