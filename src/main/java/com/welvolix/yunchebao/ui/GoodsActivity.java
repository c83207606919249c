/*
 * Shows a pull-to-refresh list of goods or accessories, or the user's favourites, and opens a
 * detail screen for a tapped row. The global Const.FavouriteOrGoods selects the favourites request
 * or the catalogue request, and Const.AccessoryOrGoods selects the module or method within it.
 * Requests go through handleHttp, and replies return to mHandler, which passes the text to
 * parseJSON. parseJSON fills listGoods and pushes it to the adapter. Header refresh reloads from
 * the start, while footer refresh pages using the updateTime of the last row.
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
import com.welvolix.yunchebao.adapter.GoodsAdapter;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.entity.Goods;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.nutz.json.Json;

public class GoodsActivity extends MyBaseActivity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener {
	private ListView listView_goods;
	private PullToRefreshView pull_to_refresh_goods;
	/**
	 * Backing list shared with the adapter; listGoodsTemp only holds the rows of the latest reply.
	 */
	private List<Goods> listGoods=new ArrayList<Goods>();
	private List<Goods> listGoodsTemp=new ArrayList<Goods>();
	private GoodsAdapter adapter;
	/**
	 * Only decides whether a request shows the progress text: page 1 shows it, and later pages
	 * send an empty message.
	 */
	private int page=1;
	private String categoryId;
	private TextView common_head_right_txt_title;
	private ImageView common_head_right_txt_back;
	private String AccessoryOrGoods = "";
	/**
	 * Stops both refresh indicators; called after every reply, even when parsing throws.
	 */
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
		AccessoryOrGoods = getIntent().getStringExtra("AccessoryOrGoods");
		listView_goods = (ListView) findViewById(R.id.listView_goods);
		pull_to_refresh_goods = (PullToRefreshView) findViewById(R.id.pull_to_refresh_goods);
		pull_to_refresh_goods.setOnFooterRefreshListener(this);
		pull_to_refresh_goods.setOnHeaderRefreshListener(this);
		listView_goods.setSelector(getResources().getDrawable(
				android.R.color.transparent));
		adapter = new GoodsAdapter(this, listGoods);
		listView_goods.setAdapter(adapter);
		common_head_right_txt_back = (ImageView) findViewById(R.id.common_head_right_txt_back);
		common_head_right_txt_title = (TextView) findViewById(R.id.common_head_right_txt_title);
		common_head_right_txt_title.setText("商品列表");
		categoryId = getIntent().getStringExtra("categoryId");
		// The first load sends no updateTime and direction "prev".
		connectToServer(null, "prev");
	}
	private void setListeners() {
		 listView_goods.setOnItemClickListener(onItemClickListener);
		 common_head_right_txt_back.setOnClickListener(onCLickLIstener);
	}
	
	
	/**
	 * updateTime and direction are only sent in catalogue mode; the favourites request ignores
	 * them and uses the stored uid and sign.
	 */
	private void connectToServer(String updateTime,String direction) {
			if(Const.FavouriteOrGoods.equals("Favourite")){
				listGoodsTemp.clear();
				HashMap<String, String> parameters=new HashMap<String, String>();
				parameters.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				parameters.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
				// The module id is chosen by the global Const.AccessoryOrGoods, not by the intent
				// extra read in initViews.
				if(Const.AccessoryOrGoods.equals("Accessory")){
					parameters.put("moduleId","4");
				}else{
					parameters.put("moduleId","6");
				}
			
				HashMap<String, Object> resuest=new HashMap<String, Object>();
				resuest.put("parameters", parameters);
				resuest.put("client", App.isTabletDevice()+"");
				resuest.put("method", "shop/getFavouriteList");
				handleHttp(StringUtils.getString(Json.toJson(resuest)), mHandler, "", page==1?"正在请求数据":"", false);				
			}else{
				listGoodsTemp.clear();
				HashMap<String, String> parameters=new HashMap<String, String>();
				parameters.put("updateTime", updateTime);
				parameters.put("direction", direction);
				parameters.put("categoryId", categoryId);
				// 解析从品牌车型跳转过来的
				if (getIntent().getBooleanExtra("flag", false)) {
					parameters.put("brandId",getIntent().getStringExtra("brandId"));
					parameters.put("modelId",getIntent().getStringExtra("modelId"));
					parameters.put("type", "0");
				}
			
				HashMap<String, Object> resuest=new HashMap<String, Object>();
				resuest.put("client", App.isTabletDevice()+"");
				if (Const.AccessoryOrGoods.equals("Accessory")) {
					resuest.put("method", "accessories/getAccessoriesList");
				} else {
					resuest.put("method", "accessories/getGoodsList");
				}
			
				resuest.put("parameters", parameters);
				handleHttp(StringUtils.getString(Json.toJson(resuest)), mHandler, "", page==1?"正在请求数据":"", false);
			}
	
		
	}
	
	/**
	 * A null reply shows a toast. A result of 0 appends the parsed rows, and any other result
	 * shows the server message. A JSONException is only printed, leaving the list unchanged.
	 */
	private void parseJSON(String json) {
		pull_to_refresh_goods.onFooterRefreshComplete();
		pull_to_refresh_goods.onHeaderRefreshComplete();
		if (json==null) {
			Toast("暂无数据");
		} else {
			try {
				JSONObject jsonRoot=new JSONObject(json);
				int result=jsonRoot.optInt("result");
				if(result==0){//成功
					Gson gson = new Gson();
					 Type type = new TypeToken<List<Goods>>() {
			         }.getType();
					JSONObject jsonData=jsonRoot.optJSONObject("data");
					// The "list" field of "data" is turned into Goods objects by Gson.
					listGoodsTemp = gson.fromJson(jsonData.optString("list"), type);
					// 这是返回来的list
					if (Const.FavouriteOrGoods.equals("Favourite")) {
						// The favourites list comes whole, not by page, so each load replaces the rows.
						listGoods.clear();
					}
					listGoods.addAll(listGoodsTemp);
					// 适配
					adapter.setData(listGoods);
				
				}else{//失败
					Toast(jsonRoot.optString("message"));
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Favourite rows pass getItemId and catalogue rows pass getId, both under the
			// "categoryId" extra; the size check leaves the extra out if the position is past the
			// end of the list.
			if(Const.FavouriteOrGoods.equals("Favourite")){

				Intent intent = new Intent(GoodsActivity.this, GoodsDetailActivity.class);
				if (listGoods.size() > position) {
					intent.putExtra("categoryId", listGoods.get(position).getItemId());
				}
				startActivity(intent);
			
			}else{
				
				Intent intent = new Intent(GoodsActivity.this, GoodsDetailActivity.class);
				if (listGoods.size() > position) {
					intent.putExtra("categoryId", listGoods.get(position).getId());
				}
				startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener onCLickLIstener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_head_right_txt_back:
				finish();
				break;
			}
		}
	};
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging and empties the list before the request, so the reply replaces the rows;
		// this request uses direction "next".
		page=1;
		listGoods.clear();
		connectToServer(null, "next");
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With an empty list there is no updateTime to page from, so nothing is requested and the
		// footer indicator is left running.
		if (listGoods.size() > 0) {
			page++;
			// Example: if the last row has updateTime T, the request sends updateTime T with
			// direction "prev", and the reply is appended to the list.
			connectToServer(listGoods.get(listGoods.size()-1).getUpdateTime(), "prev");
		}
	}
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_ERROR_10086:// 关闭进度条
				dismissDialog();
				break;
			case MyRequestCallBack.REQUEST_OK_1008611: // 接收到数据
				try {
				
					Bundle bundle = (Bundle) msg.obj;
					String net = StringUtils.getString(bundle.getString("net")).trim();
					// A missing "net" entry is passed through StringUtils.getString before
					// trimming, so parseJSON is called with its result.
					parseJSON(net);
				} finally {
					donePull();
					dismissDialog();
				}
				break;
		
			}
		}

	};
}
