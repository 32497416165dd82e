/*
 * Exercises static helpers of DeviceUtils under Robolectric. These are network and airplane-mode
 * state read from shadow services and global settings, permission checks that need every
 * permission of their group, URL building with a field mask, value clamping, and the Wi-Fi network
 * comparator.
 */
package com.tallano.location.toolkit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void networkIsConnectedOnlyWithAnActiveNetwork() {
        // Robolectric's ConnectivityManager starts with an active network; setting it to null
        // makes the check false.
        assertTrue(DeviceUtils.isNetworkConnected(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(DeviceUtils.isNetworkConnected(app));
    }

    @Test
    public void airplaneModeFollowsTheSetting() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(DeviceUtils.isAirPlaneModeOn(app));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        assertFalse(DeviceUtils.isAirPlaneModeOn(app));
    }

    @Test
    public void permissionChecksNeedEveryPermissionOfTheirGroup() {
        // No permission is granted at the start of a test.
        assertFalse(DeviceUtils.permissionLocationCheck(app));
        assertFalse(DeviceUtils.permissionPhoneStateCheck(app));
        assertFalse(DeviceUtils.permissionWriteSDCheck(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        // Fine location alone does not pass the location check, and ACCESS_WIFI_STATE alone does
        // not pass the Wi-Fi check; the next grant adds the missing partner of each.
        assertFalse(DeviceUtils.permissionLocationCheck(app));
        assertFalse(DeviceUtils.permissionWifiCheck(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(DeviceUtils.permissionLocationCheck(app));
        assertTrue(DeviceUtils.permissionWifiCheck(app));
        assertTrue(DeviceUtils.permissionPhoneStateCheck(app));
        assertTrue(DeviceUtils.permissionWriteSDCheck(app));
    }

    @Test
    public void urlGetsTheFieldMaskOnlyWithOptions() {
        String url = "http://127.0.0.1/trace?access_key=k";
        // With a LocationOptions object the mask is appended after an &, and with null options the
        // URL is returned as given; the third argument is null in both cases.
        assertEquals(url + "&field_mask=tags,location{address,position,nearbyPlaces,place}",
                DeviceUtils.getUrl(url, new LocationOptions(), null));
        assertEquals(url, DeviceUtils.getUrl(url, null, null));
    }

    @Test
    public void valuesAreClampedAndNetworksSortedStrongestFirst() {
        // The arguments are (value, min, max): 500 is raised to 2000, 5000 is kept, and 11 is
        // lowered to 10.
        assertEquals(2000, DeviceUtils.getValidValue(500, 2000, Integer.MAX_VALUE));
        assertEquals(5000, DeviceUtils.getValidValue(5000, 2000, Integer.MAX_VALUE));
        assertEquals(10, DeviceUtils.getValidValue(11, 0, 10));
        List<WifiNetwork> networks = new ArrayList<>();
        for (int rssi : new int[] {-80, -40, -60}) {
            networks.add(new WifiNetwork("m" + rssi, "s", rssi, 2412, 0));
        }
        // COMPARATOR puts the strongest (least negative) signal first, turning -80, -40, -60 into
        // -40, -60, -80.
        networks.sort(DeviceUtils.COMPARATOR);
        List<Integer> order = new ArrayList<>();
        for (WifiNetwork n : networks) {
            order.add(n.getSignalStrength());
        }
        assertEquals(Arrays.asList(-40, -60, -80), order);
    }
}
