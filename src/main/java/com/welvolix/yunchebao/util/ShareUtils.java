/*
 * Caches small per-city strings and two app-wide settings in SharedPreferences. The five per-city
 * values, keyed weather, ad, oil, limit and illegal, share one file named weatherToday_ plus the
 * device ID and city. Each has its own day key holding the yyyy-MM-dd date it was saved. Each
 * per-city setter stores a value only when none exists or its day is not today, so the first value
 * of a day wins and later calls that day are dropped. Setters let exceptions escape, while getters
 * turn any exception into null, or into true for the audit flag.
 */
package com.welvolix.yunchebao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareUtils {

	/**
	 * 获取设备IMEI
	 * 
	 * @return
	 */
	private static String getImei(Context context) {
		// The device ID is part of every per-city file name, so values are kept separately per
		// device. getDeviceId needs phone-state permission and can return null, which puts the
		// text null into the name.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		return imei;
	}

	/**
	 * 设置天气共享一天
	 * 
	 * @param context
	 * @param weather
	 */
	public static void setWeatherShare(Context context, String weather,
			String city) {
		SharedPreferences sp = context.getSharedPreferences("weatherToday_"
				+ getImei(context) + "_" + city, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		Date date = new Date();
		// The pattern uses the default time zone, so the day changes at local midnight.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sf.format(date);
		// No stored weather means a first write of value and day together. Otherwise the value is
		// replaced only when the stored day differs from today. A missing day key reads as an
		// empty string, which never matches, so it forces a write.
		if (sp.getString("weather", null) == null) {
			editor.putString("today", today);
			editor.putString("weather", weather);
			// commit writes synchronously; its success flag is ignored.
			editor.commit();
		} else {
			String today_ = sp.getString("today", "");
			if (today.equals(today_)) {

			} else {
				editor.putString("today", today);
				editor.putString("weather", weather);
				editor.commit();
			}
		}
	}

	/**
	 * 获取天气
	 * 
	 * @param context
	 * @return
	 */
	public static String getWeatherShare(Context context, String city) {
		String s = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"weatherToday_" + getImei(context) + "_" + city,
					Context.MODE_PRIVATE);
			// No day check: a value saved on an earlier day is still returned until a setter
			// replaces it.
			s = sp.getString("weather", null);
		} catch (Exception e) {
			s = null;
		}
		return s;
	}

	/**
	 * 设置通知一天
	 * 
	 * @param context
	 * @param ad
	 */
	public static void setAdShare(Context context, String ad, String city) {
		// Same file as the weather entry, but with its own day key adToday, so the two daily rules
		// run independently.
		SharedPreferences sp = context.getSharedPreferences("weatherToday_"
				+ getImei(context) + "_" + city, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sf.format(date);
		if (sp.getString("ad", null) == null) {
			editor.putString("adToday", today);
			editor.putString("ad", ad);
			editor.commit();
		} else {
			String today_ = sp.getString("adToday", "");
			if (today.equals(today_)) {

			} else {
				editor.putString("adToday", today);
				editor.putString("ad", ad);
				editor.commit();
			}
		}
	}

	/**
	 * 获取通知信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getAdShare(Context context, String city) {
		String s = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"weatherToday_" + getImei(context) + "_" + city,
					Context.MODE_PRIVATE);
			Date date = new Date();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			String today = sf.format(date);
			// Unlike the other per-city getters, this one returns the ad only if adToday is today;
			// an older or missing day yields null.
			if (today.equals(sp.getString("adToday", ""))) {
				s = sp.getString("ad", null);
			}
		} catch (Exception e) {
			s = null;
		}
		return s;
	}

	/**
	 * 设置油价一天
	 * 
	 * @param context
	 * @param oil
	 */
	public static void setOilShare(Context context, String oil, String city) {
		SharedPreferences sp = context.getSharedPreferences("weatherToday_"
				+ getImei(context) + "_" + city, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sf.format(date);
		// Same first-write-per-day rule, using oilToday.
		if (sp.getString("oil", null) == null) {
			editor.putString("oilToday", today);
			editor.putString("oil", oil);
			editor.commit();
		} else {
			String today_ = sp.getString("oilToday", "");
			if (today.equals(today_)) {

			} else {
				editor.putString("oilToday", today);
				editor.putString("oil", oil);
				editor.commit();
			}
		}
	}

	/**
	 * 获取油价
	 * 
	 * @param context
	 * @return
	 */
	public static String getOilShare(Context context, String city) {
		String s = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"weatherToday_" + getImei(context) + "_" + city,
					Context.MODE_PRIVATE);
			// Like weather, returned without a day check.
			s = sp.getString("oil", null);
		} catch (Exception e) {
			s = null;
		}
		return s;
	}

	/**
	 * 设置限行一天
	 * 
	 * @param context
	 * @param limit
	 */
	public static void setLimitShare(Context context, String limit, String city) {
		SharedPreferences sp = context.getSharedPreferences("weatherToday_"
				+ getImei(context) + "_" + city, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sf.format(date);
		// Same rule, using limitToday as the day key.
		if (sp.getString("limit", null) == null) {
			editor.putString("limitToday", today);
			editor.putString("limit", limit);
			editor.commit();
		} else {
			String today_ = sp.getString("limitToday", "");
			if (today.equals(today_)) {

			} else {
				editor.putString("limitToday", today);
				editor.putString("limit", limit);
				editor.commit();
			}
		}
	}

	/**
	 * 获取限行
	 * 
	 * @param context
	 * @return
	 */
	public static String getLimitShare(Context context, String city) {
		String s = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"weatherToday_" + getImei(context) + "_" + city,
					Context.MODE_PRIVATE);
			s = sp.getString("limit", null);
		} catch (Exception e) {
			s = null;
		}
		return s;
	}

	/**
	 * 设置违章一天
	 * 
	 * @param context
	 * @param illegal
	 */
	public static void setIllegalShare(Context context, String illegal, String city) {
		SharedPreferences sp = context.getSharedPreferences("weatherToday_"
				+ getImei(context) + "_" + city, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sf.format(date);
		// Same rule, using illegalToday as the day key.
		if (sp.getString("illegal", null) == null) {
			editor.putString("illegalToday", today);
			editor.putString("illegal", illegal);
			editor.commit();
		} else {
			String today_ = sp.getString("illegalToday", "");
			if (today.equals(today_)) {

			} else {
				editor.putString("illegalToday", today);
				editor.putString("illegal", illegal);
				editor.commit();
			}
		}
	}

	/**
	 * 获取违章信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getIllegalShare(Context context, String city) {
		String s = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"weatherToday_" + getImei(context) + "_" + city,
					Context.MODE_PRIVATE);
			// Also returned without checking illegalToday.
			s = sp.getString("illegal", null);
		} catch (Exception e) {
			s = null;
		}
		return s;
	}

	public static String getCarType(Context context) {
		String s = null;
		try {
			// CarType has its own file, shared by every city and device ID; the result is null
			// when never set or when reading fails.
			SharedPreferences sp = context.getSharedPreferences("CarType",
					Context.MODE_PRIVATE);
			s = sp.getString("CarType", null);
		} catch (Exception e) {
			s = null;
		}
		return s;
	}

	public static void setCarType(Context context, String carType) {
		SharedPreferences sp = context.getSharedPreferences("CarType",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Overwrites on every call; no daily rule applies here.
		editor.putString("CarType", carType);
		editor.commit();
	}

	/**
	 * 是否审核
	 * 
	 * @param context
	 * @param audit
	 */
	public static void setAuditType(Context context, boolean audit) {
		SharedPreferences sp = context.getSharedPreferences("audit",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("audit", audit);
		editor.commit();
	}

	/**
	 * 是否审核
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getAuditType(Context context) {
		// Defaults to true both when the flag was never saved and when reading throws, so audit
		// counts as on until false is stored.
		boolean s = true;
		try {
			SharedPreferences sp = context.getSharedPreferences("audit",
					Context.MODE_PRIVATE);
			s = sp.getBoolean("audit", true);
		} catch (Exception e) {
			s = true;
		}
		return s;
	}
}
