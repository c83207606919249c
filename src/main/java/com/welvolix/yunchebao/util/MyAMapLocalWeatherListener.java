package com.welvolix.yunchebao.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;

/**
 * 监听天气结果类: 实时天气成功时发 what=1002 (obj 为 AMapLocalWeatherLive),
 * 预报成功时发 what=1003 (obj 为 AMapLocalWeatherForecast), 失败时发 1001.
 */
public class MyAMapLocalWeatherListener implements AMapLocalWeatherListener {

	private Handler mhHandler;

	private Context mContext;

	public MyAMapLocalWeatherListener(Handler mHandler, Context mContext) {
		this.mhHandler = mHandler;
		this.mContext = mContext;
	}

	@Override
	public void onWeatherLiveSearched(AMapLocalWeatherLive weatherLive) {
		if (weatherLive != null
				&& weatherLive.getAMapException().getErrorCode() == 0) {
			Message msg = mhHandler.obtainMessage();
			msg.obj = weatherLive;
			msg.what = 1002;
			mhHandler.sendMessage(msg);
		} else {
			mhHandler.sendEmptyMessage(1001);
		}
	}

	@Override
	public void onWeatherForecaseSearched(AMapLocalWeatherForecast forecast) {
		if (forecast != null && forecast.getAMapException().getErrorCode() == 0) {
			Message msg = mhHandler.obtainMessage();
			msg.obj = forecast;
			msg.what = 1003;
			mhHandler.sendMessage(msg);
		} else {
			mhHandler.sendEmptyMessage(1001);
		}
	}
}
