// Stand-in for the Alipay client SDK's PayTask (Alipay payment is not rebuilt): pay() answers the way the
// SDK does, with a "resultStatus={..};memo={..};result={..}" string, and answers unpaid (6001, cancelled).
// Only a test's own call to setPayResultForTest("9000") makes the next pay() answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String nextStatus;

	/**
	 * The activity is ignored and no payment screen appears, unlike Alipay's pay.
	 */
	public PayTask(Activity activity) {
	}

	/** For tests only: the status the next pay() answers ("9000" = paid); later calls answer unpaid again. */
	public static synchronized void setPayResultForTest(String status) {
		nextStatus = status;
	}

	/** Blocks like the SDK's pay(); call it off the main thread. */
	public String pay(String orderInfo) {
		String status;
		synchronized (PayTask.class) {
			status = nextStatus != null ? nextStatus : "6001";
			nextStatus = null;
		}
		String memo = "9000".equals(status) ? "" : "操作已经取消。";
		String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
