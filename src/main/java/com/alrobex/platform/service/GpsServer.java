/*
 * Requests coarse location updates from LocationManagerProxy and saves each fix as a "lat,lng"
 * string under the key "coordinate". The preferences are those SystemManagerStatic returns for
 * that same key. The object is itself the listener, so startLocation and stopLocation must be
 * called on the same instance. When no enabled provider fits the criteria, a toast is shown
 * instead.
 */
package com.alrobex.platform.service;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.amap.mapapi.location.LocationManagerProxy;
import com.alrobex.platform.SystemManagerStatic;

/**
 * GPS定位服务
 */
public class GpsServer implements LocationListener  {

    // 经纬度管理组件
    private LocationManagerProxy locationManagerP = null;

    /**
     * Kept only to show the toast when no provider is available.
     */
    private Activity mainActivity = null;

    public GpsServer(Activity mainContext)
    {
        this.mainActivity = mainContext;
        locationManagerP = LocationManagerProxy.getInstance(mainContext);
    }

    /**
     * 系统启动自动定位
     */
    public void startLocation()
    {
        // 定位条件
        Criteria cri = new Criteria();
        // 准确度
        cri.setAccuracy(Criteria.ACCURACY_COARSE);
        // 是否需要海拔
        cri.setAltitudeRequired(false);
        // 是否需要方位
        cri.setBearingRequired(false);
        // 是否允许付费
        cri.setCostAllowed(false);
        // 获取最符合要求的provider
        String bestProvider = locationManagerP.getBestProvider(cri, true);

        // 有可用的provider时开始监听
        if(bestProvider != null)
        {
            // 监听位置变化 参数: 1, 类型 2, 位置更新之间周期的最小时间 3, 位置变化最小距离 4, 监听
            locationManagerP.requestLocationUpdates(bestProvider, 120000, 100, this);
        }
        else
        {
            // getBestProvider, asked for enabled providers only, found none. No updates are
            // registered, so stopLocation has nothing to remove.
            SystemManagerStatic.getInstance().sendToastTextSys(mainActivity, "由于您没有连接网络，所以无法使用定位相关的服务。", null);
        }
    }

    /**
     * 停止自动定位
     */
    public void stopLocation()
    {
        locationManagerP.removeUpdates(this);
    }

    @Override
	public void onLocationChanged(Location location) {
		if(location != null)
        {
            double geoLat = location.getLatitude();
            double geoLng = location.getLongitude();
            // Example: latitude 39.9 and longitude 116.4 give "39.9,116.4", using Java's default
            // double-to-string conversion with full precision.
            String latLongString = geoLat + "," + geoLng;

            // 将获取到的坐标保存到相关的配置中去
            SharedPreferences.Editor editor = SystemManagerStatic.getInstance().getSharedPreferencesByKeyData("coordinate").edit();
            editor.putString("coordinate", latLongString);
            editor.commit();
        }
	}

	/**
	 * Provider and status changes are ignored; startLocation is not re-run when a provider
	 * returns.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	
	
	
}
