/*
 * Reads the current ANDROID_ID and the custom id from the shared location options. It keeps the
 * ids and time of the last passed verification in a private SharedPreferences file, so a caller
 * can compare the current ids with the stored ones.
 */
package com.tallano.location.toolkit.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Current device and custom ids, and the ids and time stored by the last passed verification.
 */
public class DeviceInfo {

    private static final String PREFS_NAME = "com.tallano.location.device";

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; it is mapped to "" so it compares cleanly with the stored id,
        // whose default is also "".
        return id == null ? "" : id;
    }

    public static String getCustomId() {
        String id = LocationOptionHolder.getInstance().getOption().deviceId;
        return id == null ? "" : id;
    }

    /**
     * Before any saveVerifyPass, the stored ids read as "" and getLastModify reads as 0.
     */
    public static String getLastDeviceId(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("last_device_id", "");
    }

    public static String getLastCustomId(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("last_custom_id", "");
    }

    public static long getLastModify(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong("last_modify", 0);
    }

    /**
     * Stores the current custom id, device id and time after a passed verification.
     */
    public static void saveVerifyPass(Context context) {
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // getters see the new values right after this call.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("last_custom_id", getCustomId())
                .putString("last_device_id", getDeviceId(context))
                .putLong("last_modify", System.currentTimeMillis())
                .apply();
    }
}
