/*
 * Shows knowledge articles grouped into categories, fetched from a JSON API and paged by pulling
 * at the list footer. Work is driven by messages on mHandler: message 1 asks for the categories,
 * message 2 asks for one page of articles, and the request-OK reply is routed by its "flag" bundle
 * value. The category reply fills the popup list and sends message 2 for the first article page.
 * Article replies append to contentArrayList and advance updateTime, the paging cursor. Picking a
 * category from the title's dropdown resets the cursor and list before reloading, and tapping an
 * article opens ActivityAicNoteDetail with its title and URL.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.view.PullToRefreshView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;

public class ActivityAicLearn extends MyBaseActivity implements
		CommonBaseAdapter.GetView, PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(R.id.aic_learn_title)
	private TextView tv_title;
	private ListView popListView;

	private PopupWindow window;
	/**
	 * popArrayList holds category maps (keys "id", "name"). contentArrayList keeps article maps
	 * (keys "id", "title", "itemUrl", "updateTime") across pages and is cleared only when a
	 * category is picked.
	 */
	private ArrayList<HashMap<String, Object>> popArrayList, contentArrayList;
	@ViewInject(R.id.list)
	private ListView content_ListView;
	/**
	 * Both adapters call back into getView, popAdapter with flag 0 and contentAdapter with flag 1.
	 * contentAdapter is created on the first non-empty article page.
	 */
	private CommonBaseAdapter<HashMap<String, Object>> popAdapter, contentAdapter;
	@ViewInject(R.id.pull_to_refresh)
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Stays -1 until a category is known, so the first article request is sent with -1. It is then
	 * set to the first category's id once that page arrives.
	 */
	private int categoryId = -1;
	/**
	 * Holds the updateTime of the last article received, sent with direction "prev" to fetch the
	 * next page. It is null before the first load and reset to an empty string when the category
	 * changes.
	 */
	private String updateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and init() runs afterwards because it
		// dereferences the injected mPullToRefreshView.
		setContentView(R.layout.activity_aic_learn);
		super.onCreate(savedInstanceState);
		init();

	}

	/**
	 * Ends both the header and the footer indicators, so whichever one a pull started is stopped
	 * after any reply.
	 */
	public void donePull() {
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	private void init() {
		contentArrayList = new ArrayList<HashMap<String, Object>>();
		popArrayList = new ArrayList<HashMap<String, Object>>();
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// This category request starts the chain, because its reply sends message 2 for the first
		// article page.
		mHandler.sendEmptyMessage(1);
	}

	@OnClick({ R.id.common_head_right_txt_back, R.id.aic_learn_title_down,
			R.id.aic_learn_title })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			this.finish();
			break;
		case R.id.aic_learn_title:
		case R.id.aic_learn_title_down:
			showPopWindow();
			break;

		default:
			break;
		}
	}

	@OnItemClick(R.id.list)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows of this list are built with flag 1, so the title's tag is the NotePoP that getView
		// set.
		if (view.getTag() != null) {
			ViewHolder mHolder = ((ViewHolder) view.getTag());
			NotePoP mpo = (NotePoP) mHolder.tv_title.getTag();
			Intent mIntent = new Intent(this, ActivityAicNoteDetail.class);
			mIntent.putExtra("title", mpo.title);
			mIntent.putExtra("url", mpo.itemUrl);
			startActivity(mIntent);
		}
		super.onItemClick(parent, view, position, id);
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private void showPopWindow() {
		// The popup is built once and reused, so later calls only show it again under the title.
		if (window != null) {
			window.showAsDropDown(tv_title);
		} else {
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_aic_learn_item, null);
			popListView = (ListView) view.findViewById(R.id.aic_learn_item_list);
			popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					tv_title.setText(StringUtils.getString(popArrayList.get(
							position).get("name")));
					// Switching category discards the loaded pages. The cursor is emptied, the
					// list is cleared and the adapter refreshed so no stale rows stay, and then
					// message 2 loads the new category's first page.
					categoryId = Integer.parseInt(StringUtils.getString(popArrayList.get(position).get("id")));
					updateTime="";
					contentArrayList.clear();
					if (contentAdapter != null) {
						contentAdapter.refresh(contentArrayList);
					}
					window.dismiss();
					mHandler.sendEmptyMessage(2);
				}
			});
			popAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
					popArrayList, 0, this);
			popListView.setAdapter(popAdapter);
			window = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			// A background drawable together with outside-touchable lets a tap outside the popup
			// dismiss it.
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setOutsideTouchable(true);
			window.setFocusable(true);
			window.showAsDropDown(tv_title);
		}
	}

	@Override
	public View getView(int postion, View convertView, int flag) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.activity_aic_learn_list_item, null);
			ViewHolder mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		if (flag == 0) {
			mHolder.tv_title.setGravity(Gravity.CENTER);
			mHolder.img_1.setVisibility(View.GONE);
			mHolder.img_2.setVisibility(View.GONE);
			mHolder.tv_title.setText(StringUtils.getString(popArrayList.get(
					postion).get("name")));
			mHolder.tv_title.setTag(postion);
		} else {
			String id=StringUtils.getString(contentArrayList.get(postion)
					.get("id"));
			String title = StringUtils.getString(contentArrayList.get(postion)
					.get("title"));
			String url = StringUtils.getString(contentArrayList.get(postion)
					.get("itemUrl"));
			mHolder.tv_title.setGravity(Gravity.CENTER_VERTICAL);
			mHolder.img_1.setVisibility(View.VISIBLE);
			mHolder.img_2.setVisibility(View.VISIBLE);
			mHolder.tv_title.setText(title);
			mHolder.tv_title.setTag(new NotePoP(id,url,title));
			mHolder.img_1.setTag(new NotePoP(id,url,title));
			mHolder.img_2.setTag(new NotePoP(id,url,title));
		}
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.aic_learn_img1)
		private ImageView img_1;
		@ViewInject(R.id.aic_learn_img2)
		private ImageView img_2;
		@ViewInject(R.id.aic_learn_title)
		private TextView tv_title;

		@OnClick({ R.id.aic_learn_img1, R.id.aic_learn_img1,
				R.id.aic_learn_img1 })
		public void onClick(View view) {
			if (view.getTag() != null) {
				if(view.getTag() instanceof NotePoP	)
				{
					
				}
			}
		}
	}

	/**
	 * Carries an article's id, URL and title in view tags, so a click can open the detail screen
	 * without indexing contentArrayList.
	 */
	private class NotePoP {
		String id,itemUrl, title;

		public NotePoP(String id,String itemUrl, String title) {
			super();
			this.id = id;
			this.itemUrl = itemUrl;
			this.title = title;
		}

	}

	/**
	 * A footer pull asks for the next page using the current categoryId and the updateTime cursor.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mHandler.sendEmptyMessage(2);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				HashMap<String, String> mapLettle = new HashMap<String, String>();

				HashMap<String, Object> maps = new HashMap<String, Object>();
				maps.put("client", App.isTabletDevice() + "");
				maps.put("method", "mycar/getKnowledgeCategory");
				maps.put("parameters", mapLettle);
				// Unlike message 2, no bundle with flag 2 is passed here. The reply handler treats
				// every flag other than 2 as the category list.
				handleHttp(StringUtils.getString(Json.toJson(maps)), mHandler,
						"", "正在请求数据", false);
				break;
			case 2:
				// flag 2 marks this request so that its reply takes the article branch below.
				Bundle bun1 = new Bundle();
				bun1.putInt("flag", 2);
				HashMap<String, String> mapLettle1 = new HashMap<String, String>();
				mapLettle1.put("categoryId", StringUtils.getString(categoryId));
				mapLettle1.put("direction", StringUtils.getString("prev"));
				mapLettle1
						.put("updateTime", StringUtils.getString(updateTime));
				HashMap<String, Object> maps1 = new HashMap<String, Object>();
				maps1.put("client", App.isTabletDevice() + "");
				maps1.put("method", "mycar/getKnowledgeList");
				maps1.put("parameters", mapLettle1);
				// The loading text is passed only when checkNull(updateTime) is false. Otherwise
				// the message argument is empty.
				handleHttp(
						StringUtils.getString(Json.toJson(maps1)),
						mHandler,
						"",
						StringUtils.checkNull(updateTime) ? "" : "正在请求数据",
						false, bun1);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun = (Bundle) msg.obj;
					String netString = StringUtils.getString(bun.getString(
							"net")).trim();
					int flag = bun.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap
							.get("result")))) {
						ArrayList<HashMap<String, Object>> map2;
						// For the category reply, the list is replaced, and article loading starts
						// only if at least one category came back.
						if (flag != 2) {
							Toast(StringUtils.getString(netHashMap
									.get("message")));
							map2 = (ArrayList<HashMap<String, Object>>) netHashMap
									.get("data");
							popArrayList.clear();
							if (map2 != null && map2.size() > 0) {
								popArrayList.addAll(map2);
								mHandler.sendEmptyMessage(2);
							}
						} else {
							// For the article reply, "data" is an object whose "list" holds the
							// page. Pages are appended, so two pages of 10 give 20 rows.
							map2 = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) netHashMap
									.get("data")).get("list");
							if (map2 != null && map2.size() > 0) {
								contentArrayList.addAll(map2);
								// The first load (no category chosen yet) is the first category's.
								if (categoryId == -1)
									categoryId=Integer.parseInt(StringUtils.getString(popArrayList.get(0)
											.get("id")));
								if (contentAdapter == null) {
									contentAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
											contentArrayList, 1, ActivityAicLearn.this);
									content_ListView.setAdapter(contentAdapter);
								} else {
									contentAdapter.refresh(contentArrayList);
								}

								// The last row of the page becomes the cursor, so a 10-item page
								// takes it from map2.get(9).
								updateTime = StringUtils.getString(map2.get(
										map2.size() - 1).get("updateTime"));
							} else {
								Toast("暂无数据");
							}
						}
					} else {
						Toast(StringUtils
								.getString(netHashMap.get("message")));
					}
				} finally {
					// This runs even if parsing or a cast throws, so the dialog and pull
					// indicators are always closed.
					dismissDialog();
					donePull();
				}
				// falls through to the error case
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			default:
				break;
			}
		};
	};
}
