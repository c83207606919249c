/*
 * Lists the goods categories from the server and opens the goods list for the one the user taps.
 * initViews sets two static Const flags to "Goods", binds a MallAdapter to listMall and sends the
 * accessories/getGoodsCategory request. The reply reaches mHandler, where parseJSON uses Gson to
 * turn the data.list array into Mall objects, appends them to listMall and refreshes the adapter.
 * A tapped row passes its category id to GoodsActivity.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.welvolix.yunchebao.adapter.MallAdapter;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.entity.Mall;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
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

/**
 * 配件类型
 */

public class MallActivity extends MyBaseActivity {

	private ListView listView_mall;
	private ImageView common_head_right_txt_back; // 返回图标
	private TextView common_head_right_txt_title; // 标题
	private MallAdapter adapter;
	/**
	 * This list is the one handed to the adapter, and each parse appends to it.
	 */
	private List<Mall> listMall = new ArrayList<Mall>();
	/**
	 * Holds only the batch from the most recent parse, which is then copied into listMall.
	 */
	private List<Mall> listMallTemp = new ArrayList<Mall>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		initViews();
		setListeners();
	}

	/*
	 * 对界面上的关键UI初始化
	 */
	private void initViews() {
		// Static flags on Const, readable by any screen that uses them, both set to "Goods" here.
		Const.AccessoryOrGoods = "Goods";
		Const.FavouriteOrGoods = "Goods";
		listView_mall = (ListView) findViewById(R.id.listView_mall);
		// The adapter is built over listMall itself, so items appended later appear after setData.
		adapter = new MallAdapter(this, listMall, false);
		listView_mall.setAdapter(adapter);
		//初始化返回按钮和标题
		common_head_right_txt_back = (ImageView) findViewById(R.id.common_head_right_txt_back);
		common_head_right_txt_title = (TextView) findViewById(R.id.common_head_right_txt_title);
		common_head_right_txt_title.setText("商城");
		// The request is sent before setListeners runs. Its reply is handled later by mHandler.
		connectToServer();
	}

	/*
	 * 设置事件监听器
	 */
	private void setListeners() {
		// 跳转
		listView_mall.setOnItemClickListener(onItemClickListener);
		common_head_right_txt_back.setOnClickListener(onCLickLIstener);
	}

	private View.OnClickListener onCLickLIstener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_head_right_txt_back:

				finish();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The row is marked as selected before the goods screen opens. Position indexes
			// listMall directly.
			adapter.setSelector(position);

			Intent intent = new Intent(MallActivity.this, GoodsActivity.class);
			// The category id is turned into a String by appending "".
			intent.putExtra("categoryId", listMall.get(position).getId() + "");
			MallActivity.this.startActivity(intent);
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle args = (Bundle) msg.obj;
					// There is no catch here, so an exception from reading the Bundle propagates
					// after finally has dismissed the dialog.
					String netString = StringUtils.getString(
							args.getString("net")).trim();

					parseJSON(netString);
				} finally {
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};

	// 连接到服务器，获得配件类型列表
	private void connectToServer() {
		// Only the temporary list is cleared. listMall keeps any earlier entries.
		listMallTemp.clear();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("client", "" + App.isTabletDevice());
		requestMap.put("method", "accessories/getGoodsCategory");
		requestMap.put("parameters", paramMap);
		// 界面上显示“正在请求数据”
		handleHttp(StringUtils.getString(Json.toJson(requestMap)), mHandler, "",
				"正在请求数据", false);
	}

	/**
	 * 解析服务器发回的数据
	 * 
	 * @param result
	 */
	private void parseJSON(String result) {

		if (result == null) {
			Toast("暂无数据");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				Gson gson = new Gson();
				Type type = new TypeToken<List<Mall>>() {
				}.getType();

				// Expects a reply shaped like {"data":{"list":[...]}}. A reply without them, such
				// as an error reply, shows "暂无数据".
				listMallTemp = gson.fromJson(jsonObject.optJSONObject("data")
						.optString("list"), type);

				// Appends rather than replaces, so a second reply would add its categories after
				// those already shown.
				listMall.addAll(listMallTemp);

				adapter.setData(listMall);

			} catch (JSONException e) {
				// Malformed JSON is only logged, and the list stays as it was.
				e.printStackTrace();
			} catch (NullPointerException e) {
				Toast("暂无数据");
			}
		}
	}
}
