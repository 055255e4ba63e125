/*
 * Stand-in for the AMap (Gaode) map and location SDK, which can't be had here: only the members
 * the app calls. Location hands on to Android's LocationManager; the map is a plain view that
 * paints a background and draws its overlays.
 */
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

/** Turns a point into pixels: a plain linear mapping around the map's centre. */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		// 256 pixels span the whole 360 degrees at zoom 0, twice as many at each zoom level
		double pixelsPerE6 = 256.0 * (1 << mapView.zoom) / 360e6;
		GeoPoint c = mapView.center == null ? point : mapView.center;
		out.x = mapView.getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - c.getLongitudeE6()) * pixelsPerE6);
		out.y = mapView.getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - c.getLatitudeE6()) * pixelsPerE6);
		return out;
	}
}
