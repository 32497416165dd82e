/*
 * Checks WzLatLng.toGcj02 for each coordinate type, and checks that setCoordinateType refuses an
 * unknown type while keeping the one already stored.
 */
package com.tallano.location;

import static org.junit.Assert.*;

import com.tallano.location.toolkit.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WzLatLngTest {
    /**
     * The arguments are the expected longitude and latitude first, then the input latitude and
     * longitude. A null type keeps the point's default type.
     */
    private static void assertGcj02(double lng, double lat, double fromLat, double fromLng, String type) {
        WzLatLng p = new WzLatLng(fromLat, fromLng);
        if (type != null) {
            p.setCoordinateType(type);
        }
        LatLng g = p.toGcj02();
        assertEquals(lng, g.longitude, 2e-5);
        assertEquals(lat, g.latitude, 2e-5);
    }

    @Test
    public void toGcj02PerCoordinateType() {
        // With no type or with gcj02, the point comes back unchanged. The wgs84 and bd09 inputs
        // are chosen so both land on the same GCJ-02 point.
        assertGcj02(120.165, 30.275, 30.275, 120.165, null);
        assertGcj02(120.165, 30.275, 30.275, 120.165, "gcj02");
        assertGcj02(120.1696654, 30.2726532, 30.275, 120.165, "wgs84");
        assertGcj02(120.1696654, 30.2726532, 30.2783491, 120.1762625, "bd09");
    }

    @Test
    public void unknownCoordinateTypeIsRejected() {
        WzLatLng p = new WzLatLng(30.275, 120.165);
        p.setCoordinateType("bd09");
        // Type names are matched case-sensitively, so uppercase WGS84 is refused and bd09 stays
        // set.
        assertThrows(IllegalArgumentException.class, () -> p.setCoordinateType("WGS84"));
        assertEquals("bd09", p.getCoordinateType());
    }
}
