/*
 * Stand-in for the AMap (Gaode) map and location SDK, which can't be had here: only the members
 * the app calls. Location hands on to Android's LocationManager; the map is a plain view that
 * paints a background and draws its overlays.
 */
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

/** Moves the map's centre and zoom. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint center) {
		mapView.center = center;
		mapView.invalidate();
	}

	public void setZoom(int zoom) {
		mapView.zoom = zoom;
		mapView.invalidate();
	}
}
