/*
 * Starts a WeChat payment. getinstance keeps one shared object and rebuilds its IWXAPI only when
 * it is given a different Context. pay fills a PayReq, signs it with an uppercase MD5 over the
 * parameters plus API_KEY, and sends it. A second pay before WeChat answers overwrites the order
 * values left in Const.
 */
package com.welvolix.yunchebao.payutils.weixinpay;

import android.content.Context;

import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.payutils.weixinpay.simcpux.Constants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Random;

/**
 * 微信支付
 * <p>
 * Keeps one IWXAPI registered with Constants.APP_ID. pay() stores the order in Const
 * (out_trade_no, price, orderSign: WXPayEntryActivity reads them when WeChat answers), signs a
 * PayReq and sends it. WeChat answers through wxapi.WXPayEntryActivity.
 */
public class WeiXinPay {

	private static WeiXinPay instance;

	private IWXAPI api;

	private Context context;

	private WeiXinPay() {
	}

	public static WeiXinPay getinstance(Context ctx) {
		if (instance == null) {
			instance = new WeiXinPay();
		}
		// 微信从当前页面返回
		if (instance.context != ctx) {
			instance.context = ctx;
			instance.api = WXAPIFactory.createWXAPI(ctx, Constants.APP_ID);
			instance.api.registerApp(Constants.APP_ID);
		}
		return instance;
	}

	/**
	 * 是否安装微信并支持支付
	 */
	public boolean isWXAppInstalledAndSupported() {
		// Both must hold: WeChat is installed and its version supports the API.
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	/**
	 * 发起微信支付
	 */
	public void pay(String subject, String body, String total_fee,
			String notify_url, String out_trade_no) {
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		// 预支付交易单号：以商户订单号标识本次支付
		req.prepayId = out_trade_no;
		req.packageValue = "Sign=WXPay";
		// A random int below 10000 is hashed and uppercased, giving a nonce of 32 uppercase hex
		// characters.
		req.nonceStr = md5(String.valueOf(new Random().nextInt(10000)))
				.toUpperCase(Locale.US);
		// Seconds since the epoch, as text.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.extData = subject;
		// 按参数名排序签名
		String signString = "appid=" + req.appId + "&noncestr="
				+ req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId
				+ "&timestamp=" + req.timeStamp + "&key=" + Constants.API_KEY;
		// The key comes last, after the sorted parameters, and the hex digest is uppercased, e.g.
		// a1b2… becomes A1B2….
		req.sign = md5(signString).toUpperCase(Locale.US);

		// 支付结果页面读取这三个值
		Const.out_trade_no = out_trade_no;
		Const.price = total_fee;
		Const.orderSign = req.sign;

		// Sent only after the Const fields are set, so they are in place however soon the answer
		// arrives.
		api.sendReq(req);
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes; on failure it returns "", which leaves the nonce or
	 * sign empty.
	 */
	private String md5(String content) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(content.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				sb.append(String.format(Locale.US, "%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
