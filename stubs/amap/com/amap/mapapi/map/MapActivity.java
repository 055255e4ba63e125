/*
 * Stand-in for the AMap (Gaode) map and location SDK, which can't be had here: only the members
 * the app calls. Location hands on to Android's LocationManager; the map is a plain view that
 * paints a background and draws its overlays.
 */
package com.amap.mapapi.map;

import android.app.Activity;

/** The Activity that hosts a MapView. */
public class MapActivity extends Activity {
}
