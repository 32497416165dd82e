/*
 * Drives WifiController through Robolectric's wifi shadow and system clock. Each step sets scan
 * results, calls process() as the timer would, and idles the main looper so the results are
 * delivered. setUp() starts a fresh controller with a callback that counts first scans, and
 * tearDown() destroys it. The tests check the cached scan list and the lookup of the connected AP,
 * scan throttling, and how long the cached list lives, which setScanInterval() changes. They also
 * check one first-scan callback per start() and the Pearson comparison in WifiSimilarityUtil
 * between a scan and the stored one.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.util.WifiSimilarityUtil;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.WifiScanResultBuilder;

// The SDK reads Robolectric's clock here, so intervals and ages are driven without waiting.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tallano.location.toolkit")
public class WifiControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiController wifi = new WifiController();
    private final LocationOptions options = new LocationOptions();
    /**
     * Incremented by the first-scan callback given to init(), so it counts first-scan
     * notifications across starts.
     */
    private int firstScans;

    @Before
    public void setUp() {
        options.isCanLockLocation = true; // kept out of ScreenStateReceiver's process-wide registry
        wifi.init(app, () -> firstScans++);
        // The first tick is left to the test: process() is what the timer runs.
        wifi.start(2000, 600000, options);
    }

    @After
    public void tearDown() {
        wifi.onDestroy();
    }

    private void play(int... levels) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < levels.length; i++) {
            // Each result gets a BSSID ending in its index (…:00, …:01) and the same SSID and
            // frequency, so the entries differ only in signal level.
            results.add(new WifiScanResultBuilder().setBssid("00:00:00:00:00:0" + i).setSsid("\"ap\"")
                    .setRssi(levels[i]).setFrequency(2412).build());
        }
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(results);
        wifi.process();
        // Idling the main looper runs the delivery that updates the controller's cached list,
        // which the callers read right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A scan one interval (40 s from API 28) after the last request, so it isn't throttled.
    private Vector<WifiNetwork> scan(int... levels) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(41));
        play(levels);
        return wifi.getLastWifiNetworks();
    }

    @Test
    public void scanIsCachedWithConnectedAp() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("00:00:00:00:00:01");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // Levels -50 and -70 give two entries in result order: index 0 is the first BSSID and
        // index 1 carries -70.
        Vector<WifiNetwork> last = scan(-50, -70);
        assertEquals(1, firstScans);
        assertEquals(2, last.size());
        assertEquals("00:00:00:00:00:00", last.get(0).getMACAddress());
        assertEquals(-70, last.get(1).getSignalStrength());
        // The connected BSSID is looked up in the list passed in, so removing that entry makes the
        // lookup return an empty string.
        assertEquals("00:00:00:00:00:01", wifi.getConnectingWifiMacAddress(last));
        last.remove(1);
        assertEquals("", wifi.getConnectingWifiMacAddress(last));
    }

    @Test
    public void throttledStaleAndFirstScanOncePerStart() {
        scan(-50);
        // 39 s after the last scan is inside the 40 s interval, so this pass is throttled and the
        // one-entry list stays.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(39));
        play(-60, -60);
        assertEquals(1, wifi.getLastWifiNetworks().size());
        // One more second reaches 40 s, and the two-entry scan goes through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        play(-60, -60);
        assertEquals(2, wifi.getLastWifiNetworks().size());
        // Several scans within one start still raised only one first-scan callback.
        assertEquals(1, firstScans);

        // The cached list is still returned 56 s after the last scan and is null 1 ms later.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(56));
        assertNotNull(wifi.getLastWifiNetworks());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertNull(wifi.getLastWifiNetworks());

        scan(-50);
        // After setScanInterval(100000) the same check gives a 60 s lifetime: present at 60 s,
        // null at 60 s plus 1 ms.
        wifi.setScanInterval(100000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        assertNotNull(wifi.getLastWifiNetworks());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertNull(wifi.getLastWifiNetworks());

        // stop() followed by start() arms the first-scan callback again, so the next scan raises
        // firstScans to 2.
        wifi.stop();
        wifi.start(2000, 600000, options);
        scan(-50);
        assertEquals(2, firstScans);
    }

    @Test
    public void similarToLastScan() {
        // Levels moved by at most 2 against the stored scan keep the same shape and count as
        // similar.
        WifiSimilarityUtil.setLastSimilarityWifiObservation(scan(-50, -70, -90));
        assertTrue(WifiSimilarityUtil.isPearsonSimilarityWithLast(scan(-52, -68, -91)));
    }

    @Test
    public void dissimilarScans() {
        // With no stored observation the comparison returns false.
        WifiSimilarityUtil.setLastSimilarityWifiObservation(null);
        assertFalse(WifiSimilarityUtil.isPearsonSimilarityWithLast(scan(-50, -70, -90)));
        WifiSimilarityUtil.setLastSimilarityWifiObservation(scan(-50, -70, -90));
        // Reversed levels correlate perfectly negatively (-1) with the stored -50, -70, -90 and
        // fail.
        assertFalse(WifiSimilarityUtil.isPearsonSimilarityWithLast(scan(-90, -70, -50)));
        // The same three levels plus two extra strong APs also fail the check.
        assertFalse(WifiSimilarityUtil.isPearsonSimilarityWithLast(scan(-50, -70, -90, -40, -40)));
    }
}
