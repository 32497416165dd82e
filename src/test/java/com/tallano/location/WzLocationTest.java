/*
 * Checks that a WzLocation built directly from a LocationRecord and one rebuilt from the Bundle
 * that LocationCache2 posts to its client handler carry the same fields. It also checks that
 * parceling, cloning and Java serialization keep the extended fields, while a copy made through
 * the plain Location constructor keeps only base location data. Records are parsed by
 * LocationRecordTest from its fixed answer, with the service mode chosen per test.
 */
package com.tallano.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.tallano.location.toolkit.model.LocationRecord;
import com.tallano.location.toolkit.model.LocationRecordTest;
import com.tallano.location.toolkit.util.LocationCache2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WzLocationTest {
    /**
     * Service mode 0 yields a place, while mode 1 yields main and sub scenes instead, as the last
     * test shows.
     */
    private static LocationRecord record(int serviceMode) throws Exception {
        return LocationRecordTest.parse(serviceMode, LocationRecordTest.ANSWER, "req");
    }

    /**
     * Installs a main-looper handler, sends the record, and idles the looper so the message is
     * handled before returning. The handler keeps the data only for MSG_LOCATION; any other
     * message leaves null.
     */
    private static WzLocation viaLocationCache2(LocationRecord r) {
        Bundle[] got = new Bundle[1];
        LocationCache2.getInstance().setClientHandler(new Handler(Looper.getMainLooper(), m -> {
            got[0] = m.what == LocationCache2.MSG_LOCATION ? m.getData() : null;
            return true;
        }));
        try {
            LocationCache2.getInstance().sendLocationToClient(r);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The handler is cleared in finally so the shared LocationCache2 instance stops
            // posting to this test's handler afterwards.
            LocationCache2.getInstance().setClientHandler(null);
        }
        return new WzLocation(got[0]);
    }

    @Test
    public void fromRecordAndFromLocationCache2Bundle() throws Exception {
        WzLocation b = viaLocationCache2(record(0));
        // These fields are asserted on both paths. Bearing, speed and tags are asserted only for
        // the bundle-built location below.
        for (WzLocation w : new WzLocation[]{new WzLocation(record(0)), b}) {
            assertEquals(120.165, w.getLongitude(), 0);
            assertEquals(30.275, w.getLatitude(), 0);
            assertEquals(25, w.getAccuracy(), 0);
            assertEquals(0.5, w.getConfidence(), 0);
            assertEquals(1700000001000L, w.getTime());
            assertEquals("Hangzhou", w.getCity());
            assertEquals("B1", w.getFloor());
            assertEquals("Mall", w.getBuildingName());
            assertEquals("District", w.getBoundingArea().getCategoryName());
            assertEquals("Cafe", w.getNearbyPlaces().get(0).getName());
            assertEquals(7, w.getNearbyPlaces().get(0).getCategoryId());
            assertEquals("r-1", w.getId());
            assertEquals("wifi", w.getSource());
            assertEquals("Food Hall", w.getPlace().getName());
        }
        assertEquals(90, b.getBearing(), 0);
        assertEquals(1.5, b.getSpeed(), 0);
        assertEquals("commuter", b.getTags().get(0).getName());
    }

    @Test
    public void fromLocationKeepsBaseDataAndParcelCloneAndObjectStreamKeepAll() throws Exception {
        WzLocation w = viaLocationCache2(record(0));
        Parcel p = Parcel.obtain();
        w.writeToParcel(p, 0);
        p.setDataPosition(0);
        // A Java serialization round trip in memory.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(w);
        WzLocation read = (WzLocation) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        WzLocation[] copies = {WzLocation.CREATOR.createFromParcel(p), w.clone(), read};
        // The copy made through the Location constructor appears only in this first loop, which
        // checks base fields. The extended fields are asserted only for the parcel, clone and
        // deserialized copies.
        for (WzLocation x : new WzLocation[]{new WzLocation((Location) w), copies[0], copies[1], copies[2]}) {
            assertEquals("WZ", x.getProvider());
            assertEquals(120.165, x.getLongitude(), 0);
            assertEquals(30.275, x.getLatitude(), 0);
            assertEquals(8, x.getAltitude(), 0);
            assertEquals(25, x.getAccuracy(), 0);
            assertEquals(1700000001000L, x.getTime());
        }
        for (WzLocation x : copies) {
            assertEquals(0.5, x.getConfidence(), 0);
            assertEquals("Hangzhou", x.getCity());
            assertEquals("Food Hall", x.getPlace().getName());
            assertEquals("commuter", x.getTags().get(0).getName());
            assertEquals("Cafe", x.getNearbyPlaces().get(0).getName());
            assertEquals("r-1", x.getId());
            assertEquals("wifi", x.getSource());
        }
    }

    @Test
    public void modeOneScenesFromBothConstructors() throws Exception {
        LocationRecord r = record(1);
        // In mode 1, both construction paths fill the main and sub scenes and leave place null.
        for (WzLocation w : new WzLocation[]{new WzLocation(r), viaLocationCache2(r)}) {
            assertEquals("p-100", w.getMainScene().getId());
            assertEquals(101, w.getMainScene().getCategoryId());
            assertEquals("p-101", w.getSubScene().getId());
            assertNull(w.getPlace());
        }
    }
}
