package com.welvolix.yunchebao.util;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.welvolix.yunchebao.R;
import com.zzy.zzyutils.utils.StringUtils;

/**
 * 地图信息窗口: 有标题的标记显示 custom_info_window, 无标题的 (定位点) 不显示
 */
public class MyInfoWindowAdapter implements AMap.InfoWindowAdapter {

	private Handler mHandler;

	private Context mContext;

	public MyInfoWindowAdapter(Handler mHandler, Context mContext) {
		this.mHandler = mHandler;
		this.mContext = mContext;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		if (!StringUtils.checkNull(marker.getTitle())) {
			return null;
		}
		View infoWindow = LayoutInflater.from(mContext).inflate(
				R.layout.custom_info_window, null);
		((TextView) infoWindow.findViewById(R.id.title)).setText(marker
				.getTitle());
		return infoWindow;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
