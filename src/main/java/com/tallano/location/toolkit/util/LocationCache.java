/*
 * Keeps the most recent location response string, with its request id and save time, in
 * SharedPreferences, and reads it back as a LocationRecord only within one hour of saving. There
 * are two slots: one in a preference file named by the caller's group, and a fast slot in a fixed
 * file. Every failure is swallowed, so saving does nothing and reading gives null.
 */
package com.tallano.location.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallano.location.toolkit.model.LocationRecord;

import org.json.JSONObject;

public class LocationCache {

	/**
	 * Overwrites the previous entry in the file named by group; apply writes in the background.
	 */
	public static void cacheLastWzlocation(String responseString, String requestId, Context context, String group) {
		try {
			SharedPreferences sp = context.getSharedPreferences(group, Context.MODE_PRIVATE);
			if(sp != null) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("cached_location", responseString);
				edit.putString("cached_location_id", requestId);
				edit.putLong("cached_location_timestamp", System.currentTimeMillis());
				edit.apply();
			}
		} catch (Throwable e) {
			return;
		}
	}

	public static LocationRecord getLastTrackResp(Context context, String group) {
		long cache_timeout = 3600000;	//valid timeout 1 hour

		try {
			SharedPreferences sp = context.getSharedPreferences(group, Context.MODE_PRIVATE);
			if(sp == null) return null;
			String responseString = sp.getString("cached_location", "");
			String responseId = sp.getString("cached_location_id", "");
			long timestamp = sp.getLong("cached_location_timestamp", 0L);
			// A missing timestamp reads as 0, so an empty cache always counts as expired. An entry
			// saved 30 minutes ago (1,800,000 ms) is returned, and one exactly an hour old still
			// is, because the test is strict.
			if(System.currentTimeMillis() - timestamp > cache_timeout) {
				return null;
			}
			LocationRecord locationRecord;
			try {
				locationRecord = new LocationRecord(new JSONObject(responseString), responseId);
			} catch (Exception e) {
				// Text that is empty or won't parse still yields a record with the id and null
				// JSON.
				locationRecord = new LocationRecord(null, responseId);
			}
			return locationRecord;
		} catch (Throwable e) {
			// Any failure, including a null context, gives null.
			return null;
		}
	}

	//cache and get last fast wzlocation start

	public static void cacheLastFastLocation(String resp, String id, Context context) {
		try {

			// Uses a fixed preference file, separate from the group files above.
			SharedPreferences sp = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
			if(sp != null) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("cached_fast_location", resp);
				edit.putString("cached_fast_location_id", id);
				edit.putLong("cached_fast_location_timestamp", System.currentTimeMillis());
				edit.apply();
			}
		} catch (Throwable e) {
			return;
		}
	}
	
	public static LocationRecord getLastFastWzlocation(Context context) {
		long cache_timeout = 3600000;	//valid timeout 1 hour

		try {
			SharedPreferences sp = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
			if(sp == null) return null;
			String responseString = sp.getString("cached_fast_location", "");
			String responseId = sp.getString("cached_fast_location_id", "");
			long timestamp = sp.getLong("cached_fast_location_timestamp", 0L);
			// Same one-hour rule and same fallbacks as getLastTrackResp.
			if(System.currentTimeMillis() - timestamp > cache_timeout) {
				return null;
			}
			LocationRecord locationRecord;
			try {
				locationRecord = new LocationRecord(new JSONObject(responseString), responseId);
			} catch (Exception e) {
				locationRecord = new LocationRecord(null, responseId);
			}
			return locationRecord;
		} catch (Throwable e) {
			return null;
		}
	}
	//cache and get last fast wzlocation end

}
