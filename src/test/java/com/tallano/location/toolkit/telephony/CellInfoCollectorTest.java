/*
 * Feeds Robolectric's shadow TelephonyManager with built cell infos, a SIM operator and a GSM or
 * CDMA cell location, then checks the CellInfo2 list from CellInfoCollector.getAllCellInfo. The
 * collector is given the DefaultTelephonyStatusMonitor singleton, which is shared between tests,
 * so dropMonitor stops any existing instance around each test. Each record is compared as its
 * radio type plus the mcc, mnc, lac and cid values.
 */
package com.tallano.location.toolkit.telephony;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.tallano.location.toolkit.model.CellInfo2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CellInfoCollectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));

    @Before
    @After
    public void dropMonitor() {
        // Runs both before and after each test, so a monitor left by another test is stopped
        // before this one uses the singleton.
        DefaultTelephonyStatusMonitor m = DefaultTelephonyStatusMonitor.getInstance(null);
        if (m != null) {
            m.stop();
        }
    }

    private static CellInfo gsm(String mcc, int cid) {
        return CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder()
                .setMcc(mcc).setMnc("01").setLac(1).setCid(cid).build()).build();
    }

    private List<CellInfo2> collect(CellInfo... cells) {
        // Replaces the whole shadow cell list on each call, so cells from an earlier call in the
        // same test do not carry over.
        phone.setAllCellInfo(new ArrayList<>(Arrays.asList(cells)));
        return CellInfoCollector.getAllCellInfo(app, DefaultTelephonyStatusMonitor.getInstance(app));
    }

    private static void assertCell(String type, long[] ids, CellInfo2 c) {
        assertEquals(type, c.radioType);
        // For LTE the TAC sits in the lac slot, as the first test's expected {460, 11, 3, 4}
        // shows.
        assertArrayEquals(ids, new long[]{c.mcc, c.mnc, c.lac, c.cid});
    }

    @Test
    public void cellsWithServingFirstAndServingRecordLast() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        phone.setSimOperator("46001");
        GsmCellLocation serving = new GsmCellLocation();
        serving.setLacAndCid(10, 20);
        phone.setCellLocation(serving);
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("11").setTac(3).setCi(4).build()).build();
        // The CDMA identity is built with network ID 6, system ID 5 and base station ID 7.
        CellInfo cdma = new CellInfoCdma(0, false, 0, new CellIdentityCdma(6, 5, 7, 0, 0, null, null),
                new CellSignalStrengthCdma());
        List<CellInfo2> cells = collect(gsm("460", 2), lte, cdma);

        // Three cell infos give four records: the registered LTE cell comes first, the other two
        // follow in input order, and a record built from the cell location is added last.
        assertEquals(4, cells.size());
        assertCell("lte", new long[]{460, 11, 3, 4}, cells.get(0));
        assertCell("gsm", new long[]{460, 1, 1, 2}, cells.get(1));
        // For CDMA, mcc is 0, the system ID 5 goes to mnc, the network ID 6 to lac and the base
        // station ID 7 to cid.
        assertCell("cdma", new long[]{0, 5, 6, 7}, cells.get(2));
        // The serving cell from the cell location, with MCC/MNC of the registered LTE cell.
        assertCell("gsm", new long[]{460, 11, 10, 20}, cells.get(3));
    }

    @Test
    public void servingCellIsReadAfreshAndKeepsTheLteSignal() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        phone.setSimOperator("46001");
        GsmCellLocation cached = new GsmCellLocation();
        cached.setLacAndCid(10, 20);
        phone.setCellLocation(cached);
        // The monitor is created while the cell location is LAC 10 / CID 20; the location then
        // changes to 11 / 21 before anything is collected.
        DefaultTelephonyStatusMonitor monitor = DefaultTelephonyStatusMonitor.getInstance(app);
        // the device moves to another cell after the monitor was created
        GsmCellLocation moved = new GsmCellLocation();
        moved.setLacAndCid(11, 21);
        phone.setCellLocation(moved);
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("11").setTac(3).setCi(4).build())
                .setCellSignalStrength(new CellSignalStrengthLte(-70, -100, -10, 0, 0, 0)).build();
        phone.setAllCellInfo(new ArrayList<>(Arrays.asList(lte)));
        monitor.startListen();
        // a signal callback on LTE, where the GSM reading is unknown (99)
        phone.setSignalStrength(new SignalStrength());
        List<CellInfo2> cells = collect(lte);
        CellInfo2 serving = cells.get(cells.size() - 1);
        // The serving record shows 11 / 21, so the cell location is read at collection time rather
        // than taken from what the monitor saw at creation.
        assertCell("gsm", new long[]{460, 11, 11, 21}, serving);
        // The value -70 is the LTE cell's RSSI; the serving record uses it rather than the unknown
        // GSM reading from the default SignalStrength.
        assertEquals(-70, serving.signalStrength);
    }

    @Test
    public void unknownMccDroppedCdmaServingAndNoPermission() {
        // Without location permission nothing is collected, even for a GSM cell with a valid MCC.
        assertTrue(collect(gsm("460", 2)).isEmpty());
        // Stops the monitor created without the permission, so the next collect runs after the
        // grant.
        dropMonitor();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CdmaCellLocation serving = new CdmaCellLocation();
        // The CDMA location gets base station 7, system 5 and network 6, which end up in cid, mnc
        // and lac of the only record.
        serving.setCellLocationData(7, 0, 0, 5, 6);
        phone.setCellLocation(serving);
        List<CellInfo2> cells = collect(gsm(null, 2), gsm("460", 0));
        // Neither GSM cell appears: one has no MCC and the other has cid 0.
        assertEquals(1, cells.size());
        assertCell("cdma", new long[]{460, 5, 6, 7}, cells.get(0));
    }
}
