/*
 * Relays AMap location results to a Handler supplied by the caller, so the receiving side reacts
 * to message codes instead of implementing the listener. Only the AMapLocation overload acts; the
 * platform Location callbacks are empty. A good fix is posted first and then its details are
 * printed to standard output, which does not affect the message.
 */
package com.welvolix.yunchebao.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

/**
 * 监听定位结果类
 * 
 */
public class MyAMapLocationListener implements AMapLocationListener {

	/**
	 * Forwards each fix to the handler. On error code 0 it sends what 1000 with the AMapLocation
	 * in obj; otherwise it sends an empty 1001 message.
	 */
	private Handler mhHandler;

	private Context mContext;

	/**
	 * The handler must be non-null, because every AMapLocation callback posts to it, on success
	 * and on error alike.
	 */
	public MyAMapLocationListener(Handler mHandler, Context mContext) {
		this.mhHandler = mHandler;
		this.mContext = mContext;
	}

	/**
	 * 切记务必重写废弃的OnLocationChangedListener方法
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {

		// A null location is treated like an error and sends 1001.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			// sendMessage only queues the fix; the handler runs it later on its own looper, not
			// inside this callback.
			Message msg = mhHandler.obtainMessage();
			msg.obj = location;
			msg.what = 1000;
			mhHandler.sendMessage(msg);

			// 解析定位结果
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			Bundle locBundle = location.getExtras();
			// Empty defaults cover a fix without extras; a bundle that lacks a key yields null
			// instead.
			String cityCode = "";
			String desc = "";
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			// The summary puts longitude before latitude and is only logged.
			String locationInfo = "\u5b9a\u4f4d\u6210\u529f:(" + geoLng + "," + geoLat + ")" + "\n"
					+ "\u7cbe    \u5ea6    :" + location.getAccuracy() + "\u7c73" + "\n"
					+ "\u5b9a\u4f4d\u65f6\u95f4:" + "\n" + "\u57ce\u5e02\u7f16\u7801:" + cityCode + "\n" + "\u4f4d\u7f6e\u63cf\u8ff0:"
					+ desc + "\n" + "\u7701:" + location.getProvince() + "\n"
					+ "\u5e02:" + location.getCity() + "\n" + "\u533a(\u53bf):"
					+ location.getDistrict() + "\n" + "\u533a\u57df\u7f16\u7801:"
					+ location.getAdCode();
			System.out.println(locationInfo);

		} else {
			mhHandler.sendEmptyMessage(1001);
		}
	}
}
