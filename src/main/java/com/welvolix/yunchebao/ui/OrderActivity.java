/*
 * Shows the order form for the shared shopping cart, loads the user's address list to pick a
 * default delivery address, and submits the chosen cart items as an order. Every server call
 * builds the same envelope of client, method and a parameters map holding uid and sign. It
 * serializes that map with Nutz Json and passes it to handleHttp with one of three handlers, each
 * reading the reply from the "net" string in the message Bundle. The cart list is the global
 * Const.listShoppingCar itself, so count and choice changes made here show through that global,
 * and onDestroy empties it. Submitting needs a non-empty addressId, set from the first loaded
 * address or from the address screen's result; a successful reply hands the payment fields to the
 * checkout screen.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.adapter.OrderAdapter;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.entity.RecevingAddress;
import com.welvolix.yunchebao.entity.ShoppingCar;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.util.TextViewTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zzy.zzyutils.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.nutz.json.Json;

@SuppressLint("HandlerLeak")
public class OrderActivity extends MyBaseActivity {
	private LinearLayout ll_address, ll_orderCustomerInfo;
	private TextView tv_orderCustomerName, tv_orderCustomerTel, tv_orderCustomerAddress,
			tv_totalShoppingCarAccount, tv_realPayment;
	private TextView tv_farePayment;
	private ListView listView_shoppingCar;
	private Button bt_orderCommit;
	/**
	 * Summed count of chosen items, reset and rebuilt on every sumAllAccount call.
	 */
	private int totalCount;// 总件数
	private float fareAccount = 0;// 金额
	private List<ShoppingCar> listShoppingCar = new ArrayList<ShoppingCar>();// 购物车集合
	private List<RecevingAddress> listRecevingAddress = new ArrayList<RecevingAddress>();
	private List<RecevingAddress> listRecevingAddressTemp = new ArrayList<RecevingAddress>();
	
	private OrderAdapter adapter;// 购物车适配器
	private RecevingAddress address;// 收获地址
	/**
	 * Empty means no address picked yet; the commit button refuses to submit while it stays empty.
	 */
	private String addressId = "";// 地址id
	/**
	 * Rebuilt by getCartIds before each submit.
	 */
	private String cartIds = "";// 购物车产品id
	private int page = 1;
	private ImageView common_head_right_txt_back;
	private TextView common_head_right_txt_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initViews();
		setListeners();
	}

	private void initViews() {
		// Takes the global list itself rather than a copy, so this activity, its adapter and any
		// other holder of Const.listShoppingCar share one list.
		listShoppingCar = Const.listShoppingCar;// 共用全局购物车集合
		tv_orderCustomerName = (TextView) findViewById(R.id.tv_orderCustomerName);
		tv_orderCustomerTel = (TextView) findViewById(R.id.tv_orderCustomerTel);
		tv_orderCustomerAddress = (TextView) findViewById(R.id.tv_orderCustomerAddress);
		ll_orderCustomerInfo = (LinearLayout) findViewById(R.id.ll_orderCustomerInfo);
		listView_shoppingCar = (ListView) findViewById(R.id.listView_order);
		listView_shoppingCar
				.setSelector(getResources().getDrawable(
						android.R.color.transparent));
		tv_totalShoppingCarAccount = (TextView) findViewById(R.id.tv_goodsPayment);
		tv_realPayment = (TextView) findViewById(R.id.tv_realPayment);
		tv_farePayment = (TextView) findViewById(R.id.tv_farePayment);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		// Starts the address request; its reply fills the customer block and the default
		// addressId.
		connectToServer();

		// Must be set before setTotalSumTextView, which parses this text as a float for the fare
		// and would throw NumberFormatException on non-numeric text.
		tv_farePayment.setText("0");
		bt_orderCommit = (Button) findViewById(R.id.bt_orderCommit);
		adapter = new OrderAdapter(this, listShoppingCar);
		listView_shoppingCar.setAdapter(adapter);
		setTotalSumTextView();

		common_head_right_txt_back = (ImageView) findViewById(R.id.common_head_right_txt_back);
		common_head_right_txt_title = (TextView) findViewById(R.id.common_head_right_txt_title);
		common_head_right_txt_title.setText("填写订单");
	}

	private void setListeners() {
		bt_orderCommit.setOnClickListener(onClickListener);
		ll_orderCustomerInfo.setOnClickListener(onClickListener);
		common_head_right_txt_back.setOnClickListener(onClickListener);
	}

	/**
	 *  修改数量接口
	 */
	public void setChooseList(int position, int count) {
		// Updates the count locally at once, then reports it to the server; totals are redrawn
		// only when countHandler gets the reply.
		ShoppingCar shoppingCar = listShoppingCar.get(position);
		shoppingCar.setCount(count);
		listShoppingCar.set(position, shoppingCar);
		setGoodsCartCount(position, count);
	}

	private void setGoodsCartCount(int position, int count) {
		// Sends accessories/setGoodsCartCount with the cart row's id and the new count as a
		// string, e.g. count 3 becomes "3".
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("uid",
				StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("sign",
				StringUtils.getString(App.getUserPar().get("sign")));
		mapLettle.put("cartId", listShoppingCar.get(position).getId());
		mapLettle.put("count", count + "");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "accessories/setGoodsCartCount");
		map.put("parameters", mapLettle);
		handleHttp(StringUtils.getString(Json.toJson(map)), countHandler, "",
				"正在请求数据", false);
	}

	/**
	 * Handles the count-update reply; the dialog is dismissed in finally so it closes even if
	 * parsing throws.
	 */
	Handler countHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					// 返回的数据
					String netString = StringUtils.getString(((Bundle) msg.obj)
							.getString("net")).trim();
					// 解析
					parseCountJSON(netString);
				} finally {
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		}
	};

	private void parseCountJSON(String netString) {
		// The reply body is not read; totals are recomputed from the local list.
		setTotalSumTextView();
	}

	/**
	 * 选择单个产品接口
	 */
	public void setChooseList(int position, int count, boolean flag) {
		// Unlike the two-argument overload, this changes count and choice flag only locally, with
		// no server call, and refreshes the totals at once.
		ShoppingCar shoppingCar = listShoppingCar.get(position);
		shoppingCar.setCount(count);
		shoppingCar.setChooseFlag(flag);
		listShoppingCar.set(position, shoppingCar);
		setTotalSumTextView();
	}

	/**
	 * 提交购物车产品id: only the chosen items, the ones the totals count.
	 */
	private String getCartIds() {
		// Reset before joining so repeated submits do not append to an old value. Example: rows
		// with ids 5, 7, 9 where only 5 and 9 are chosen yield "5,9"; no chosen rows yield an
		// empty string.
		cartIds = "";
		for (int i = 0; i < listShoppingCar.size(); i++) {
			if (listShoppingCar.get(i).isChooseFlag()) {
				cartIds += ("".equals(cartIds) ? "" : ",") + listShoppingCar.get(i).getId();
			}
		}
		return cartIds;
	}

	private void connectToServer() {
		listRecevingAddressTemp.clear();
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("uid",
				StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("sign",
				StringUtils.getString(App.getUserPar().get("sign")));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "accessories/getAddressList");
		map.put("parameters", mapLettle);
		// The loading text is shown only while page is 1.
		handleHttp(StringUtils.getString(Json.toJson(map)), addressHandler, "",
				page == 1 ? "正在请求数据" : "", false);
	}

	@SuppressLint("HandlerLeak")
	public Handler addressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					// 返回的数据
					String netString = StringUtils.getString(((Bundle) msg.obj)
							.getString("net")).trim();
					// 解析
					parseAddressJSON(netString);
				} finally {
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		}
	};

	private void parseAddressJSON(String result) {
		if (result == null) {
			ll_address.setVisibility(View.GONE);
			tv_orderCustomerAddress.setText("点击选择收货地址");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A result of 0 means success; any other value shows the server's message as a
				// toast.
				if (jsonObject.optInt("result") == 0) {
					System.out.println("地址============" + result);
					Gson gson = new Gson();
					Type type = new TypeToken<List<RecevingAddress>>() {
					}.getType();
					// Gson reads the list from data.list, fetched as a JSON string through
					// optString; the parsed entries are then appended to listRecevingAddress.
					listRecevingAddressTemp = gson.fromJson(jsonObject
							.optJSONObject("data").optString("list"), type);
					listRecevingAddress.addAll(listRecevingAddressTemp);
					if (listRecevingAddress != null
							&& listRecevingAddress.size() > 0) {
						// The first address becomes the default one shown and submitted.
						ll_address.setVisibility(View.VISIBLE);
						tv_orderCustomerName.setText(listRecevingAddress.get(0)
								.getName());
						tv_orderCustomerTel.setText(listRecevingAddress.get(0)
								.getTelphone());
						tv_orderCustomerAddress.setText(listRecevingAddress.get(0)
								.getAddress());
						addressId = listRecevingAddress.get(0).getId();
					}else {
						// With no addresses the block is hidden and the prompt asks the user to
						// pick one, leaving addressId empty.
						ll_address.setVisibility(View.GONE);
						tv_orderCustomerAddress.setText("点击选择收货地址");
					}
					
				} else {
					Toast(jsonObject.opt("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_head_right_txt_back:
				finish();
				break;
			case R.id.ll_orderCustomerInfo:
				Intent intent = new Intent(OrderActivity.this,
						RecevingAddressActivity.class);
				// Request code 1000 is matched in onActivityResult to read the picked address.
				startActivityForResult(intent, 1000);
				break;
			case R.id.bt_orderCommit://提交订单
				// Blocks submission until an address id exists.
				if ("".equals(addressId)) {
					Toast("请选择收货地址");
				} else {
					orderCommit();
				}
				break;

			default:
				break;
			}
		}
	};

	

	protected void orderCommit() {
		// Sends accessories/setOrder with the chosen cart ids, joined by getCartIds, and the
		// current addressId; mHandler receives the reply.
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("sign",StringUtils.getString(App.getUserPar().get("sign")));
		mapLettle.put("uid",StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("cartIds", getCartIds());
		mapLettle.put("addressId", addressId);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method","accessories/setOrder");
		map.put("parameters", mapLettle);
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
	protected void parseJSON(String netString) {
		if (netString == null) {
			Toast("提交失败");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(netString);
				// Success requires the result value to equal the string "0"; the data object's
				// payment fields are then copied as string extras for CheckoutCounterActivity.
				if (jsonObject.opt("result").equals("0")) {
					Toast("添加成功");
					Intent intent = new Intent(this, CheckoutCounterActivity.class);
					JSONObject object = jsonObject.optJSONObject("data");
					intent.putExtra("notify_url", object.optString("notify_url"));
					intent.putExtra("out_trade_no", object.optString("out_trade_no"));
					intent.putExtra("subject", object.optString("subject"));
					intent.putExtra("total_fee", object.optString("total_fee"));
					intent.putExtra("body", object.optString("body"));
					intent.putExtra("orderId", object.optString("orderId"));
					startActivity(intent);
					// Finishing removes the order form, so leaving checkout does not return to it.
					finish();
				} else {
					Toast("添加失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置购物车总价和运费
	 */
	private void setTotalSumTextView() {
		// Goods total and real payment each call sumAllAccount; real payment adds the fare parsed
		// from tv_farePayment. Example: chosen rows priced 12.5 x 2 and 3.0 x 1 with fare 0 give
		// 28.0 for both lines before TextViewTools formatting.
		tv_totalShoppingCarAccount.setText("￥"
				+ TextViewTools.toTwoEndFromFloat(sumAllAccount()));
		tv_realPayment.setText("￥"
				+ TextViewTools.toTwoEndFromFloat((sumAllAccount() + Float
						.parseFloat(tv_farePayment.getText().toString()))));
		setALLAccountVisible();
	}

	/**
	 * 计算总价
	 * 
	 * @return 金额
	 */
	private float sumAllAccount() {
		// Only rows with the choose flag count toward the sum; totalCount is reset here and
		// rebuilt in the same pass, so with the example above it ends at 3.
		float sumAll = 0;
		totalCount = 0;
		for (int i = 0; i < listShoppingCar.size(); i++) {
			ShoppingCar mSC = listShoppingCar.get(i);
			if (mSC.isChooseFlag()) {
				sumAll += mSC.getPriceSale() * mSC.getCount();
				totalCount += mSC.getCount();
			}
		}
		return sumAll;
	}

	/**
	 * 设置全选金额
	 */
	private void setALLAccountVisible() {
		tv_totalShoppingCarAccount.setVisibility(View.VISIBLE);
		// Passing the list back to the adapter lets the rows show the updated counts and flags.
		adapter.setData(listShoppingCar);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data leaves the current address unchanged.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 1000:
				if(data != null){
					ll_address.setVisibility(View.VISIBLE);
					tv_orderCustomerName.setText(data.getStringExtra("name"));
					tv_orderCustomerTel.setText(data.getStringExtra("tel"));
					tv_orderCustomerAddress.setText(data.getStringExtra("address"));
					// Replaces the default address id so the next submit uses the picked one.
					addressId = data.getStringExtra("id");
				}
				
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared global cart itself, since listShoppingCar refers to the same list.
		Const.listShoppingCar.clear();
	}

}
