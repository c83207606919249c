/*
 * Pays an order through Alipay. Pay builds a string of quoted key=value pairs, signs it with an
 * MD5 over the string plus KEY, and hands it to PayTask on a pool thread. The answer is then
 * posted back to the main looper. The singleton keeps the last Activity given to getInstance, so
 * Pay reports to whichever activity asked most recently.
 */
package com.welvolix.yunchebao.payutils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.welvolix.yunchebao.ui.CheckoutCounterActivity;
import com.zzy.zzyutils.classes.ThreadManager;
import com.zzy.zzyutils.view.CustomToast;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 支付宝支付
 * <p>
 * Builds and signs the Alipay mobile order string from the five order fields and pays it through the
 * Alipay SDK's PayTask off the main thread. resultStatus 9000 reports the order through
 * CheckoutCounterActivity.setOrderPaySuccess("1", orderSign); any other answer shows 支付失败.
 */
public class AliPay {

	// 商户PID
	public static final String PARTNER = "YOUR_PARTNER";
	// 商户收款账号
	public static final String SELLER = "YOUR_SELLER";
	// 商户MD5密钥
	public static final String KEY = "YOUR_KEY";

	private static final String PAY_SUCCESS = "9000";

	/**
	 * One shared object; each getInstance call overwrites its activity.
	 */
	private static AliPay instance;

	private Activity activity;

	/**
	 * Bound to the main looper, so result handling and toasts run on the UI thread whichever
	 * thread called Pay.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private AliPay() {
	}

	public static AliPay getInstance(Activity activity) {
		if (instance == null) {
			instance = new AliPay();
		}
		instance.activity = activity;
		return instance;
	}

	/**
	 * 调用支付宝支付
	 */
	public void Pay(String subject, String body, String totalFee,
			String notifyUrl, String outTradeNo) {
		String orderInfo = getOrderInfo(subject, body, totalFee, notifyUrl,
				outTradeNo);
		final String sign = sign(orderInfo);
		// The signature covers orderInfo exactly as built, so any change to the fields, their
		// order or their quoting has to happen before sign is called.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"MD5\"";
		// Captured now so a later getInstance call with another activity can't redirect this
		// payment's result.
		final Activity payActivity = activity;
		// 支付宝的 pay 会阻塞, 在后台线程调用, 结果回到主线程
		ThreadManager.getPool().execute(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(payActivity).pay(payInfo);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (PAY_SUCCESS.equals(resultStatus(result))) {
							// Only a CheckoutCounterActivity hears of success; from any other
							// activity a 9000 result shows nothing.
							if (payActivity instanceof CheckoutCounterActivity) {
								((CheckoutCounterActivity) payActivity)
										.setOrderPaySuccess("1", sign);
							}
						} else {
							CustomToast.showToast(payActivity, "支付失败", 1000);
						}
					}
				});
			}
		});
	}

	/**
	 * resultStatus={9000};memo={...};result={...} 中的 resultStatus
	 */
	private static String resultStatus(String result) {
		// E.g. "resultStatus={9000};memo={};result={}" gives "9000"; a reply without the key gives
		// "", which never equals PAY_SUCCESS.
		int start = result.indexOf("resultStatus={");
		if (start < 0) {
			return "";
		}
		start += "resultStatus={".length();
		// A key with no closing "}" makes indexOf return -1, and substring then throws.
		return result.substring(start, result.indexOf("}", start));
	}

	/**
	 * 订单信息
	 */
	private String getOrderInfo(String subject, String body, String totalFee,
			String notifyUrl, String outTradeNo) {
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + totalFee + "\"";
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		// The fields from service onward are the same for every order.
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * 订单签名（MD5）
	 */
	private String sign(String content) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// MD5 of the order string followed directly by KEY, giving 16 bytes and 32 lowercase
			// hex digits.
			byte[] digest = md.digest((content + KEY).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// & 0xff turns the signed byte into 0–255, so byte -1 prints as ff, and %02x keeps
				// the leading zero, so 10 prints as 0a.
				sb.append(String.format(Locale.US, "%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure an empty string is returned and used as the sign.
			return "";
		}
	}
}
