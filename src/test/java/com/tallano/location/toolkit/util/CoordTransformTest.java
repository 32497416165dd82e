/*
 * Checks CoordTransform's four conversions against fixed reference values and round trips: WGS-84
 * to GCJ-02 and back, and GCJ-02 to BD-09 and back.
 */
package com.tallano.location.toolkit.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordTransformTest {
    private static void assertPoint(double lng, double lat, Double[] p, double tolerance) {
        assertEquals(lng, p[0], tolerance);
        assertEquals(lat, p[1], tolerance);
    }

    // references computed apart from this code (Python, published GCJ-02/BD-09 formulas); offset here ~518 m
    @Test
    public void fourConversions() {
        Double[] gcj = CoordTransform.wgs84ToGcj02(120.165, 30.275);
        assertPoint(120.16966544906919, 30.272653217756506, gcj, 1e-9);
        // The reverse conversions are checked more loosely (3e-5 and 3e-6 degrees) than the
        // forward ones (1e-9), so they are only approximate inverses.
        assertPoint(120.165, 30.275, CoordTransform.gcj02ToWgs84(gcj[0], gcj[1]), 3e-5);
        Double[] bd = CoordTransform.gcj02ToBd09(gcj[0], gcj[1]);
        assertPoint(120.17626249911709, 30.27834905152896, bd, 1e-9);
        assertPoint(gcj[0], gcj[1], CoordTransform.bd09ToGcj02(bd[0], bd[1]), 3e-6);
        // This point comes back unchanged at zero tolerance, so the offset is not applied to every
        // input.
        assertPoint(2.35, 48.85, CoordTransform.wgs84ToGcj02(2.35, 48.85), 0);
    }
}
