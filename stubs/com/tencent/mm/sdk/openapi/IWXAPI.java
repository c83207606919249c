// Stand-in for the WeChat SDK's IWXAPI (WeChat pay is not rebuilt); made by WXAPIFactory.createWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** True when intent carries WeChat's answer; it is then passed to handler.onResp. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Sends a PayReq to WeChat; other requests are refused (false). */
	boolean sendReq(BaseReq req);
}
