/*
 * Drives BlueToothController and BlueToothManager with Robolectric's shadow Bluetooth adapter and
 * LE scanner. Scan results are fed straight into every registered scan callback. Adapter state
 * changes are sent as broadcasts and handled by idling the main looper. Each test starts with an
 * enabled adapter and a freshly started controller, and tears the controller down afterwards.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;

import com.tallano.location.toolkit.bluetooth.BlueToothManager;
import com.tallano.location.toolkit.model.BlueToothObservation;
import com.tallano.location.toolkit.model.LocationOptions;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class BlueToothControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
    private BlueToothController controller;

    static LocationOptions unregistered() {
        // Kept out of ScreenStateReceiver's process-wide registry of controllers.
        LocationOptions options = new LocationOptions();
        options.isCanLockLocation = true;
        return options;
    }

    @Before
    public void setUp() {
        shadowOf(adapter).setEnabled(true);
        controller = new BlueToothController(app, unregistered());
        // Starting the controller begins an LE scan, which gives see() a callback to reach.
        controller.start(600000, 600000, unregistered());
    }

    @After
    public void tearDown() {
        controller.onDestroy();
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    private void see(String mac, String name, int type, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        // Every callback the shadow scanner holds gets the result, so a controller and a manager
        // scanning at once both see it.
        for (ScanCallback callback : scanner().getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, rssi, 0));
        }
    }

    private void turn(int state) {
        // Idling the main looper delivers the state broadcast to the receivers before the method
        // returns.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void namedLeDevicesKeptPerMacWithSmoothedRssi() {
        see("00:11:22:33:44:55", "tag", BluetoothDevice.DEVICE_TYPE_LE, -60);
        see("00:11:22:33:44:55", "tag", BluetoothDevice.DEVICE_TYPE_LE, -70);
        Map<String, BlueToothObservation> seen = controller.getSmoothMap();
        assertEquals(1, seen.size());
        BlueToothObservation o = seen.get("00:11:22:33:44:55");
        assertEquals("tag", o.name);
        // The second reading comes within 3 s of the first, so it is smoothed: round(0.7 × -70 +
        // 0.3 × -60) = round(-67) = -67.
        assertEquals(-67, o.signalStrength);
    }

    @Test
    public void managerListsTheLatestObservationPerDevice() {
        BlueToothManager manager = new BlueToothManager(app);
        manager.registerBlueTooth();
        manager.startLeScan();
        see("00:11:22:33:44:55", "tag", BluetoothDevice.DEVICE_TYPE_LE, -60);
        see("00:11:22:33:44:55", "tag", BluetoothDevice.DEVICE_TYPE_LE, -70);
        assertEquals(1, manager.getBlueToothDevices().size());
        // The device list hands out the same observation object that is kept in the smooth map.
        assertSame(manager.getSmoothMap().get("00:11:22:33:44:55"), manager.getBlueToothDevices().get(0));
        manager.unRegister();
        // Unregistering empties the device list.
        assertTrue(manager.getBlueToothDevices().isEmpty());
    }

    @Test
    public void scansOnlyLegacyAdvertisementsWithoutExtendedSupport() {
        controller.stop();
        // The capability is changed between stop and start so that the new scan's settings pick it
        // up.
        shadowOf(adapter).setIsLeExtendedAdvertisingSupported(false);
        controller.start(600000, 600000, unregistered());
        assertTrue(scanner().getActiveScans().get(0).scanSettings().getLegacy());
    }

    @Test
    public void stopEndsTheTickThread() throws Exception {
        // executor is private to BaseController, so it is read by reflection.
        Field field = BaseController.class.getDeclaredField("executor");
        field.setAccessible(true);
        ExecutorService executor = (ExecutorService) field.get(controller);
        controller.stop();
        // Termination within 5 seconds shows that stop shut the executor down.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void otherDevicesIgnoredAndScanRestartsWhenBluetoothTurnsOn() {
        see("00:11:22:33:44:01", "phone", BluetoothDevice.DEVICE_TYPE_CLASSIC, -60);
        see("00:11:22:33:44:02", null, BluetoothDevice.DEVICE_TYPE_LE, -60);
        // Neither the classic device nor the unnamed LE device is kept.
        assertTrue(controller.getSmoothMap().isEmpty());

        int scans = scanner().getActiveScans().size();
        // STATE_ON while already scanning starts no new scan; only OFF followed by ON adds one.
        turn(BluetoothAdapter.STATE_ON);
        assertEquals(scans, scanner().getActiveScans().size());
        turn(BluetoothAdapter.STATE_OFF);
        turn(BluetoothAdapter.STATE_ON);
        assertEquals(scans + 1, scanner().getActiveScans().size());
    }
}
