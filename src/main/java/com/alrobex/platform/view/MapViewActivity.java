/*
 * Shows an AMap map centred on a location stored as "lat,lon" text under the "coordinate" key, at
 * zoom 15, with a red marker drawn at that point by an overlay. If nothing is stored the map view
 * is never added and the layout stays empty. Two static helpers report whether a GPS or network
 * provider is on and send a broadcast to the system settings widget.
 */
package com.alrobex.platform.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;

/**
 * 移动GIS地图类
 *
 */
public class MapViewActivity extends MapActivity {
	
	private MapView mMapView;		//地图视图
	private MapController mMapController;	//地图控制
	private GeoPoint mMyPoint;			//地图中心点
	private LinearLayout mLayout;			//地图线性布局面板
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		mLayout=(LinearLayout)inflater.inflate(R.layout.mapview_layout, null);
		setContentView(mLayout);
		
		mMapView = new MapView(this);
		mMapView.setBuiltInZoomControls(true);
		
		SharedPreferences shareLoc =  
			SystemManagerStatic.getInstance()
				.getSharedPreferencesByKeyData("coordinate");
		String strLoc = shareLoc.getString("coordinate", "");
		if (strLoc.length() > 0) {
			String[] loc = strLoc.split(",");
			// Degrees are scaled to millionths for GeoPoint and truncated; for example, "0.5,1.25"
			// gives 500000 and 1250000. Text with no comma throws here.
			int nLoc0 = (int)(Double.parseDouble(loc[0]) * 1E6);
			int nLoc1 = (int)(Double.parseDouble(loc[1]) * 1E6);
			mMyPoint = new GeoPoint(nLoc0, nLoc1);
			
			// The view is added, the overlay attached and the centre set only when a location
			// exists.
			mLayout.addView(mMapView);
			mMapView.getOverlays().add(new MyOverlay());
			mMapController=mMapView.getController();
			mMapController.setCenter(mMyPoint);
			mMapController.setZoom(15);
		}
	}
	
	public static final boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		// Returns true if either provider is enabled.
		if(gps || network) {
			return true;
		}
		
		return false;
	}
	
	public static final void openGPS(Context context) {
		Intent GPSIntent = new Intent();
		GPSIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
		GPSIntent.setData(Uri.parse("custom:3"));
		
		try {
			// The broadcast is sent at once; a cancelled intent is only printed.
			PendingIntent.getBroadcast(context,0,GPSIntent,0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	public class MyOverlay extends Overlay{
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			
			Point screenPts = new Point();
			// The point is projected to screen pixels on each draw, so the marker follows panning
			// and zooming. The bitmap's top-left corner is placed at that pixel.
			mMapView.getProjection().toPixels(mMyPoint, screenPts);
			
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.browser_marker_red);
			canvas.drawBitmap(bmp, screenPts.x, screenPts.y, null);
		}
	}

}
