// Stand-in for the WeChat SDK's PayReq: the pay request (type 5) IWXAPI.sendReq hands to WeChat.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;

	public String partnerId;

	public String prepayId;

	public String nonceStr;

	public String timeStamp;

	public String packageValue;

	public String sign;

	public String extData;

	/** 5: pay by WeChat. */
	@Override
	public int getType() {
		return 5;
	}
}
