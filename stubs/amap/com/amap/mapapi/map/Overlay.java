/*
 * Stand-in for the AMap (Gaode) map and location SDK, which can't be had here: only the members
 * the app calls. Location hands on to Android's LocationManager; the map is a plain view that
 * paints a background and draws its overlays.
 */
package com.amap.mapapi.map;

import android.graphics.Canvas;

/** Something drawn over the map. */
public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
