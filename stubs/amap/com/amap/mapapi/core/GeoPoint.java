/*
 * Stand-in for the AMap (Gaode) map and location SDK, which can't be had here: only the members
 * the app calls. Location hands on to Android's LocationManager; the map is a plain view that
 * paints a background and draws its overlays.
 */
package com.amap.mapapi.core;

/** A point in microdegrees. */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
