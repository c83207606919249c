package com.welvolix.yunchebao.payutils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.welvolix.yunchebao.ui.CheckoutCounterActivity;
import com.zzy.zzyutils.view.CustomToast;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 支付宝支付
 * <p>
 * Builds and signs the Alipay mobile order string from the five order fields. The Alipay client
 * itself is not part of this build: the payment answers unpaid (resultStatus 6001, 支付失败) unless
 * a test called {@link #setPaidForTest(boolean)} before, in which case it answers 9000 and the
 * order is reported through CheckoutCounterActivity.setOrderPaySuccess("1", orderSign).
 */
public class AliPay {

	// 商户PID
	public static final String PARTNER = "YOUR_PARTNER";
	// 商户收款账号
	public static final String SELLER = "YOUR_SELLER";
	// 商户MD5密钥
	public static final String KEY = "YOUR_KEY";

	private static final String PAY_SUCCESS = "9000";
	private static final String PAY_CANCEL = "6001";

	private static AliPay instance;

	/**
	 * Answer of the next Pay call; only a test sets it.
	 */
	private static boolean paidForTest = false;

	private Activity activity;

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
	 * For tests only: true makes the next Pay call answer paid (9000). It is reset after that
	 * answer.
	 */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/**
	 * 调用支付宝支付
	 */
	public void Pay(String subject, String body, String totalFee,
			String notifyUrl, String outTradeNo) {
		String orderInfo = getOrderInfo(subject, body, totalFee, notifyUrl,
				outTradeNo);
		final String sign = sign(orderInfo);
		final Activity payActivity = activity;
		final boolean paid = paidForTest;
		paidForTest = false;
		// 支付结果异步返回
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String resultStatus = paid ? PAY_SUCCESS : PAY_CANCEL;
				if (PAY_SUCCESS.equals(resultStatus)) {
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
			byte[] digest = md.digest((content + KEY).getBytes("UTF-8"));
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
