/*
 * Lazily created singleton that keeps the first Context it is given and that Context's
 * TelephonyManager. Its methods read device and SIM identifiers. The overload taking a Context
 * must run first, because the no-argument getInstance and every instance method rely on the static
 * fields it fills.
 */
package com.drarolor.framework.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceInfoUtils {

	private static DeviceInfoUtils instance = null;
	private static Context context = null;
	private static TelephonyManager tm = null;

	public static DeviceInfoUtils getInstance(Context context) {
		// Only the first call stores its Context; later calls get the same instance and their
		// Context is ignored.
		if (instance == null) {
			DeviceInfoUtils.context = context;
			instance = new DeviceInfoUtils();
			tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return instance;
	}

	public static DeviceInfoUtils getInstance() {
		return instance;
	}

	public String getDeviceUniquenessNum() {
		String tmDevice, tmSerial, androidId;
		// Prefixing with "" turns a null identifier into the text "null", so hashCode is never
		// called on null.
		tmDevice = "" + tm.getDeviceId();

		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits come from the Android ID hash. The low 64 bits put the device ID hash
		// in the upper half and the SIM serial hash in the lower half. The mask stops a negative
		// serial hash, such as -1, from sign-extending to all ones over the device half.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();
	}

	public static String fakeDeviceId = null;

	public String getDeviceId() {
		String deviceId = null;
		if (fakeDeviceId == null) {
			deviceId = tm.getDeviceId();
			// 要防止模拟器使getDeviceId返回null
			if (deviceId == null || deviceId.length() == 0) {
				deviceId = "DEVICEID-"
						+ UUID.randomUUID().toString().replace("-", "");
				// Caching the random ID keeps it the same for later calls in this process.
				fakeDeviceId = deviceId;
			}

		} else {
			deviceId = fakeDeviceId;
		}

		return deviceId;
	}
	
	public String getSimSerialNumber(){

		return tm.getSimSerialNumber();
	}
}
