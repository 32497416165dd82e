/*
 * Builds LocationSnapshot objects from a fixed five-network Wi-Fi scan and checks two results: the
 * JSON report that TrackFactory makes from a snapshot, and the capped Wi-Fi list that a snapshot
 * keeps. The first test takes one snapshot with a fix, networks and cells through getLocationTrack
 * and then parses the serialized report. The second test reads wifiObservations directly through
 * the wifis helper, which passes no fix and no cells.
 */
package com.tallano.location.toolkit.model;

import static org.junit.Assert.*;

import android.location.Location;

import com.tallano.location.toolkit.util.TrackFactory;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationSnapshotTest {
    // m0 -80 dBm ... m4 -40 dBm
    private static Vector<WifiNetwork> scan() {
        Vector<WifiNetwork> scan = new Vector<>();
        for (int i = 0; i < 5; i++) {
            // Entries are added weakest first, so any strongest-first order in the output is
            // produced by the snapshot itself.
            scan.add(new WifiNetwork("m" + i, "ap" + i, -80 + 10 * i, 2412, 100 + i));
        }
        return scan;
    }

    private static List<WifiObservation> wifis(int max, String connectedMac) {
        return new LocationSnapshot(null, scan(), null, max, connectedMac, true).wifiObservations;
    }

    @Test
    public void snapshotOfFixWifiAndCellsInReportJson() throws Exception {
        Location fix = new Location("gps");
        fix.setLongitude(120.165);
        fix.setLatitude(30.275);
        fix.setBearing(91.7f);
        CellInfo2 cell = new CellInfo2();
        cell.cid = 77;
        cell.signalStrength = -90;
        // The connected MAC m2 and the cap of 50 let all five networks through; the cell list
        // holds one filled-in CellInfo2 and one left at its defaults.
        LocationSnapshot s = new LocationSnapshot(fix, scan(), Arrays.asList(cell, new CellInfo2()), 50, "m2", false);
        ClientConfig config = new ClientConfig();
        config.asset = new DeviceInfo();
        config.asset.model = "Pixel 8";
        // The report is serialized and parsed again, so the assertions check the JSON text rather
        // than the model objects.
        JSONObject j = new JSONObject(TrackFactory.getLocationTrack(config, s, "6.0.0").toJsonString());
        assertEquals("Pixel 8", j.getJSONObject("asset").getString("model"));
        assertEquals("6.0.0", j.getJSONObject("product").getString("version"));
        JSONObject gnss = j.getJSONObject("location").getJSONObject("gnss");
        assertEquals(30.275, gnss.getJSONObject("point").getDouble("latitude"), 0);
        // A bearing of 91.7 comes out as 91, not 92, so the heading is truncated to an integer
        // rather than rounded.
        assertEquals(91, gnss.getInt("heading"));
        JSONArray w = j.getJSONObject("location").getJSONArray("wifis");
        assertEquals(5, w.length());
        // Element 0 holds 40, the magnitude of m4's -40: the list is strongest first, and signal
        // strengths are written without their sign.
        assertEquals(40, w.getJSONObject(0).getInt("signalStrength"));
        // After sorting strongest first (m4, m3, m2, m1, m0), index 2 is m2, the MAC that was
        // passed as connected.
        assertTrue(w.getJSONObject(2).getBoolean("isConnected"));
        JSONArray c = j.getJSONObject("location").getJSONArray("cellulars");
        // Only the first cell of the list is marked connected, and its -90 signal is written as
        // 90.
        assertTrue(c.getJSONObject(0).getBoolean("connected"));
        assertEquals(77, c.getJSONObject(0).getLong("cid"));
        assertEquals(90, c.getJSONObject(0).getInt("signalStrength"));
        assertFalse(c.getJSONObject(1).getBoolean("connected"));

        PlatformInfo p = new PlatformInfo();
        p.platform = new AndroidPlatform();
        p.platform.apiLevel = 35;
        // PlatformInfo nests the platform object under an "android" key.
        assertEquals(35, p.makeJSONObject().getJSONObject("android").getInt("apiLevel"));
    }

    @Test
    public void wifiListCappedKeepingOnlyTheConnectedApBeyondCap() {
        List<WifiObservation> w = wifis(2, "m0");
        // With a cap of 2, the two strongest networks (m4, m3) are kept, and the connected m0 is
        // appended after them even though it is beyond the cap, which gives 3 entries.
        assertEquals(3, w.size());
        assertEquals("m4", w.get(0).macAddress);
        assertEquals("m3", w.get(1).macAddress);
        assertEquals("m0", w.get(2).macAddress);
        assertTrue(w.get(2).isConnected);
        // The list stays at the cap of 2 when there is no connected MAC, when the connected AP is
        // already inside the cap (m3), and when the MAC matches no network.
        assertEquals(2, wifis(2, "").size());
        assertEquals(2, wifis(2, "m3").size());
        assertEquals(2, wifis(2, "zz").size());
    }
}
