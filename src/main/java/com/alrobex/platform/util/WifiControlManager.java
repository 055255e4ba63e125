/*
 * Switches Wi-Fi on or off through the system WifiManager, and skips the call when Wi-Fi is
 * already in the wanted state.
 */
package com.alrobex.platform.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 打开、关闭 Wi-Fi
 */
public class WifiControlManager {

	private WifiManager wifiManager;

	public WifiControlManager(Context context) {
		// Uses the application context, so the manager is not tied to the calling component.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void OpenWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public void CloseWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}
}
