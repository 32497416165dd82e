/*
 * Converts longitude/latitude pairs between the wgs84, gcj02 and bd09 coordinate systems using
 * closed-form formulas. Each method takes x as longitude and y as latitude and returns a new
 * two-element array in the same order. The wgs84 conversions share the offset series in
 * transFromLat and transFromLng, and the bd09 conversions work in polar form.
 */
package com.tallano.location.toolkit.util;

public final class CoordTransform {
	private CoordTransform() {
	}

	/**
	 * Used only by the two bd09 conversions.
	 */
	private static double X_PI = Math.PI * 3000.0 / 180.0;

	private static double PI = Math.PI;
	/**
	 * Semi-major axis and eccentricity squared, used to turn the transFromLat and transFromLng
	 * offsets into degrees.
	 */
	private static double EARTH_RADIUS = 6378245.0;
	private static double ECCENTRICITY_SQ = 0.006693421622965943;

	/**
	 * baidu to gcj
	 *
	 * @param x
	 * @param y
	 * @return double [] lgnPart latPart
	 */
	public static Double[] bd09ToGcj02(Double x, Double y) {
		// Removes the fixed shift, then perturbs the radius and angle in polar form. gcj02ToBd09
		// evaluates its terms on the unshifted point and adds the shift back at the end.
		double modifiedX = x - 0.0065;
		double modifiedY = y - 0.006;
		double norm = Math.sqrt(modifiedX * modifiedX + modifiedY
				* modifiedY) - 0.00002 * Math.sin(modifiedY * X_PI);
		double angle = Math.atan2(modifiedY, modifiedX) - 0.000003 * Math.cos(modifiedX * X_PI);

		return new Double[] {norm * Math.cos(angle), norm * Math.sin(angle)};
	}

	/**
	 * gcj to baidu
	 *
	 * @param x
	 * @param y
	 * @return double [] lgnPart latPart
	 */
	public static Double[] gcj02ToBd09(Double x, Double y) {
		double norm = Math.sqrt(x * x + y * y) + 0.00002
				* Math.sin(y * X_PI);
		double angle = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new Double[] {norm * Math.cos(angle) + 0.0065, norm * Math.sin(angle) + 0.006};
	}

	/**
	 * wgs84 to gcj02
	 *
	 * @param x
	 * @param y
	 * @return double [] lgnPart latPart
	 */
	public static Double[] wgs84ToGcj02(Double x, Double y) {
		// Points outside the box come back unchanged, as the same Double objects.
		if (outOfChina(x, y)) {
			return new Double[] {x, y};
		}

		// Both offsets are evaluated relative to longitude 105 and latitude 35.
		double deltaLat = transFromLat(x - 105.0, y - 35.0);
		double deltaLng = transFromLng(x - 105.0, y - 35.0);
		double radianLatSin = Math.sin(y / 180.0 * PI);
		double magic = 1 - ECCENTRICITY_SQ * radianLatSin * radianLatSin;
		double magicSqrt = Math.sqrt(magic);
		// For latitude, the offset is divided by the meridian radius of curvature
		// a(1-e²)/(1-e²sin²φ)^1.5 times π/180. The next line does the same for longitude, using
		// a/sqrt(1-e²sin²φ)·cosφ.
		deltaLat = deltaLat * 180.0 /
				(EARTH_RADIUS * (1 - ECCENTRICITY_SQ) / (magic * magicSqrt) * PI);
		deltaLng = deltaLng * 180.0 / (EARTH_RADIUS / magicSqrt * Math.cos(y / 180 * PI) * PI);
		return new Double[] {x + deltaLng, y + deltaLat};
	}

	/**
	 * gcj02 to wgs84
	 *
	 * @param x
	 * @param y
	 * @return double [] lgnPart latPart
	 */
	public static Double[] gcj02ToWgs84(Double x, Double y) {
		if (outOfChina(x, y)) {
			return new Double[] {x, y};
		}

		double deltaLat = transFromLat(x - 105.0, y - 35.0);
		double deltaLng = transFromLng(x - 105.0, y - 35.0);
		double radianLatSin = Math.sin(y / 180.0 * PI);
		double magic = 1 - ECCENTRICITY_SQ * radianLatSin * radianLatSin;
		double magicSqrt = Math.sqrt(magic);
		deltaLat = deltaLat * 180.0 /
				(EARTH_RADIUS * (1 - ECCENTRICITY_SQ) / (magic * magicSqrt) * PI);
		deltaLng = deltaLng * 180.0 / (EARTH_RADIUS / magicSqrt * Math.cos(y / 180 * PI) * PI);
		double gcjLat = y + deltaLat;
		double gcjLng = x + deltaLng;

		// Equals the input minus the offset taken at the input itself, so wgs84ToGcj02 of the
		// result lands close to, but not exactly on, the given point.
		return new Double[] {2*x - gcjLng, 2*y - gcjLat};
	}

	private static Double transFromLat(double x, double y) {
		double lat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		lat += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		lat += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		lat += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return lat;
	}

	private static Double transFromLng(double x, double y) {
		double lng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		lng += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		lng += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		lng += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return lng;
	}

	private static boolean outOfChina(Double x, Double y) {
		// Points exactly on an edge count as inside: for example, x = 72.004 is not out.
		return (x < 72.004 || x > 137.8347 || y < 0.8293 || y > 55.8271);
	}
}
