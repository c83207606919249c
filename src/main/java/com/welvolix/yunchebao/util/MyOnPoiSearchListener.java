/*
 * Routes AMap POI list search results either to the caller's handler or to a toast. A success code
 * with both a result and its query is posted as message 1002 carrying the PoiResult. Every other
 * outcome shows a toast on the stored context and sends nothing to the handler.
 */
package com.welvolix.yunchebao.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zzy.zzyutils.view.CustomToast;

/**
 * POI搜索自定义监听器
 * 
 */
public class MyOnPoiSearchListener implements PoiSearch.OnPoiSearchListener {

	private Handler mHandler;

	private Context mContext;

	public MyOnPoiSearchListener(Handler mHandler, Context mContext) {
		this.mHandler = mHandler;
		this.mContext = mContext;
	}

	/**
	 * Detail searches are ignored; only list searches are reported.
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				Message msg = mHandler.obtainMessage();
				msg.what = 1002;
				msg.obj = result;
				mHandler.sendMessage(msg);
			} else {// 如果没搜到
				CustomToast.showToast(mContext, "\u5bf9\u4e0d\u8d77 \u6ca1\u6709\u641c\u7d22\u5230\u76f8\u5173\u6570\u636e", 1000);
			}
		} else if (rCode == 27) {
			// Codes 27 and 32 each get their own text; any other non-zero code shares the last
			// toast.
			CustomToast.showToast(mContext, "\u9a8c\u8bc1\u65e0\u6548", 1000);
		} else if (rCode == 32) {
			CustomToast.showToast(mContext, "\u641c\u7d22\u5931\u8d25\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", 1000);
		} else {
			CustomToast.showToast(mContext, "\u672a\u77e5\u9519\u8bef \u8bf7\u7a0d\u540e\u91cd\u8bd5", 1000);
		}
	}
}
