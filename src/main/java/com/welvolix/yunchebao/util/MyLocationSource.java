/*
 * A LocationSource for AMap whose activate and deactivate do nothing, so the listener passed to
 * activate is not kept and no location reaches the map through it.
 */
package com.welvolix.yunchebao.util;

import android.content.Context;
import android.os.Handler;

import com.amap.api.maps.LocationSource;

/**
 * 自定义位置提供来源者
 * 
 */
public class MyLocationSource implements LocationSource {

	private Handler mHandler;

	private Context mContext;

	public MyLocationSource(Handler mHandler, Context mContext) {
		this.mHandler = mHandler;
		this.mContext = mContext;
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
	}

	@Override
	public void deactivate() {
	}
}
