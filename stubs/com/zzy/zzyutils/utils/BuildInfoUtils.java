// Stand-in for zzyutils' BuildInfoUtils: device model, OS version, type and an IMEI-like device id.
package com.zzy.zzyutils.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class BuildInfoUtils {

	/**
	 * The IMEI when the device gives it; else ANDROID_ID; else an id made once and kept in the
	 * app's preferences. Never null.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			// SecurityException on modern Android
		}
		if (!StringUtils.checkNull(id)) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				id = null;
			}
		}
		if (!StringUtils.checkNull(id)) {
			SharedPreferences sp = context.getSharedPreferences("zzyutils_device", Context.MODE_PRIVATE);
			id = sp.getString("device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("device_id", id).commit();
			}
		}
		return id;
	}

	/** Device model, e.g. "Pixel 6". */
	public static String getMobileName() {
		return StringUtils.getString(Build.MODEL);
	}

	/** Android version, e.g. "15". */
	public static String getMobileOSVersion() {
		return StringUtils.getString(Build.VERSION.RELEASE);
	}

	/** Kind of client device. */
	public static String getMobileType() {
		return "android";
	}
}
