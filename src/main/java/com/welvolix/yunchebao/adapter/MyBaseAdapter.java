/*
 * Base list adapter that gives subclasses an image loader with a disk cache, one reusable display
 * config, a toast helper, a network check and two string helpers. A subclass must set mContext and
 * then call setBitmap2FileDir before showImage; showImage does nothing while mBitmapUtils is null.
 * Its own count, item and view methods return empty values for subclasses to override. mDbUtils is
 * taken from App when the adapter is constructed.
 */
package com.welvolix.yunchebao.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.CustomToast;

import org.nutz.lang.Files;
import org.nutz.lang.Strings;

public class MyBaseAdapter extends BaseAdapter {

	protected BitmapUtils mBitmapUtils;
	protected Context mContext;
	protected BitmapDisplayConfig bigPicDisplayConfig;
	/**
	 * Read at construction, so App.initDB must already have run or this is null.
	 */
	protected DbUtils mDbUtils = App.getDbUtils();
	private Dialog mDialog;

	protected boolean checkState(String pState){
		// True only for the exact string "0".
		return StringUtils.checkNull(pState) && Strings.equals("0", pState);
	}

	protected String handleNetString(Bundle msg) {
		String netString = StringUtils
				.getString(msg.getString("net")).trim();
		// Keeps the text after the first "|" and before the last "$": "ok|abc$" gives "abc". With
		// no "|" it starts at index 0; a "$" must follow the start, or substring throws.
		return netString.substring(netString.indexOf("|") + 1,
				netString.lastIndexOf("$"));
	}

	/**
	 * 设置文件夹
	 */
	protected void setBitmap2FileDir(String path) {
		// Example: path "imgcatch" caches to Const.BASE_IMG_CATCH_DIR + "imgcatch", and the
		// directory is created if missing.
		mBitmapUtils = new BitmapUtils(mContext, Const.BASE_IMG_CATCH_DIR + path);
		Files.createDirIfNoExists(Const.BASE_IMG_CATCH_DIR + path);
		mBitmapUtils.configDiskCacheEnabled(true);
	}

	protected <T> void Toast(T pMsg) {
		// Any value is accepted; StringUtils.getString converts it to text before CustomToast
		// shows it.
		String msg = StringUtils.getString(pMsg);
		CustomToast.showToast(mContext, msg, 1000);
	}

	/**
	 * 检查网络状况
	 * 
	 * @return boolean
	 */
	protected boolean checkNetworkInfo() {
		boolean flag = false;
		ConnectivityManager conMan = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// CONNECTING counts as online. Without a mobile network, wifiInfo must be non-null.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mobileInfo == null) {
			// no mobile network, check wifi only
			NetworkInfo.State wifiState = wifiInfo.getState();
			if (wifiState == NetworkInfo.State.CONNECTED
					|| wifiState == NetworkInfo.State.CONNECTING) {
				flag = true;
			}
		} else {
			// mobile 3G Data Network
			NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			// wifi
			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			// The device counts as online if either network is CONNECTED or CONNECTING.
			if (mobile == NetworkInfo.State.CONNECTED
					|| mobile == NetworkInfo.State.CONNECTING
					|| wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				flag = true;
			}
		}
		return flag;
	}

	protected void showImage(ImageView pIv, String url, int... pDefId) {
		int defaultImgId = R.drawable.default_icon;
		// Built once per adapter with RGB_565 and the screen size as the largest bitmap size, then
		// reused for every image.
		if (bigPicDisplayConfig == null) {
			bigPicDisplayConfig = new BitmapDisplayConfig();
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(mContext));
		}
		// An optional pDefId[0] replaces default_icon as both the failure and the loading image.
		// Because the shared config is changed on each call, each call sets its own placeholder
		// before display.
		bigPicDisplayConfig.setLoadFailedDrawable(mContext.getResources()
				.getDrawable(
						pDefId != null && pDefId.length > 0 ? pDefId[0]
								: R.drawable.default_icon));
		bigPicDisplayConfig.setLoadingDrawable(mContext.getResources()
				.getDrawable(
						pDefId != null && pDefId.length > 0 ? pDefId[0]
								: defaultImgId));

		if (mBitmapUtils != null) {
			mBitmapUtils.display(pIv, url, bigPicDisplayConfig);
		}
	}

	/**
	 * These base versions return empty values; subclasses override them.
	 */
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
