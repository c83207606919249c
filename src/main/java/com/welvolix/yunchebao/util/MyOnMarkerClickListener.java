/*
 * Answers every AMap marker click with false, which tells the map the click was not consumed, so
 * its default marker handling still runs.
 */
package com.welvolix.yunchebao.util;

import android.content.Context;
import android.os.Handler;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * 自定义标记点击事件
 * 
 */
public class MyOnMarkerClickListener implements AMap.OnMarkerClickListener {

	private Handler mHandler;

	private Context mContext;

	public MyOnMarkerClickListener(Handler mHandler, Context mContext) {
		this.mHandler = mHandler;
		this.mContext = mContext;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
