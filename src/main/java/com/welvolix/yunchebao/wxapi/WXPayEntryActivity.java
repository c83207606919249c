/*
 * Handles the WeChat payment result delivered to this activity by intent and, on success, reports
 * the order as paid to the server before opening an order screen. Each intent goes through
 * handleIntent to onResp, then setOrderPaySuccess, handleHttp, successHandler and finally
 * parseSuccessJSON. Order values come from static fields on Const, which must hold the current
 * order before the result arrives. Every path ends by finishing this activity.
 */
package com.welvolix.yunchebao.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.ui.MyOrderActivity;
import com.welvolix.yunchebao.ui.OrderDetailActivity;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.nutz.json.Json;

public class WXPayEntryActivity extends MyBaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixinpay_result_activity);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so a later getIntent() returns this result and not the one
		// that created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// 5: WeChat pay response
		if(resp.getType() == 5){
			// Only errCode 0 reports success to the server; any other code shows a failure toast
			// and opens the order list.
			if(resp.errCode == 0){
				setOrderPaySuccess(Const.out_trade_no, Const.price, "2",Const.orderSign);
			}else{
				Toast("支付失败");
				Intent intent = new Intent(this, MyOrderActivity.class);
					startActivity(intent);
					finish();
			}
		}
	}

	/**
	 * 
	 * @param orderSn
	 *            订单编号
	 * @param price
	 *            金额
	 * @param payType
	 *            2微信支付
	 * @param orderSign 支付标记
	 */
	public void setOrderPaySuccess(String orderSn, String price,
			String payType,String orderSign) {
		// Order fields sit under "parameters" in the outer request map, next to the client flag
		// and the method path.
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
		mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("orderSn", orderSn);
		mapLettle.put("price", price);
		mapLettle.put("payNo", "");
		mapLettle.put("payType", payType);
		mapLettle.put("orderSign", orderSign);

		HashMap<String, Object> map = new HashMap<String, Object>();
		// Concatenation turns the boolean into the text "true" or "false".
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "accessories/setOrderPaySuccess");
		map.put("parameters", mapLettle);
		// The map is sent as JSON, and the reply reaches successHandler as a Message.
		handleHttp(StringUtils.getString(Json.toJson(map)), successHandler, "",
				"正在请求数据", false);
	}

	Handler successHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On error only the dialog is closed, so the activity stays open on the result layout.
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				Bundle b = null;
				// The finally block closes the progress dialog even if the cast or reading "net"
				// throws.
				try {
					b = (Bundle) msg.obj;
					String netString = StringUtils.getString(b
							.getString("net")).trim();
					parseSuccessJSON(netString);// 解析数据
				} finally {
					dismissDialog();// 关闭旋转圈
				}
				break;
			default:
				break;
			}
		};
	};

	protected void parseSuccessJSON(String netString) {
		Log.i("result", "pay====" + netString);
		if (netString == null) {
			Toast("数据请求失败");
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(netString);
				// optString gives "" for a missing key, so only an exact "103" opens the order
				// detail for Const.orderId; any other result opens the order list.
				if(jsonObject.optString("result").equals("103")){
					Intent intent = new Intent(WXPayEntryActivity.this, OrderDetailActivity.class);
					intent.putExtra("id", Const.orderId);
					startActivity(intent);
					Toast(jsonObject.optString("message"));
				}else{
					Intent intent = new Intent(WXPayEntryActivity.this, MyOrderActivity.class);
						startActivity(intent);
						Toast(jsonObject.optString("message"));
				}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast("数据请求失败");
			finish();
		}
	}
}
