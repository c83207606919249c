/*
 * Turns xUtils string request callbacks into Handler messages. Failure sends an empty
 * REQUEST_ERROR_10086 before toasting via App.getContext(). Success sends REQUEST_OK_1008611 with
 * a Bundle whose net entry holds the response body.
 */
package com.welvolix.yunchebao.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welvolix.yunchebao.App;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.CustomToast;

/**
 * 我的请求回调类
 */
public class MyRequestCallBack extends RequestCallBack<String> {

	/** 请求错误 */
	public static final int REQUEST_ERROR_10086 = 10086;

	/** 请求正常 */
	public static final int REQUEST_OK_1008611 = 1008611;

	private Handler mHandler;

	private Bundle mBundle;

	/**
	 * The bundle argument is optional: only the first is used, otherwise a new empty one is
	 * created, so onSuccess always has a bundle. Any entries the caller put in it are sent along
	 * with the response.
	 */
	public MyRequestCallBack(Handler mHandler, Bundle... mBundle) {
		this.mHandler = mHandler;
		this.mBundle = mBundle != null && mBundle.length > 0 ? mBundle[0]
				: new Bundle();
	}

	@Override
	public void onFailure(HttpException httpException, String errorMsg) {
		mHandler.sendEmptyMessage(REQUEST_ERROR_10086);
		// The Timeout match is case-sensitive; any other message gets the generic failure toast.
		if (StringUtils.getString(errorMsg).contains("Timeout")) {
			CustomToast.showToast(App.getContext(), "\u8bf7\u6c42\u8d85\u65f6", 1000);
		} else {
			CustomToast.showToast(App.getContext(), "\u6570\u636e\u8bf7\u6c42\u5931\u8d25", 1000);
		}
		System.out.println(errorMsg);
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Message message = mHandler.obtainMessage();
		mBundle.putString("net", responseInfo.result);
		message.what = REQUEST_OK_1008611;
		message.obj = mBundle;
		mHandler.sendMessage(message);
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
	}
}
