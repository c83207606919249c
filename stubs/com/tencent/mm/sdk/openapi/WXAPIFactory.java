// Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI (WeChat pay is not rebuilt; it answers unpaid).
//
// - isWXAppInstalled() and isWXAppSupportAPI() answer true, so the app's pay path is reachable.
// - sendReq(PayReq) answers the way WeChat does: it starts the app's <package>.wxapi.WXPayEntryActivity
//   with an Intent whose extras handleIntent turns into a PayResp (getType() 5) with errCode -2
//   (cancelled, unpaid).
// - Test hook: WXAPIFactory.setPayResultForTest(int errCode) sets the errCode of the next pay answer only
//   (0 = paid); after that answer it is -2 again. Only a test calls it.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final int UNPAID = -2;

	private static final String EXTRA_COMMAND = "_wxapi_command_type";

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

	private static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";

	private static volatile int nextPayResult = UNPAID;

	private WXAPIFactory() {
	}

	/** For tests only: errCode of the next pay answer (0 = paid, -2 = cancelled). */
	public static void setPayResultForTest(int errCode) {
		nextPayResult = errCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		// The appId is ignored here, unlike the WeChat SDK.
		return new StandInApi(context);
	}

	private static class StandInApi implements IWXAPI {

		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || intent.getIntExtra(EXTRA_COMMAND, 0) != 5) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, UNPAID);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			// Always true here; the SDK checks that WeChat is installed.
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Only a PayReq is sent here; the SDK also sends other requests, such as login.
			if (!(req instanceof PayReq)) {
				return false;
			}
			PayReq pay = (PayReq) req;
			int errCode = nextPayResult;
			nextPayResult = UNPAID;
			String pkg = context.getPackageName();
			final Intent intent = new Intent();
			// WeChat never opens here: the app's own entry activity gets the answer at once,
			// whereas the SDK passes the request to WeChat.
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_COMMAND, 5);
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			intent.putExtra(EXTRA_TRANSACTION, pay.transaction);
			intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
			intent.putExtra(EXTRA_EXT_DATA, pay.extData);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			});
			return true;
		}
	}
}
