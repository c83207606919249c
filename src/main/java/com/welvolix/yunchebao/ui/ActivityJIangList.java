/*
 * Shows the signed-in user's lottery records as a list that loads more rows on each footer pull.
 * Handler message 1 sends a "lottery/getLotteryLogList" request for 20 records in the "prev"
 * direction, starting from updateTime. The reply comes back to the same handler, and its rows are
 * appended to mArrayList. updateTime then moves to the last row's createdTime, so the next pull
 * continues from there. getView draws each row from mArrayList, and the back button returns to the
 * lottery screen.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.view.PullToRefreshView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivityJIangList extends MyBaseActivity implements
		CommonBaseAdapter.GetView, PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(R.id.jiang_list)
	private ListView list;
	@ViewInject(R.id.pull_to_refresh)
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Built on the first non-empty page. Later pages only call refresh on it.
	 */
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
	/**
	 * Holds every page loaded so far. The adapter and getView both read this same list.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList;
	/**
	 * Paging cursor. It holds the createdTime of the last row received, and it is unset until the
	 * first page with rows arrives.
	 */
	private String updateTime;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_tilte;

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_jiang_list);
		super.onCreate(savedInstanceState);
		init();

	}

	private void init() {
		tv_tilte.setText("中奖记录");
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// The message is queued and runs only after init returns, so mArrayList already exists
		// when the reply is appended.
		mHandler.sendEmptyMessage(1);
		mArrayList = new ArrayList<HashMap<String, Object>>();
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			// The Bundle's "net" string holds the JSON reply. A "data" map whose "list" is empty
			// counts as no data.
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle mBundle = (Bundle) msg.obj;
					String netString = StringUtils.getString(
							mBundle.getString("net")).trim();
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					// When checkState rejects the result, the server's "message" is shown and
					// nothing is appended.
					if (checkState(StringUtils.getString(netHashMap.get("result")))) {
						HashMap<String, Object> dataMap = (HashMap<String, Object>) netHashMap
								.get("data");
						if (dataMap != null && dataMap.size() > 0) {
							ArrayList<HashMap<String, Object>> listMap = (ArrayList<HashMap<String, Object>>) dataMap
									.get("list");
							if (listMap != null && listMap.size() > 0) {
								// Rows are appended, not replaced, so earlier pages stay visible.
								mArrayList.addAll(listMap);
								if (mAdapter == null) {
									mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
											mArrayList, 0, ActivityJIangList.this);
									list.setAdapter(mAdapter);
								} else {
									mAdapter.refresh(mArrayList);
								}
								// Example: if the page's rows have createdTime A, B, C, the cursor
								// becomes C and the next request starts from C.
								updateTime = StringUtils.getString(listMap.get(
										listMap.size() - 1).get("createdTime"));
							}else {
								// An empty page leaves updateTime unchanged, so the next pull asks
								// for the same range again.
								Toast("暂无数据");
							}
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}

				} finally {
					dismissDialog();
					donePull();
				}

				dismissDialog();
				break;
			case 1:
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("updateTime",
						StringUtils.getString(updateTime));
				// This parameter set is rebuilt for every request, and each request carries the
				// current cursor along with the user's uid and sign.
				mapLettle.put("direction",StringUtils.getString("prev"));
				mapLettle.put("count",StringUtils.getString("20"));
				mapLettle.put("uid",
						StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign",
						StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> map = new HashMap<String, Object>();
				// Sent as the text "true" or "false".
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "lottery/getLotteryLogList");
				map.put("parameters", mapLettle);

				// Passes this handler, which then receives the reply as REQUEST_OK_1008611 or
				// REQUEST_ERROR_10086. The loading text is chosen by StringUtils.checkNull on the
				// cursor.
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "",
						StringUtils.checkNull(updateTime) ? "" : "正在请求数据",
						false);

				break;
			default:
				break;
			}

		};
	};

	/**
	 * Ends both the header and the footer refresh states, whichever one started the load.
	 */
	public void donePull() {
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	@OnClick(R.id.common_head_right_txt_back)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			// Opens the lottery screen and closes this one instead of simply going back.
			Intent mIntent = new Intent(this, ActivityJiang.class);
			startActivity(mIntent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public View getView(int position, View convertView, int flag) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.activity_jiang_list_item, null);
			ViewHolder mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		// Reset first because recycled views may come from row 0. Only the first row shows the
		// header strip.
		mHolder.lin_contain.setVisibility(View.GONE);
		if (position == 0) {
			mHolder.lin_contain.setVisibility(View.VISIBLE);
		}
		mHolder.tv_content1.setText(StringUtils.getString(mArrayList.get(
				position).get("id")));
		mHolder.tv_content2.setText(StringUtils.getString(mArrayList.get(
				position).get("name")));
		mHolder.tv_content3.setText(StringUtils.getString(mArrayList.get(
				position).get("createdTime")));
		String status = StringUtils.getString(mArrayList.get(position).get(
				"status"));
		// Status "0" is shown in red as unprocessed. Any other value, empty included, counts as
		// processed.
		if (Strings.equals(status, "0")) {
			mHolder.tv_content4.setTextColor(getResources().getColor(
					R.color.red));
		} else {
			mHolder.tv_content4.setTextColor(getResources().getColor(
					R.color.but_click_normal));
		}
		mHolder.tv_content4.setText(Strings.equals(status, "0") ? "未处理"
				: "已处理");
		return convertView;
	}

	/**
	 * Holds the views injected once per inflated row and is stored as the row's tag.
	 */
	private class ViewHolder {
		@ViewInject(R.id.jiang_list_top)
		private LinearLayout lin_contain;
		@ViewInject(R.id.jiang_list_item_1)
		private TextView tv_content1;
		@ViewInject(R.id.jiang_list_item_2)
		private TextView tv_content2;
		@ViewInject(R.id.jiang_list_item_3)
		private TextView tv_content3;
		@ViewInject(R.id.jiang_list_item_4)
		private TextView tv_content4;

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Each footer pull requests the page after the current cursor.
		mHandler.sendEmptyMessage(1);
	}

}
