/*
 * Keeps the on-screen cart in step with the server. connectToServer posts a request whose reply
 * reaches mHandler, and parseJSON then replaces listShoppingCar. The adapter, the select-all box
 * and the totals are all refreshed from that list. The adapter reports row changes back through
 * the two public setChooseList methods. setTotalSumTextView recomputes totalCount, and the 结算
 * button checks that count before checkout.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.adapter.ShoppingCarAdapter;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.entity.ShoppingCar;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.util.TextViewTools;
import com.welvolix.yunchebao.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zzy.zzyutils.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nutz.json.Json;

/**
 * 购物车
 * <p>
 * Lists the user's cart (accessories/getGoodsCart) on every resume. The adapter calls both
 * setChooseList methods on every bind, so they only change this screen's state; a changed count
 * is also sent to accessories/setGoodsCartCount. 结算 copies the chosen lines into
 * Const.listShoppingCar and opens OrderActivity.
 */
@SuppressLint("HandlerLeak")
public class ShoppingCarActivity extends MyBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView pull_to_refresh_shoppingCar;
	private ListView listView_shoppingCar;
	private CheckBox cb_chooseAllShoppingCar;// 全选
	private TextView tv_totalShoppingCarAccount1;// 合计
	private Button bt_shoppingCarBalance;// 结算
	private ImageView common_head_right_txt_back;
	private TextView common_head_right_txt_title;

	/**
	 * The same list object is handed to the adapter in initViews and is cleared and refilled in
	 * place, never replaced.
	 */
	private List<ShoppingCar> listShoppingCar = new ArrayList<ShoppingCar>();// 购物车集合
	private ShoppingCarAdapter adapter;
	/**
	 * Valid only after setTotalSumTextView has run; the balance click relies on it being current.
	 */
	private int totalCount;// 选中的总件数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shopping_car);
		super.onCreate(savedInstanceState);
		initViews();
		setListeners();
	}

	private void initViews() {
		common_head_right_txt_back = (ImageView) findViewById(R.id.common_head_right_txt_back);
		common_head_right_txt_title = (TextView) findViewById(R.id.common_head_right_txt_title);
		common_head_right_txt_title.setText("购物车");
		pull_to_refresh_shoppingCar = (PullToRefreshView) findViewById(R.id.pull_to_refresh_shoppingCar);
		listView_shoppingCar = (ListView) findViewById(R.id.listView_shoppingCar);
		cb_chooseAllShoppingCar = (CheckBox) findViewById(R.id.cb_chooseAllShoppingCar);
		tv_totalShoppingCarAccount1 = (TextView) findViewById(R.id.tv_totalShoppingCarAccount1);
		bt_shoppingCarBalance = (Button) findViewById(R.id.bt_shoppingCarBalance);
		adapter = new ShoppingCarAdapter(this, listShoppingCar);
		listView_shoppingCar.setAdapter(adapter);
		// Shows the 合计 and 结算(0) texts before the first reply arrives.
		setTotalSumTextView();
	}

	private void setListeners() {
		common_head_right_txt_back.setOnClickListener(onClickListener);
		cb_chooseAllShoppingCar.setOnClickListener(onClickListener);
		bt_shoppingCarBalance.setOnClickListener(onClickListener);
		pull_to_refresh_shoppingCar.setOnHeaderRefreshListener(this);
	}

	@Override
	protected void onResume() {
		// onResume also follows onCreate, so this is the first load too.
		super.onResume();
		// 每次回到购物车都重新读取（下单后已结算的商品会从购物车移除）
		connectToServer();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		connectToServer();
	}

	/**
	 * 获取购物车列表
	 */
	private void connectToServer() {
		// The parameters are uid and sign from App.getUserPar, both sent as strings.
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("uid",
				StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("sign",
				StringUtils.getString(App.getUserPar().get("sign")));
		// The body is the JSON {client, method, parameters}; the non-empty progress text makes
		// handleHttp show a dialog.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "accessories/getGoodsCart");
		map.put("parameters", mapLettle);
		handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "",
				"正在请求数据", false);
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				// The finally block stops the pull-to-refresh header and closes the dialog even if
				// parsing throws, e.g. a Gson syntax error on a malformed row.
				try {
					String netString = StringUtils.getString(((Bundle) msg.obj)
							.getString("net")).trim();
					parseJSON(netString);
				} finally {
					pull_to_refresh_shoppingCar.onHeaderRefreshComplete();
					dismissDialog();
				}
				break;
			// An error message carries no Bundle, so only the UI is reset and the list stays as it
			// was.
			case MyRequestCallBack.REQUEST_ERROR_10086:
				pull_to_refresh_shoppingCar.onHeaderRefreshComplete();
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * data.list (or data itself when it is a list) holds the cart rows.
	 */
	private void parseJSON(String netString) {
		try {
			JSONObject jsonObject = new JSONObject(netString);
			// The server signals success with result "0"; any other value shows the reply's
			// message instead.
			if (checkState(jsonObject.optString("result"))) {
				Object data = jsonObject.opt("data");
				// When data is missing or shaped differently, "[]" is parsed and the cart is shown
				// empty.
				String list = "[]";
				if (data instanceof JSONArray) {
					list = data.toString();
				} else if (data instanceof JSONObject
						&& ((JSONObject) data).optJSONArray("list") != null) {
					list = ((JSONObject) data).optJSONArray("list").toString();
				}
				Type type = new TypeToken<List<ShoppingCar>>() {
				}.getType();
				List<ShoppingCar> listTemp = new Gson().fromJson(list, type);
				// The list is cleared and refilled in place so the adapter's reference stays
				// valid.
				listShoppingCar.clear();
				if (listTemp != null) {
					listShoppingCar.addAll(listTemp);
				}
				if (listShoppingCar.size() == 0) {
					Toast("购物车还是空的");
				}
				// Computed after the new list is in place, so an empty cart leaves select-all
				// unchecked.
				cb_chooseAllShoppingCar.setChecked(isAllChosen());
				adapter.setData(listShoppingCar);
				setTotalSumTextView();
			} else {
				Toast(jsonObject.opt("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改数量接口：每次绑定行都会调用（数量不变），点击加减时数量改变才提交服务器
	 */
	public void setChooseList(int position, int count) {
		ShoppingCar shoppingCar = listShoppingCar.get(position);
		// When a row is bound it passes the count it already has, so nothing is sent. Only a
		// changed count, e.g. 2 to 3, is stored and posted with count 3. The redraw that follows
		// calls back with 3, which now matches, so the loop stops there.
		if (shoppingCar.getCount() != count) {
			shoppingCar.setCount(count);
			setGoodsCartCount(position, count);
			adapter.notifyDataSetChanged();
		}
		setTotalSumTextView();
	}

	/**
	 * 选择单个产品接口
	 */
	public void setChooseList(int position, int count, boolean flag) {
		ShoppingCar shoppingCar = listShoppingCar.get(position);
		// This overload stores the count only on the device; it makes no server call.
		shoppingCar.setCount(count);
		shoppingCar.setChooseFlag(flag);
		cb_chooseAllShoppingCar.setChecked(isAllChosen());
		setTotalSumTextView();
	}

	private void setGoodsCartCount(int position, int count) {
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("uid",
				StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("sign",
				StringUtils.getString(App.getUserPar().get("sign")));
		// cartId identifies the row on the server, so the position must still point at the same
		// item when this runs.
		mapLettle.put("cartId", listShoppingCar.get(position).getId());
		mapLettle.put("count", count + "");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "accessories/setGoodsCartCount");
		map.put("parameters", mapLettle);
		// An empty content string means no dialog is shown for this background update.
		handleHttp(StringUtils.getString(Json.toJson(map)), countHandler, "",
				"", false);
	}

	Handler countHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 数量已在本地更新，返回结果不需处理
			dismissDialog();
		}
	};

	/**
	 * Returns false for an empty list, so the select-all box is never checked when there is
	 * nothing to choose.
	 */
	private boolean isAllChosen() {
		for (int i = 0; i < listShoppingCar.size(); i++) {
			if (!listShoppingCar.get(i).isChooseFlag()) {
				return false;
			}
		}
		return listShoppingCar.size() > 0;
	}

	/**
	 * 合计金额和结算件数
	 */
	private void setTotalSumTextView() {
		// Only chosen rows count, e.g. 12.5 × 2 plus 30 × 1 gives sumAll 55 and totalCount 3,
		// shown as 结算(3).
		float sumAll = 0;
		totalCount = 0;
		for (int i = 0; i < listShoppingCar.size(); i++) {
			ShoppingCar mSC = listShoppingCar.get(i);
			if (mSC.isChooseFlag()) {
				sumAll += mSC.getPriceSale() * mSC.getCount();
				totalCount += mSC.getCount();
			}
		}
		tv_totalShoppingCarAccount1.setText("合计：￥"
				+ TextViewTools.toTwoEndFromFloat(sumAll));
		bt_shoppingCarBalance.setText("结算(" + totalCount + ")");
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_head_right_txt_back:
				finish();
				break;
			case R.id.cb_chooseAllShoppingCar:// 全选
				// The checkbox has already toggled when the click arrives, so isChecked is the new
				// state, and it is applied to every row.
				boolean isOn = cb_chooseAllShoppingCar.isChecked();
				for (int i = 0; i < listShoppingCar.size(); i++) {
					listShoppingCar.get(i).setChooseFlag(isOn);
				}
				// The adapter is told as well, since its rows show the choice.
				adapter.setChooseAllFlag(isOn);
				setTotalSumTextView();
				break;
			case R.id.bt_shoppingCarBalance:// 结算
				if (totalCount == 0) {
					Toast("请选择要结算的商品");
				} else {
					// Cleared first so rows from an earlier checkout do not carry over; the same
					// ShoppingCar objects are then added in list order.
					Const.listShoppingCar.clear();
					for (int i = 0; i < listShoppingCar.size(); i++) {
						if (listShoppingCar.get(i).isChooseFlag()) {
							Const.listShoppingCar.add(listShoppingCar.get(i));
						}
					}
					startActivity(new Intent(ShoppingCarActivity.this,
							OrderActivity.class));
				}
				break;
			default:
				break;
			}
		}
	};

}
