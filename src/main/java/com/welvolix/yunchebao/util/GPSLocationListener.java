package com.welvolix.yunchebao.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 系统 GPS/网络定位监听: 每个定位结果以 what=GPS_LOCATION (obj 为 Location) 发给 Handler.
 * 不用 1000, 那个消息的 obj 是 AMapLocation.
 */
public class GPSLocationListener implements LocationListener {

	public static final int GPS_LOCATION = 1005;

	private Handler mHandler;

	private Context mContext;

	public GPSLocationListener(Handler mHandler, Context mContext) {
		this.mHandler = mHandler;
		this.mContext = mContext;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = GPS_LOCATION;
			msg.obj = location;
			mHandler.sendMessage(msg);
		}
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
}
