/*
 * Loads one order by the "id" intent extra through accessories/getOrderItem and shows its goods,
 * delivery address, status, total, time and shipping details. The request uses the same
 * client/method/parameters envelope with uid and sign. mHandler reads the "net" reply and passes
 * it to parseJSON, which fills goodsList, address, pay and express. It then calls
 * setOrderDetailData to push them into the views, and the adapter gets the goods through setData
 * once parsing ends.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.adapter.OrderDetailAdapter;
import com.welvolix.yunchebao.entity.Express;
import com.welvolix.yunchebao.entity.Icon;
import com.welvolix.yunchebao.entity.Order_child_goods;
import com.welvolix.yunchebao.entity.Pay;
import com.welvolix.yunchebao.entity.RecevingAddress;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nutz.json.Json;

public class OrderDetailActivity extends MyBaseActivity {
	private ListView listView;
	private LinearLayout ll_express;
	private TextView tv_express_name, tv_express_num,
			tv_order_status, tv_trans_payment, tv_orderTime,
			tv_order_allAccount, tv_customerName, tv_customerTel,
			tv_customerAddress, tv_orderNum;

	private OrderDetailAdapter adapter;

	private List<Order_child_goods> goodsList;
	private RecevingAddress address;
	private Pay pay;
	private Express express;
	private ImageView common_head_right_txt_back;
	private TextView common_head_right_txt_title;

	/**
	 * Top-level order fields copied from the reply's data object by parseJSON; status selects the
	 * label and whether the express block shows.
	 */
	private String orderSn = "", price = "", status = "",updateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		setViews();
		setListeners();
		goodsList = new ArrayList<Order_child_goods>();
		address = new RecevingAddress();
		pay = new Pay();
		express = new Express();
	}

	private void setViews() {
		tv_customerName = (TextView) findViewById(R.id.tv_customerName);
		tv_customerTel = (TextView) findViewById(R.id.tv_customerTel);
		tv_customerAddress = (TextView) findViewById(R.id.tv_customerAddress);
		tv_trans_payment = (TextView) findViewById(R.id.tv_trans_payment);
		tv_orderTime = (TextView) findViewById(R.id.tv_orderTime);
		tv_order_allAccount = (TextView) findViewById(R.id.tv_order_allAccount);

		common_head_right_txt_back = (ImageView) findViewById(R.id.common_head_right_txt_back);
		common_head_right_txt_title = (TextView) findViewById(R.id.common_head_right_txt_title);

		listView = (ListView) findViewById(R.id.order_detail_list);
		ll_express = (LinearLayout) findViewById(R.id.ll_express);
		tv_express_name = (TextView) findViewById(R.id.tv_express_name);
		tv_express_num = (TextView) findViewById(R.id.tv_express_num);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_orderNum = (TextView) findViewById(R.id.tv_orderNum);

		adapter = new OrderDetailAdapter(this, goodsList);
		listView.setAdapter(adapter);
		listView.setSelector(getResources().getDrawable(
				android.R.color.transparent));
		common_head_right_txt_title.setText("订单详情");

		// Starts the detail request as part of view setup, using the order id passed in the
		// launching intent.
		getOrderDetail(getIntent().getStringExtra("id"));
	}

	private void setListeners() {
		common_head_right_txt_back.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_head_right_txt_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	private void getOrderDetail(String id) {
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("sign",StringUtils.getString(App.getUserPar().get("sign")));
		mapLettle.put("uid",StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("orderId", id);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client",App.isTabletDevice() + "");
		map.put("method", "accessories/getOrderItem");
		map.put("parameters", mapLettle);
		// The reply arrives at mHandler.
		handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "","正在请求数据", false);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					// 返回的数据
					String netString = StringUtils.getString(((Bundle) msg.obj)
							.getString("net")).trim();
					// 解析
					parseJSON(netString);
				} finally {
					dismissDialog();
				}
				break;
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
				default:break;
			}
		}
	};
	
	/**
	 * Expects data to hold goods and an address. A goods item may lack its cover, and an order its
	 * pay or express object (not yet paid or shipped). A reply without data, goods or address, such
	 * as an error reply, shows "暂无数据".
	 */
	protected void parseJSON(String netString) {
		if (netString == null) {
			Toast("暂无数据");
		}else{
			Log.i("result", "==OrderDetail="+netString);
			try {
				JSONObject jsonObject = new JSONObject(netString);
				// All later reads come from this data object; when it is absent, the next
				// optString throws the NullPointerException caught below.
				jsonObject = jsonObject.optJSONObject("data");
				orderSn = jsonObject.optString("orderSn");
				price = jsonObject.optString("price");
				status = jsonObject.optString("status");
				updateTime = jsonObject.optString("updateTime");
				JSONArray jsonArray = jsonObject.optJSONArray("goods");
				// Each goods element becomes an Order_child_goods; price and count stay strings as
				// sent.
				for (int i = 0; i < jsonArray.length(); i++) {
					Order_child_goods goods = new Order_child_goods();
					JSONObject object = jsonArray.optJSONObject(i);
					goods.setGoodsId(object.optString("goodsId"));
					goods.setName(object.optString("name"));
					goods.setPrice(object.optString("price"));
					goods.setCount(object.optString("count"));
					goods.setExpress(object.optString("express"));
					JSONObject jsonCover = object.optJSONObject("cover");
					// Each goods item gets a non-null Icon, left empty when there is no cover.
					Icon icon = new Icon();
					if (jsonCover != null) {
						icon.setUrl(jsonCover.optString("url"));
						icon.setWidth(jsonCover.optInt("width"));
						icon.setHeight(jsonCover.optInt("height"));
					}
					goods.setCover(icon);
					goodsList.add(goods);
				}
				JSONObject jsonAddress = jsonObject.optJSONObject("address");
				address.setName(jsonAddress.optString("name"));
				address.setTelphone(jsonAddress.optString("telphone"));
				address.setZipCode(jsonAddress.optString("zipCode"));
				address.setAddress(jsonAddress.optString("address"));
				JSONObject jsonPay = jsonObject.optJSONObject("pay");
				if (jsonPay != null) {
					pay.setName(jsonPay.optString("name"));
					pay.setType(jsonPay.optString("type"));
					pay.setPayTime(jsonPay.optString("payTime"));
					pay.setNumber(jsonPay.optString("number"));
				}
				JSONObject jsonExpress = jsonObject.optJSONObject("express");
				if (jsonExpress != null) {
					express.setName(jsonExpress.optString("name"));
					express.setPrice(jsonExpress.optString("price"));
					express.setNumber(jsonExpress.optString("number"));
				}
				// Views are updated only after every part has parsed; an exception earlier skips
				// the update.
				setOrderDetailData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				Toast("暂无数据");
			}
		}
	}

	private void setOrderDetailData() {
		// Hands the parsed goods to the list.
		adapter.setData(goodsList);
		tv_customerAddress.setText(address.getAddress());
		tv_customerName.setText(address.getName());
		tv_customerTel.setText(address.getTelphone());
		// Statuses 3 (待收货) and 4 (交易完成) show the express name and number; 1 (未付款) and 2 (待发货) hide
		// that block; any other value leaves the label and block as they were.
		if(status.equals("3")){
			ll_express.setVisibility(View.VISIBLE);
			tv_express_name.setText(express.getName());
			tv_express_num.setText(express.getNumber());
			tv_order_status.setText("待收货");
		}else if("1".equals(status)){
			ll_express.setVisibility(View.GONE);
			tv_order_status.setText("未付款");
		}else if("2".equals(status)){
			ll_express.setVisibility(View.GONE);
			tv_order_status.setText("待发货");
		}else if("4".equals(status)){
			ll_express.setVisibility(View.VISIBLE);
			tv_express_name.setText(express.getName());
			tv_express_num.setText(express.getNumber());
			tv_order_status.setText("交易完成");
		}
		// The fee, order number, total and time are written for every status.
		tv_trans_payment.setText("￥" + express.getPrice());
		tv_orderNum.setText(orderSn);
		tv_order_allAccount.setText("￥" + price);
		tv_orderTime.setText(updateTime);
	}
}
