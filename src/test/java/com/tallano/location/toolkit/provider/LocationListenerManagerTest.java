/*
 * Drives LocationListenerManager through Robolectric's shadow LocationManager. listen grants fine
 * location, sets the GPS provider's state, starts a manager on the main looper and records every
 * forwarded fix; fix simulates one GPS fix and waits until it has been forwarded. The tests then
 * move the shadow clock to check the kept last location, the speed samples, the speed-validity
 * bound and the staleness cut-off. They also check LocationValidator and a manager started while
 * GPS is off.
 */
package com.tallano.location.toolkit.provider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.tallano.location.toolkit.validation.LocationValidator;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

// The SDK reads Robolectric's clock (System.currentTimeMillis is SystemClock.uptimeMillis there).
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tallano.location.toolkit")
public class LocationListenerManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
    /**
     * A copy-on-write list, because fixes are added on the manager's handler thread while the test
     * thread polls the size.
     */
    private final List<Location> forwarded = new CopyOnWriteArrayList<>();

    private LocationListenerManager listen(boolean gpsOn) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        LocationListenerManager m = new LocationListenerManager(app, Looper.getMainLooper());
        m.setLocationListener(forwarded::add);
        m.startListening();
        return m;
    }

    private void fix(float speed) throws InterruptedException {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.2);
        l.setSpeed(speed);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        int n = forwarded.size();
        gps.simulateLocation(l);
        // Polls for up to 200 × 50 ms, that is 10 s of real time; if nothing arrives, the
        // assertion below fails.
        for (int i = 0; i < 200 && forwarded.size() == n; i++) {
            Thread.sleep(50);
        }
        // the manager keeps the fix only after forwarding it, on its own thread: let that finish
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("gnss_handler") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        assertEquals(n + 1, forwarded.size());
    }

    @Test
    public void fixesForwardedKeptAndSpeedsSampled() throws InterruptedException {
        LocationListenerManager m = listen(true);
        fix(3f);
        // The shadow clock does not move during the real sleeps above, so each advanceBy sets the
        // time since the fix exactly.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals(31.2, m.getLastKnownLocation().getLatitude(), 0);
        assertEquals(3f, forwarded.get(0).getSpeed(), 0);
        assertEquals(List.of(3f), m.getSpeedList());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
        // At exactly 10 s isValidSpeed is still false, and 1 ms later it is true, so the 10 s
        // bound is strict.
        assertFalse(m.isValidSpeed());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(m.isValidSpeed());
        m.resetSpeed();
        fix(4f);
        // Only the new 4 is listed, so resetSpeed cleared the earlier sample.
        assertEquals(List.of(4f), m.getSpeedList());
        m.stopListening();
    }

    @Test
    public void staleFixSpeedWindowAndValidator() throws InterruptedException {
        LocationListenerManager m = listen(true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // After 11 s with no fix, speed is not valid, and a fix arriving after that window adds no
        // speed sample.
        assertFalse(m.isValidSpeed());
        fix(5f);
        assertTrue(m.getSpeedList().isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofMillis(14999));
        // The kept fix is still returned 14 999 ms after it arrived and is null at exactly 15 000
        // ms.
        assertNotNull(m.getLastKnownLocation());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertNull(m.getLastKnownLocation());
        m.stopListening();

        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setTime(SystemClock.uptimeMillis() - 1000);
        // Against a 15 000 ms limit, a fix timed 1 s ago passes, one timed 16 s ago fails, and
        // null fails.
        assertTrue(LocationValidator.isValid(l, 15000));
        l.setTime(SystemClock.uptimeMillis() - 16000);
        assertFalse(LocationValidator.isValid(l, 15000));
        assertFalse(LocationValidator.isValid(null, 15000));
        // GPS off at start: no updates are requested, so later fixes never arrive.
        listen(false);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Cleared so that only a fix delivered to the manager just started could appear.
        forwarded.clear();
        gps.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        Thread.sleep(300);
        assertTrue(forwarded.isEmpty());
    }
}
