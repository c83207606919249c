/*
 * Shows the traffic-violation records for one city, fetched from a server, under a header with the
 * city, counts and query time. initView fills the header from the "map" argument with zero counts;
 * onResume, or the refresh button, posts message 1 to mHandler, which sends the
 * "violation/getViolationInfoList" request. The reply comes back to the same handler, which copies
 * the list into the shared "maps" list that both the adapter and getView read. The pay button
 * opens a web page in ActivityWebDetail.
 */
package com.welvolix.yunchebao.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.fragment.base.MyBaseFragment;
import com.welvolix.yunchebao.ui.ActivityWebDetail;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.NoScollerListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.nutz.json.Json;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class FragmentWeiZSearchListDetail extends MyBaseFragment implements CommonBaseAdapter.GetView {
	@ViewInject(R.id.weiz_search_detail_title)
	private TextView tv_title;
	@ViewInject(R.id.weiz_search_detail_other)
	private TextView tv_other;
	@ViewInject(R.id.weiz_search_detail_other1)
	private TextView tv_other1;
	@ViewInject(R.id.login_list)
	private NoScollerListView list;
	@ViewInject(R.id.login_go)
	private Button but_go;
	private Bundle args;
	// Created only just before the first request and never replaced; the handler and getView both
	// expect it to be non-null by then.
	private ArrayList<HashMap<String, Object>> maps;
	// Entry passed in as the "map" argument; its cityName, total, money, score and id fields feed
	// the header and the request.
	private HashMap<String, Object> map;
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
	// isOne comes from the arguments; isFirst lets onResume skip the request on the first resume
	// when isOne is false.
	private boolean isFirst = true,isOne = false;
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply to a request made by case 1: the "net" string is parsed as JSON, and the list
			// is shown only when checkState accepts "result" and data.list is non-empty.
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					String mString = StringUtils.getString(((Bundle) msg.obj).getString("net")).trim();
					HashMap<String, Object> mHashMap = (HashMap<String, Object>) Json.fromJson(mString);
					if (checkState(StringUtils.getString(mHashMap.get("result")))) {
						Toast(StringUtils.getString(mHashMap.get("message")));
						mHashMap = (HashMap<String, Object>) mHashMap.get("data");
						if (mHashMap != null) {
							ArrayList<HashMap<String, Object>> cityMapsArraTemp = (ArrayList<HashMap<String, Object>>) mHashMap.get("list");
							if (cityMapsArraTemp != null && cityMapsArraTemp.size() > 0) {
								but_go.setVisibility(View.VISIBLE);
								// Cleared and refilled rather than replaced, so the adapter keeps
								// pointing at the same list object.
								maps.clear();
								maps.addAll(cityMapsArraTemp);
								// The counts come from the argument map, not from the reply.
								tv_title.setText(StringUtils.getString("查询城市：" + map.get("cityName")));
								tv_other.setText(Html.fromHtml("违章 <font color='#FF0000' >"+ StringUtils.getString(map.get("total"))+ "</font>  \t"));
								tv_other.append(Html.fromHtml("罚款 <font color='#FF0000' >"+ StringUtils.getString(map.get("money"))+ "</font>  \t"));
								tv_other.append(Html.fromHtml("扣分 <font color='#FF0000' >"+ StringUtils.getString(map.get("score"))+ "</font>"));
								tv_other1.setText(getNowTime());
								// The adapter is built on the first non-empty reply and only
								// refreshed after that.
								if (mAdapter == null) {
									mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(maps, 0,	FragmentWeiZSearchListDetail.this);
									list.setAdapter(mAdapter);
								} else {
									mAdapter.refresh(maps);
								}
							}
						}
					} else {
						Toast(StringUtils.getString(mHashMap.get("message")));
					}
				} finally {
					if(maps.size() < 1){
						tv_other.setText(Html.fromHtml("违章 <font color='#FF0000' >"+ 0	+ "</font>  \t"));
						tv_other.append(Html.fromHtml("罚款 <font color='#FF0000' >"+ 0	+ "</font>  \t"));
						tv_other.append(Html.fromHtml("扣分 <font color='#FF0000' >"+ 0	+ "</font>"));
					}
					dismissDialog();
				}
				break;
			// Builds the request: the record id from msg.obj plus uid and sign from
			// App.getUserPar(), wrapped with the client flag and method name. It passes mHandler
			// so the reply arrives at the cases here.
			case 1:
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("id", StringUtils.getString(msg.obj));
				mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
				// This local map hides the field of the same name only inside this case.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "violation/getViolationInfoList");
				map.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "",
						"正在请求数据", false);
				break;
			// On a failed request the header goes back to zero counts and the list is left as it
			// was.
			case MyRequestCallBack.REQUEST_ERROR_10086:
				tv_other.setText(Html.fromHtml("违章 <font color='#FF0000' >"+ 0	+ "</font>  \t"));
				tv_other.append(Html.fromHtml("罚款 <font color='#FF0000' >"+ 0	+ "</font>  \t"));
				tv_other.append(Html.fromHtml("扣分 <font color='#FF0000' >"+ 0	+ "</font>"));
				dismissDialog();
				break;
			}
		}
	};

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weiz_search_list_detail, container, false);
		ViewUtils.inject(this, view);
		args = getArguments();
		if(args != null){
			map = (HashMap<String, Object>) args.getSerializable("map");
			if(map != null){
				tv_title.setText(StringUtils.getString("查询城市："	+ map.get("cityName")));
				tv_other.setText(Html.fromHtml("违章 <font color='#FF0000' >"
						+ 0 + "</font>  \t"));
				tv_other.append(Html.fromHtml("罚款 <font color='#FF0000' >"
						+ 0 + "</font>  \t"));
				tv_other.append(Html.fromHtml("扣分 <font color='#FF0000' >"
						+ 0 + "</font>"));
				tv_other1.setText(getNowTime());
				isOne = args.getBoolean("isOne");
			}
		}
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		// With isOne true the request goes out on the first resume. Otherwise the first resume
		// only clears isFirst, so the request goes out on the second. On later resumes a non-empty
		// list is just refreshed.
		if(map != null){
			if(isOne){
				isFirst = false;
			}
		if(!isFirst){
		if(maps == null){
			maps = new ArrayList<HashMap<String, Object>>();
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.obj = StringUtils.getString(map.get("id"));
			mHandler.sendMessage(msg);
		}else{
			if(maps.size() > 0){
				mAdapter.refresh(maps);
			}
		}
		}
		if(!isOne){
			if(isFirst){
				isFirst = false;
			}
		}
		}
		super.onResume();
	}
	
	// Both buttons are bound through the xUtils OnClick annotation, and the base class still gets
	// every click afterwards.
	@Override
	@OnClick({R.id.login_go,R.id.weiz_search_detail_refresh})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.weiz_search_detail_refresh:
			// A page not yet resumed twice has no list; it is made here as onResume makes it.
			if (maps == null) {
				maps = new ArrayList<HashMap<String, Object>>();
			}
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			// Needs the argument map; the field is set only in initView, when the arguments hold
			// it.
			msg.obj = StringUtils.getString(map.get("id"));
			mHandler.sendMessage(msg);
			break;
		// Opens the payment page in ActivityWebDetail with fixed title, link and display extras.
		case R.id.login_go:
			Intent mIntent = new Intent(getActivity(),ActivityWebDetail.class);
			mIntent.putExtra("name","违章缴费");
			mIntent.putExtra("link","http://carservice.example/static/weizhang/");
			mIntent.putExtra("isBrowse","0");
			mIntent.putExtra("onlyShow","Wiezs");
			startActivity(mIntent);
			break;
		}
		super.onClick(v);
	}

	// Holds the seven text views of one row, injected once per inflated row and kept as the view's
	// tag.
	private class ViewHolder {
		@ViewInject(R.id.fragment_search_detail_item1)
		private TextView tv_1;
		@ViewInject(R.id.fragment_search_detail_item2)
		private TextView tv_2;
		@ViewInject(R.id.fragment_search_detail_item3)
		private TextView tv_3;
		@ViewInject(R.id.fragment_search_detail_item4)
		private TextView tv_4;
		@ViewInject(R.id.fragment_search_detail_item5)
		private TextView tv_5;
		@ViewInject(R.id.fragment_search_detail_item6)
		private TextView tv_6;
		@ViewInject(R.id.fragment_search_detail_item7)
		private TextView tv_7;
	}

	@Override
	public View getView(int postion, View convertView, int flag) {
		ViewHolder mHolder;
		// Rows are inflated only when there is no view to reuse; either way the holder is read
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_weiz_search_list_detail_item, null);
			mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		mHolder = (ViewHolder) convertView.getTag();
		// Each labelled field shows its label in grey, followed by the value from the row's
		// record.
		mHolder.tv_1.setText(Html.fromHtml("<font color='#999999'>时间："
				+ "</font>"+ StringUtils.getString(maps.get(postion).get("createdTime"))));
		mHolder.tv_2.setText(Html.fromHtml("<font color='#999999'>地点："
				+ "</font>"+ StringUtils.getString(maps.get(postion).get("address"))));
		mHolder.tv_3.setText(Html.fromHtml("<font color='#999999'>行为："
				+ "</font>"+ StringUtils.getString(maps.get(postion).get("remark"))));
		mHolder.tv_4.setText(Html.fromHtml("<font color='#999999'>罚款单位："
				+ "</font>"+ StringUtils.getString(maps.get(postion).get("officer"))));
		mHolder.tv_5.setText(Html.fromHtml("<font color='#999999'>扣分："
				+ "</font>"+ StringUtils.getString(maps.get(postion).get("score"))));
		mHolder.tv_6.setText(Html.fromHtml("<font color='#999999'>罚款："
				+ "</font>"+ StringUtils.getString(maps.get(postion).get("money"))));
		// Rows are numbered backward: with 5 records, position 0 shows "5" and position 4 shows
		// "1".
		mHolder.tv_7.setText(maps.size() - postion + "");
		return convertView;
	}
	
	// Formats the current device time as yyyy-MM-dd HH:mm:ss for the query-time line.
	private String getNowTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

}
