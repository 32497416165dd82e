/*
 * Static helpers for device checks: network and airplane state, runtime permissions, building a
 * request URL, clamping integers and ordering Wi-Fi networks by signal strength. The network,
 * airplane-mode and permission checks catch failures and return a fixed answer instead of
 * throwing.
 */
package com.tallano.location.toolkit.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.tallano.location.toolkit.model.ClientConfig;
import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("unchecked")
public class DeviceUtils {


	/**
	 * A null context or any exception gives true; a null ConnectivityManager or no active network
	 * gives false.
	 */
	@SuppressLint("MissingPermission")
	public static boolean isNetworkConnected(Context context) {
		try {
			if (context != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
				return activeNetwork != null && activeNetwork.isAvailable();
			}
		} catch (Exception ignored) {
			return true;
		}
		return true;
	}

	public static boolean isAirPlaneModeOn(Context context) {
		int isAirMode = 0;

		try {
			// Below API 17 the value stays 0, so the answer is false; a missing setting or any
			// other failure also gives false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				isAirMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
			}
		} catch (Throwable e) {

		}

		return isAirMode == 1;

	}

	@Deprecated
	public static boolean permissionCheck(Context context) {

		// Below API 23 the check returns true, as it also does if a permission check throws.
		// Otherwise a single denied permission in the list makes the result false.
		boolean permission = true;

		try {
			permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||

					(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED
							&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
							== PackageManager.PERMISSION_GRANTED
							&& context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED
							&& context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
							== PackageManager.PERMISSION_GRANTED
							&& context.checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE)
							== PackageManager.PERMISSION_GRANTED
							&& context.checkSelfPermission(Manifest.permission.INTERNET)
							== PackageManager.PERMISSION_GRANTED
							&& context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
							== PackageManager.PERMISSION_GRANTED
							&& context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
							== PackageManager.PERMISSION_GRANTED
							&& context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							== PackageManager.PERMISSION_GRANTED);
		}catch(Throwable e) {

		}
		return permission;
	}
	/**
	 * On API 23 and above, true only when fine and coarse location are both granted.
	 */
	public static boolean permissionLocationCheck(Context context) {

		boolean permission = true;

		try {
			permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||

					(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED
							&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
							== PackageManager.PERMISSION_GRANTED);
		}catch(Throwable e) {

		}
		return permission;
	}
	public static boolean permissionPhoneStateCheck(Context context) {

		boolean permission = true;

		try {
			permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||

					(context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
							== PackageManager.PERMISSION_GRANTED);
		}catch(Throwable e) {

		}
		return permission;
	}
	public static boolean permissionWriteSDCheck(Context context) {

		boolean permission = true;

		try {
			permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||

					(context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							== PackageManager.PERMISSION_GRANTED);
		}catch(Throwable e) {

		}
		return permission;
	}
	/**
	 * On API 23 and above, both Wi-Fi state permissions must be granted.
	 */
	public static boolean permissionWifiCheck(Context context) {

		boolean permission = true;

		try {
			permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||

					(context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
							== PackageManager.PERMISSION_GRANTED
							&& context.checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE)
							== PackageManager.PERMISSION_GRANTED);
		}catch(Throwable e) {

		}
		return permission;
	}


	/**
	 * Null options leave url as it is. Any other options get the same fixed field mask, which
	 * begins with '&' so that it extends an existing query string.
	 */
	public static String getUrl(String url, LocationOptions options, ClientConfig config) {

		if (options == null) {
			return url;
		}
		
		StringBuilder builder = new StringBuilder(url);
		builder.append("&field_mask=tags,location{address,position,nearbyPlaces,place}");

		return builder.toString();
	}


	/**
	 * Position adds two names, so address plus position gives three entries. With no flags set it
	 * returns an empty string without calling JsonUtils.
	 */
	private static String getNeedString(LocationOptions options) {
		List<String> need = new ArrayList<String>();
		if (options.isNeedAddress) {
			need.add("address");
		}
		if (options.isNeedPosition) {
			need.add("position");
			need.add("nearbyPlaces");
		}
		if (options.isNeedScenario) {
			need.add("place");
		}
		if (need.size() != 0) {
			StringBuilder builder = new StringBuilder();
			JsonUtils.getJsonFromStringList(need, builder);
			return builder.toString();
		} else {
			return "";
		}
	}


	/**
	 * Checks max first: value 120 with min 0 and max 100 gives 100. If min is greater than max,
	 * values above max give max and all other values give min.
	 */
	public static int getValidValue(int value, int min, int max) {
		if(value > max) {
			return max;
		}
		if(value < min) {
			return min;
		}
		return value;
	}

	/**
	 * Both bounds are inclusive.
	 */
	public static boolean isValidValue(int value, int min, int max) {
		return value <= max && value >= min;
	}


	/**
	 * Sorts strongest first: a network at -40 comes before one at -70, and equal strengths compare
	 * as 0.
	 */
	public static final Comparator<WifiNetwork> COMPARATOR = new Comparator<WifiNetwork>() {

		@Override
		public int compare(WifiNetwork object1,
				WifiNetwork object2) {
			return object1.getSignalStrength() > object2.getSignalStrength() ? -1 : object1.getSignalStrength() == object2.getSignalStrength() ? 0 : 1;

		}
	};




}
