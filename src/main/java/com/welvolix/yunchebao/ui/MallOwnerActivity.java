/*
 * Shows one shop's header (logo, name, address and a call button) above a list of its goods, all
 * filled from one server call keyed by the shop id taken from the launching intent. initViews
 * wires the pull-to-refresh view, attaches the header and the adapter, and sends the first
 * request. Replies reach mHandler, which passes the text to parseJSON; parseJSON fills shop and
 * appends goods to listGoods, the list the adapter shows. A header pull clears the list and
 * requests again, while a footer pull only resets the pull indicators. Tapping a goods row opens
 * its detail screen, and the call icon dials the shop once shop is known.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.adapter.GoodsAdapter;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.entity.Goods;
import com.welvolix.yunchebao.entity.Shop;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zzy.zzyutils.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.nutz.json.Json;

public class MallOwnerActivity extends MyBaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private ListView listView_goods;
	private GoodsAdapter adapter;
	/**
	 * Backing list handed to the adapter; each parsed reply appends to it, and only a header
	 * refresh clears it.
	 */
	private List<Goods> listGoods = new ArrayList<Goods>();
	/**
	 * Holds the goods from the latest reply alone, before they are appended to listGoods.
	 */
	private List<Goods> listGoodsTemp = new ArrayList<Goods>();
	private int page = 1;
	private ImageView common_head_right_txt_back;
	private TextView common_head_right_txt_title;
	private String shopId;
	private PullToRefreshView pull_to_refresh_goods;
	private ImageView img_mallOwner;
	private TextView tv_mallOwnerName;
	private TextView tv_mallOwner_location;
	private ImageView img_mallOwner_call;
	/**
	 * Set from each parsed reply and null until the first one, which keeps the call icon inert
	 * until then.
	 */
	private Shop shop;

	/** 停止刷新，复位头部和尾部 */
	public void donePull() {
		pull_to_refresh_goods.onFooterRefreshComplete();
		pull_to_refresh_goods.onHeaderRefreshComplete();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods);
		initViews();
		setListeners();
	}

	private void initViews() {
		setBitmap2FileDir("imgcatch");
		listView_goods = (ListView) findViewById(R.id.listView_goods);
		pull_to_refresh_goods = (PullToRefreshView) findViewById(R.id.pull_to_refresh_goods);
		pull_to_refresh_goods.setOnFooterRefreshListener(this);
		pull_to_refresh_goods.setOnHeaderRefreshListener(this);
		listView_goods.setSelector(getResources().getDrawable(
				android.R.color.transparent));
		adapter = new GoodsAdapter(MallOwnerActivity.this, listGoods);
		common_head_right_txt_back = (ImageView) findViewById(R.id.common_head_right_txt_back);
		common_head_right_txt_title = (TextView) findViewById(R.id.common_head_right_txt_title);
		common_head_right_txt_title.setText("商家");
		// The shop id arrives under the "categoryId" extra and is sent as shopId with every
		// request.
		shopId = getIntent().getStringExtra("categoryId");
		@SuppressLint("InflateParams")
		View view = getLayoutInflater().inflate(R.layout.header_mall_owner,
				null);
		img_mallOwner = (ImageView) view.findViewById(R.id.img_mallOwner);
		tv_mallOwnerName = (TextView) view.findViewById(R.id.tv_mallOwnerName);
		tv_mallOwner_location = (TextView) view
				.findViewById(R.id.tv_mallOwner_location);
		img_mallOwner_call = (ImageView) view
				.findViewById(R.id.img_mallOwner_call);
		// Adding the header before setAdapter puts it at list position 0, so goods rows start at
		// position 1.
		listView_goods.addHeaderView(view);
		listView_goods.setAdapter(adapter);
		// The first load sends direction "prev" with no updateTime; a header refresh later sends
		// "next".
		connectToServer(null, "prev");
	}

	private void setListeners() {
		listView_goods.setOnItemClickListener(onItemClickListener);
		common_head_right_txt_back.setOnClickListener(onCLickLIstener);
		img_mallOwner_call.setOnClickListener(onCLickLIstener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the shop header, so row n maps to listGoods index n-1. For example, a
			// tap at position 3 opens the goods at index 2, and a tap on the header opens nothing.
			if (listGoods.size() > position - 1 && position >= 1) {
				Intent intent = new Intent(MallOwnerActivity.this,
						GoodsDetailActivity.class);
				intent.putExtra("categoryId", listGoods.get(position - 1)
						.getId());
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener onCLickLIstener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_head_right_txt_back:
				finish();
				break;
			case R.id.img_mallOwner_call:
				// Before any reply has parsed, or when the shop has no phone number, the tap does
				// nothing.
				if (shop != null && shop.getTelphone() != null) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(
							"tel:" + shop.getTelphone()));
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		donePull();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing before the request makes the reply's goods replace the old rows instead of
		// following them.
		page = 1;
		listGoods.clear();
		connectToServer(null, "next");
	}

	private void connectToServer(String updateTime, String direction) {
		listGoodsTemp.clear();
		Map<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("updateTime", updateTime);
		mapLettle.put("direction", direction);
		mapLettle.put("shopId", shopId);
		// Any other value of Const.AccessoryOrGoods sends no type at all.
		if (Const.AccessoryOrGoods.equals("Goods")) {
			mapLettle.put("type", "1");
		} else if (Const.AccessoryOrGoods.equals("Accessory")) {
			mapLettle.put("type", "0");
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "accessories/getShopGoodsList");
		map.put("parameters", mapLettle);
		// The loading message is passed only when page is 1; otherwise an empty message is passed.
		handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "",
				page == 1 ? "正在请求数据" : "", false);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Resetting the pull indicators first covers every reply, error replies included.
			donePull();
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					String result = StringUtils.getString(
							((Bundle) msg.obj).getString("net")).trim();
					parseJSON(result);
				} finally {
					donePull();
					dismissDialog();
				}
				// falls through
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * @param string
	 *            解析json
	 */
	private void parseJSON(String string) {
		if (string == null) {
			Toast("暂无数据");
		} else {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(string);
				Gson gson = new Gson();
				Type type = new TypeToken<List<Goods>>() {
				}.getType();
				Type typeShop = new TypeToken<Shop>() {
				}.getType();
				// optString gives an empty string for a missing "shop", and Gson turns an empty
				// string into null, so setValues then leaves the header as it was.
				shop = gson.fromJson(jsonObject.optJSONObject("data")
						.optString("shop"), typeShop);
				listGoodsTemp = gson.fromJson(jsonObject.optJSONObject("data")
						.optString("list"), type);
				// Appends to whatever listGoods already holds; onHeaderRefresh is the path that
				// empties it first.
				listGoods.addAll(listGoodsTemp);
				setValues();
				adapter.setData(listGoods);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// A reply without data or its list, such as an error reply.
				Toast("暂无数据");
			}
		}
	}

	private void setValues() {
		if (shop != null) {
			showImage(img_mallOwner, shop.getLogo().getUrl());
			tv_mallOwnerName.setText(shop.getName());
			tv_mallOwner_location.setText(shop.getAddresds());
		}
	}
}
