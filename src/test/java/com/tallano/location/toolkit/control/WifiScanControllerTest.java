/*
 * End-to-end tests of WifiScanController. Shadow scan results and GPS fixes go in, a local
 * PositioningStub answers the HTTP requests, and LocationCache2 hands each outcome to a Handler on
 * a separate client thread. That handler queues location messages as WzLocation objects and every
 * other message as its arg1 error code. location() and error() read from that queue with a 15 s
 * limit. setUp() grants permissions, enables GPS, agrees to privacy and clears the stored
 * similar-wifi observation. Most tests go through runOnce(), a locate-once run driven until the
 * controller has stopped.
 */
package com.tallano.location.toolkit.control;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tallano.location.MapsInitializer;
import com.tallano.location.WzLocation;
import com.tallano.location.stub.PositioningStub;
import com.tallano.location.toolkit.model.ClientConfig;
import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.util.CoordTransform;
import com.tallano.location.toolkit.util.LocationCache2;
import com.tallano.location.toolkit.util.WifiSimilarityUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiScanControllerTest {
    private static final String A1 = "a4:56:02:10:00:01";
    private static final String A2 = "a4:56:02:10:00:02";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object> inbox = new LinkedBlockingQueue<>();
    private final ClientConfig config = new ClientConfig();
    private final LocationOptions options = new LocationOptions();
    private HandlerThread client;
    private PositioningStub stub;
    private WifiScanController controller;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(GPS_PROVIDER, true);
        stub = PositioningStub.start(0);
        client = new HandlerThread("client");
        client.start();
        // Any message other than MSG_LOCATION is queued as its boxed arg1, which error() compares
        // against the expected code.
        LocationCache2.getInstance().setClientHandler(new Handler(client.getLooper(), m -> inbox.add(
                m.what == LocationCache2.MSG_LOCATION ? new WzLocation(m.getData()) : (Object) m.arg1)));
        // Both privacy flags start granted; the privacy test shows that without agreement no
        // locate request reaches the stub.
        MapsInitializer.updatePrivacyShow(app, true, true);
        MapsInitializer.updatePrivacyAgree(app, true);
        // Clears the last stored scan, so a scan from an earlier test cannot make this one look
        // similar and skip the server.
        WifiSimilarityUtil.setLastSimilarityWifiObservation(null);
        // The controller runs on the main looper, which scan() idles to deliver the scan
        // broadcast.
        controller = new WifiScanController(app, Looper.getMainLooper());
        config.apiKey = "key";
        controller.init(config);
        // the battery-saving singleton keeps the options it last started with: leave it without sensors
        LocationOptions sensors = new LocationOptions();
        sensors.isUsingSensor = true;
        sensors.isCanLockLocation = true;
        OrientationSensorController.getInstance().startSensor(0, 0, sensors);
        OrientationSensorController.getInstance().stopSensor();
        sensors.isUsingSensor = false;
        options.traceUrl = url("/trace");
        // keeps these controllers out of the screen receiver's registry (see the screen test)
        options.isCanLockLocation = true;
    }

    @After
    public void tearDown() {
        // Stops the controller before the stub and the client thread, then detaches the handler so
        // nothing is posted to the quit thread afterwards.
        controller.stop();
        controller.onDestroy();
        stub.stop();
        client.quit();
        LocationCache2.getInstance().setClientHandler(null);
    }

    @Test
    public void locatesFromWifiScanThroughStub() throws Exception {
        // This is not a locate-once run: the controller keeps running, and the single scan below
        // leads to exactly one locate request.
        controller.start(2000, 0, options);
        scan(A1, A2);
        WzLocation location = location();
        assertEquals(30.2752, location.getLatitude(), 1e-4);
        assertEquals(120.1653, location.getLongitude(), 1e-4);
        assertEquals(30, location.getAccuracy(), 0.01);
        assertEquals("wifi", location.getSource());
        assertFalse(location.getId().isEmpty());
        assertEquals("p-101", location.getPlace().getId());
        assertEquals("Food Court", location.getPlace().getCategoryName());
        assertEquals("Canal Square Food Hall", location.getAddress());
        assertEquals("Hangzhou", location.getCity());
        assertEquals("B1", location.getFloor());
        assertEquals("Canal Square Mall", location.getBuildingName());
        // Four nearby places come back in the stub's order, and the first two match the address
        // and the building name.
        assertEquals(4, location.getNearbyPlaces().size());
        assertEquals("Canal Square Food Hall", location.getNearbyPlaces().get(0).getName());
        assertEquals("Canal Square Mall", location.getNearbyPlaces().get(1).getName());
        assertEquals(1, stub.locateCount);
    }

    @Test
    public void locateOnceStopsAfterOneTickAndRequestsNothingWithoutPrivacy() throws Exception {
        // Without privacy agreement the run still completes but sends no locate request.
        MapsInitializer.updatePrivacyAgree(app, false);
        runOnce(A1, A2);
        assertEquals(0, stub.locateCount);
        MapsInitializer.updatePrivacyAgree(app, true);
        // Once privacy is agreed, the same scan reaches the stub.
        runOnce(A1, A2);
        assertEquals("p-101", location().getPlace().getId());
        assertEquals(1, stub.locateCount);
    }

    @Test
    public void sendsErrorCodes() throws Exception {
        options.isLocateOnce = true;
        controller.start(2000, 0, options);
        // An empty scan result is reported as error 1005.
        scan();
        error(1005);
        controller.stop();
        // BSSIDs other than A1 and A2 are reported as error 404.
        runOnce("02:00:00:00:00:01", "02:00:00:00:00:02");
        error(404);
        // Pointing traceUrl at the stub's /verify path instead gives error 403.
        options.traceUrl = url("/verify");
        runOnce(A1, A2);
        error(403);
    }

    @Test
    public void gpsFixMockedOrWithoutNetwork() throws Exception {
        // A mocked GPS fix is reported as error 1006.
        runOnce(fix(30.27, 120.16, System.currentTimeMillis(), true));
        error(1006);
        // A location still follows that error, and reading it here keeps the next location() call
        // for the second run's result.
        location();
        // With no active network, a fresh real fix is returned as a gnss location with no nearby
        // places.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        runOnce(fix(30.27, 120.16, System.currentTimeMillis(), false));
        WzLocation location = location();
        // wgs84ToGcj02 takes longitude first and returns [longitude, latitude], so index 1 is
        // compared with latitude.
        Double[] gcj = CoordTransform.wgs84ToGcj02(120.16, 30.27);
        assertEquals(gcj[1], location.getLatitude(), 1e-5);
        assertEquals(gcj[0], location.getLongitude(), 1e-5);
        assertEquals("gnss", location.getSource());
        assertNull(location.getNearbyPlaces());
    }

    @Test
    public void similarWifiSendsLastLocationUnlessFixIsFresh() throws Exception {
        // The first run locates and stores this scan, and repeating the same BSSIDs sends back the
        // same location id without a second locate.
        runOnce(A1, A2);
        String id = location().getId();
        runOnce(A1, A2);
        assertEquals(id, location().getId());
        // A fix that is 60 s old does not change that: the id repeats and the stub has still seen
        // one locate.
        runOnce(fix(30.27, 120.16, System.currentTimeMillis() - 60000, false), A1, A2);
        assertEquals(id, location().getId());
        assertEquals(1, stub.locateCount);
        // A fix taken just now forces a new locate even though the wifi matches.
        runOnce(fix(30.27, 120.16, System.currentTimeMillis(), false), A1, A2);
        assertEquals(2, stub.locateCount);
    }

    @Test
    public void nearestPlaceDistanceSetsWifiScanInterval() throws Exception {
        // Only a fix is given, no scan. Fixes about 136 km, 15 km and under 1 km from the point
        // the stub returns for A1 and A2 give intervals of 120000, 60000 and 40000 ms.
        runOnce(fix(31.5, 120.16, System.currentTimeMillis(), false));
        assertEquals(120000, scanInterval());
        runOnce(fix(30.41, 120.165, System.currentTimeMillis(), false));
        assertEquals(60000, scanInterval());
        runOnce(fix(30.275, 120.16, System.currentTimeMillis(), false));
        assertEquals(40000, scanInterval());
    }

    @Test
    public void postsLocationToReportUrl() throws Exception {
        // The report is polled for after the location arrives, so posting to reportUrls is not
        // assumed to finish before delivery.
        options.reportUrls = url("/report");
        runOnce(A1, A2);
        location();
        until(() -> stub.reportCount == 1);
    }

    @Test
    public void screenOnRestartsRegisteredControllersWithTheAppsOptions() throws Exception {
        // as in a new process: the receiver holds no options and no controllers yet, so the
        // constructor below registers it with this application
        ScreenStateReceiver receiver = ScreenStateReceiver.getInstance();
        // The private fields are reached by reflection, and clearing them undoes what earlier
        // tests in this JVM may have left on the receiver.
        Field held = ScreenStateReceiver.class.getDeclaredField("locationConfig");
        held.setAccessible(true);
        held.set(receiver, null);
        held = ScreenStateReceiver.class.getDeclaredField("controllers");
        held.setAccessible(true);
        ((Map<?, ?>) held.get(receiver)).clear();
        LocationOptions o = new LocationOptions();
        // These options leave isCanLockLocation unset, unlike the shared options, so this
        // controller does enter the receiver's registry.
        o.traceUrl = url("/trace");
        WifiScanController c = new WifiScanController(app, Looper.getMainLooper());
        c.init(config);
        try {
            c.start(2000, 0, o);
            // Screen-off stops the running controller, and a start() while the screen is off does
            // not take effect.
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(c.isRunning());
            c.start(2000, 0, o);
            assertFalse(c.isRunning());
            // Screen-on restarts the controller with the options it registered, and the restarted
            // controller locates as usual.
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(c.isRunning());
            scan(A1, A2);
            assertEquals("p-101", location().getPlace().getId());
            assertEquals(1, stub.locateCount);
        } finally {
            c.stop();
            c.onDestroy();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + stub.port() + path;
    }

    /**
     * Gives levels -40, -50, -60 and so on by index, then broadcasts SCAN_RESULTS_AVAILABLE_ACTION
     * and idles the main looper so the receiver handles it before returning.
     */
    private void scan(String... macs) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < macs.length; i++) {
            ScanResult r = new ScanResult();
            r.BSSID = macs[i];
            r.level = -40 - 10 * i;
            r.frequency = 2412;
            results.add(r);
        }
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(results);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Accuracy is fixed at 10; the tests vary only the position, the time and the mock flag.
     */
    private Location fix(double lat, double lng, long time, boolean mock) {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(time);
        l.setMock(mock);
        return l;
    }

    /** One locate-once run, the fix (if any) delivered first; returns once stop() has finished. */
    private void runOnce(Location fix, String... macs) throws InterruptedException {
        options.isLocateOnce = true;
        controller.start(2000, 0, options);
        if (fix != null) {
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            // Waits until the controller's monitor holds this exact fix, matched by its time, so
            // the scan that follows is judged with it.
            until(() -> controller.locationMonitor.getLastKnownLocation() != null
                    && controller.locationMonitor.getLastKnownLocation().getTime() == fix.getTime());
        }
        scan(macs);
        // Waiting for both flags to be false means the next runOnce() begins from a stopped
        // controller.
        until(() -> !controller.isRunning() && !controller.firstScanDone);
    }

    private void runOnce(String... macs) throws InterruptedException {
        runOnce(null, macs);
    }

    /**
     * Reads WifiController's private scanInterval from the controller's wifiController field.
     */
    private int scanInterval() throws Exception {
        Field field = WifiController.class.getDeclaredField("scanInterval");
        field.setAccessible(true);
        return field.getInt(controller.wifiController);
    }

    /**
     * Discards messages until one matches, under a single 15 s deadline for all polls; poll()
     * returns null once time runs out, which ends the loop in an AssertionError.
     */
    private Object await(Predicate<Object> wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        for (Object o; (o = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (wanted.test(o)) {
                return o;
            }
        }
        throw new AssertionError("no such message");
    }

    private WzLocation location() throws InterruptedException {
        return (WzLocation) await(o -> o instanceof WzLocation);
    }

    private void error(int code) throws InterruptedException {
        // equals() matches because non-location messages are queued as boxed Integers, and code is
        // boxed the same way.
        await(o -> o.equals(code));
    }

    /**
     * Checks every 20 ms and fails with "timed out" once 15 s have passed.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
