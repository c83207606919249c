/*
 * Acts as the payment counter for one order. The order's payment fields arrive as Intent extras,
 * the amount is shown in yuan, and tapping a row hands the same five values to the Alipay or
 * WeChat Pay helper. orderId is also copied into the static Const.orderId, so it outlives this
 * screen. setOrderPaySuccess reports a finished payment to the server, and successHandler routes
 * the reply to parseSuccessJSON, which opens the order detail or the order list and closes this
 * screen.
 */
package com.welvolix.yunchebao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.payutils.alipay.AliPay;
import com.welvolix.yunchebao.payutils.weixinpay.WeiXinPay;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.nutz.json.Json;

public class CheckoutCounterActivity extends MyBaseActivity {
	private LinearLayout ll_zhifubao;
	private LinearLayout ll_weixin;
	private String notify_url;
	private String out_trade_no;
	private String subject;
	private String total_fee;
	private String body;
	private ImageView common_head_right_txt_back;
	private TextView common_head_right_txt_title;
	private TextView tv_checkout_account;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_counter);
		initViews();
		setListeners();
	}
	private void initViews() {
		ll_zhifubao=(LinearLayout) findViewById(R.id.ll_zhifubao);
		ll_weixin=(LinearLayout) findViewById(R.id.ll_weixin);
		common_head_right_txt_back=(ImageView) findViewById(R.id.common_head_right_txt_back);
		common_head_right_txt_title=(TextView) findViewById(R.id.common_head_right_txt_title);
		common_head_right_txt_title.setText("收银台");
		tv_checkout_account=(TextView) findViewById(R.id.tv_checkout_account);
		// All six extras are read as Strings. A missing one stays null and is passed on as null to
		// the pay helpers and to the request.
		notify_url = getIntent().getStringExtra("notify_url");
		out_trade_no = getIntent().getStringExtra("out_trade_no");
		subject = getIntent().getStringExtra("subject");
		total_fee = getIntent().getStringExtra("total_fee");
		body = getIntent().getStringExtra("body");
		orderId=getIntent().getStringExtra("orderId");
		Const.orderId=orderId;
		tv_checkout_account.setText(total_fee+"元");
	}
	private void setListeners() {
		ll_zhifubao.setOnClickListener(onClickListener);
		ll_weixin.setOnClickListener(onClickListener);
		common_head_right_txt_back.setOnClickListener(onClickListener);
	}
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Alipay is launched directly, with subject, body, total_fee, notify_url and
			// out_trade_no in that order.
			case R.id.ll_zhifubao:
				AliPay.getInstance(
						CheckoutCounterActivity.this).Pay(
						subject, body, total_fee, notify_url,
						out_trade_no);

				break;
			case R.id.common_head_right_txt_back:
				finish();

				break;
			case R.id.ll_weixin:
				// WeChat Pay starts only when the helper reports the app as installed and
				// supported; otherwise the tap does nothing here.
				if (WeiXinPay.getinstance(
						CheckoutCounterActivity.this)
						.isWXAppInstalledAndSupported()) {

					WeiXinPay.getinstance(
							CheckoutCounterActivity.this).pay(
							subject, body, total_fee, notify_url,
							out_trade_no);
				}
				break;

			default:
				break;
			}

		}
	};

	
	/**
	 * Builds the accessories/setOrderPaySuccess request: orderSn is out_trade_no, price is
	 * total_fee and payNo is always empty. payType and orderSign come from the caller. The request
	 * goes through handleHttp to successHandler.
	 */
	public void setOrderPaySuccess(String payType,String orderSign) {
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
		mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("orderSn", out_trade_no);
		mapLettle.put("price", total_fee);
		mapLettle.put("payNo", "");
		mapLettle.put("payType", payType);
		mapLettle.put("orderSign", orderSign);
		
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "accessories/setOrderPaySuccess");
		
		map.put("parameters", mapLettle);
		handleHttp(StringUtils.getString(Json.toJson(map)),
				successHandler, "", "正在请求数据", false);
	}

	/**
	 * dismissDialog sits in finally, so the progress dialog closes even if parsing throws. An
	 * error result only closes the dialog.
	 */
	Handler successHandler = new Handler() {

		public void handleMessage(Message msg) {

			String netString;
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					netString = StringUtils
							.getString(
									((Bundle) msg.obj).getString("net"))
							.trim();
					parseSuccessJSON(netString);
				} finally {
					dismissDialog();
				}
				break;
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * "result" is compared as a string. "103" opens OrderDetailActivity with the saved orderId.
	 * Any other value, including a missing key (optString gives ""), opens MyOrderActivity. Both
	 * paths toast the server message and finish. A body that fails to parse is only logged, and
	 * the screen stays open.
	 */
	protected void parseSuccessJSON(String netString) {
		Log.i("result", "pay====" + netString);
		if (netString == null) {
			Toast("数据请求失败");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(netString);
				if (jsonObject.optString("result").equals("103")) {
					Intent intent = new Intent(this,
							OrderDetailActivity.class);
					intent.putExtra("id", orderId);
					startActivity(intent);
					Toast(jsonObject.optString("message"));
				} else {
					Intent intent = new Intent(this,
							MyOrderActivity.class);
					startActivity(intent);
					Toast(jsonObject.optString("message"));
				}
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
