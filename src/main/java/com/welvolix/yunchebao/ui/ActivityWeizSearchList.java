/*
 * Shows the logged-in user's cars with their violation count, fine and points, fetched as JSON and
 * cached in a local database table of WeizCarPO rows. Network work goes through mHandler: message
 * 1 requests the list, message 2 requests removal of one row, and the request-OK message either
 * replaces the list or drops the removed row. The swipe menu sends message 2, and row clicks open
 * the detail screen using the position stored in each view's tag. Offline at creation, rows come
 * from the database through getValue; onStop rewrites that table from mapsArray when the network
 * is up. A broadcast sets isFresh so that onResume reloads.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.fragment.ContentFragment;
import com.welvolix.yunchebao.po.WeizCarPO;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.DialogUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;

/**
 * Acts as its own swipe-menu builder, swipe-menu click listener and row-view source for
 * CommonBaseAdapter.
 */
public class ActivityWeizSearchList extends MyBaseActivity implements
		SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener,
		CommonBaseAdapter.GetView {
	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;
	@ViewInject(R.id.common_head_right_img_right)
	private ImageView img_fresh;
	@ViewInject(R.id.weiz_search_list)
	private SwipeMenuListView list;
	/**
	 * Built lazily on the first non-empty data and bound to mapsArray, so every later load only
	 * calls refresh.
	 */
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
	/**
	 * Single row store shared by the adapter, handler, getView, click handlers and saveDBValue;
	 * each row map holds keys such as id, carNum, total, money, score, and picUrl, a nested map
	 * with "url".
	 */
	private ArrayList<HashMap<String, Object>> mapsArray;
	/**
	 * Action the receiver listens for; the same constant builds the IntentFilter in init.
	 */
	public static String LOGIN_REFRESH = "com.welvolix.yunchebao.content.REFRESH_WEIZ";
	/**
	 * Set only by the receiver; the shown code never clears it, so once set, every later onResume
	 * reloads.
	 */
	private boolean isFresh;
	private MyBroadcastReceiver broad;

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(broad);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_weiz_search_list);
		// init reads the @ViewInject fields, so it runs after both the layout and super.onCreate.
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onResume() {
		// A refresh broadcast received while the screen was away triggers a reload on return.
		if (isFresh) {
			mHandler.sendEmptyMessage(1);
		}
		super.onResume();
	}

	/**
	 * Registers the receiver, sets the header, wires the swipe menu, then chooses a data source:
	 * online and logged in sends message 1, online but logged out shows the login prompt, and
	 * offline loads the database cache.
	 */
	private void init() {
		broad = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(LOGIN_REFRESH);
		registerReceiver(broad, intentFilter);
		this.setBitmap2FileDir("imgcatch");
		tv_title.setText("查违章");
		mapsArray = new ArrayList<HashMap<String, Object>>();
		Drawable draw = getResources().getDrawable(R.drawable.wzupdate);
		img_fresh.setImageDrawable(draw);
		list.setMenuCreator(this);
		list.setOnMenuItemClickListener(this);
		// The online path never reads the cache, so the list stays empty until the reply arrives.
		if (checkNetworkInfo()) {
			if (App.isLogin()) {
				mHandler.sendEmptyMessage(1);
			} else {
				DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号",
						"登录", "取消", this, null);
			}

		} else {
			ArrayList<HashMap<String, Object>> mapList = getValue();
			if (mapList != null && mapList.size() > 0) {
				mapsArray.addAll(mapList);
				// An empty cache leaves mAdapter null, and the list stays unbound until a reply
				// brings rows.
				if (mAdapter == null) {
					mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
							mapsArray, 1, this);
					list.setAdapter(mAdapter);
				} else {
					mAdapter.refresh(mapsArray);
				}
			}
		}

	}

	@OnClick({ R.id.weiz_detail_circle_contain,
			R.id.weiz_detail_circle_contain1, R.id.common_head_right_img_back,
			R.id.common_head_right_img_right })
	public void onClick(View view) {
		// Both containers open the add-car screen, gated on login; the header's right image
		// reloads by sending message 1.
		switch (view.getId()) {
		case R.id.weiz_detail_circle_contain:
		case R.id.weiz_detail_circle_contain1:
			if (App.isLogin()) {
				Intent mIntent = new Intent(this, ActivityChangeCar.class);
				mIntent.putExtra("title", "添加车辆");
				startActivity(mIntent);
			} else {
				DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号",
						"登录", "取消", this, null);
			}
			break;
		case R.id.common_head_right_img_back:
			finish();
			break;
		case R.id.common_head_right_img_right:
			mHandler.sendEmptyMessage(1);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle;
			switch (msg.what) {
			// Request body is {"client": tablet flag as text, "method": ..., "parameters": {uid,
			// sign}}; no bundle is passed, so if the reply Bundle lacks "flag", getInt returns 0
			// and the reply is treated as a list load.
			case 1:
				// 获取违章信息
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("uid",
						StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign",
						StringUtils.getString(App.getUserPar().get("sign")));
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "violation/getViolationList");
				map.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler,
						"", "正在请求数据", false);
				break;
			// msg.arg1 is the swiped row position; the bundle carries it with flag 2 so the reply
			// can find the row, and the request sends that row's id.
			case 2:
				// 删除违章车辆
				bundle = new Bundle();
				bundle.putInt("position", msg.arg1);
				bundle.putInt("flag", 2);
				HashMap<String, String> mapLettle1 = new HashMap<String, String>();
				mapLettle1.put("uid",
						StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle1.put("sign",
						StringUtils.getString(App.getUserPar().get("sign")));
				mapLettle1.put("id", StringUtils.getString(mapsArray.get(
						msg.arg1).get("id")));
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("client", App.isTabletDevice() + "");
				map1.put("method", "member/setUnMemberCar");
				map1.put("parameters", mapLettle1);
				handleHttp(StringUtils.getString(Json.toJson(map1)), mHandler,
						"", "正在请求数据", false, bundle);
				break;
			case 500:
				startActivity(new Intent(ActivityWeizSearchList.this,
						LoginActivity.class));
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:

				try {
					// Reply bundle holds the raw JSON under "net" plus whatever bundle went with
					// the request.
					Bundle bun = (Bundle) msg.obj;
					String netString = StringUtils.getString(bun.getString(
							"net")).trim();
					int flag = bun.getInt("flag");
					int postion = bun.getInt("position");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap
							.get("result")))) {
						// Removal reply: e.g. swiping row 3 sends position 3 and flag 2, so index
						// 3 leaves mapsArray, the adapter refreshes, the server message is
						// toasted, and ContentFragment.LOGIN_REFRESH is broadcast.
						if (flag == 2) {
							mapsArray.remove(postion);
							mAdapter.refresh(mapsArray);
							Toast(StringUtils.getString(netHashMap
									.get("message")));
							Intent mIntent = new Intent();
							mIntent.setAction(ContentFragment.LOGIN_REFRESH);
							sendBroadcast(mIntent);
						} else {
							// Cleared first so a reload replaces the rows rather than appending to
							// them.
							mapsArray.clear();
							// Expects data.list to be a list of row maps; a missing "data" object
							// makes this cast chain throw.
							ArrayList<HashMap<String, Object>> map2 = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) netHashMap
									.get("data")).get("list");
							if (map2 != null && map2.size() > 0) {
								mapsArray.addAll(map2);
								if (mAdapter == null) {
									mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
											mapsArray,
											1,
											ActivityWeizSearchList.this);
									list.setAdapter(mAdapter);
								} else {
									mAdapter.refresh(mapsArray);
								}
							} else {
								// The emptied list must reach the rows already shown.
								if (mAdapter != null) {
									mAdapter.refresh(mapsArray);
								}
								Toast("数据暂无");
							}
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally {
					// The finally makes sure the progress dialog closes even when parsing or a
					// cast throws.
					dismissDialog();
				}
			// A failed request only closes the dialog; mapsArray and the list stay as they were.
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Filled by ViewUtils.inject in getView and kept as the row view's tag for reuse.
	 */
	private class WeiZSearchViewHolder {
		@ViewInject(R.id.setting_acount_other_go)
		private ImageView img_go;
		@ViewInject(R.id.weiz_search_list_caricon)
		private ImageView img_icon;
		@ViewInject(R.id.weiz_search_list_content)
		private TextView tv_content;
		@ViewInject(R.id.weiz_search_list_title)
		private TextView tv_title;

		@OnClick({ R.id.setting_acount_other_go,
				R.id.weiz_search_list_caricon, R.id.weiz_search_list_title,
				R.id.weiz_search_list_content })
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.setting_acount_other_go:
			case R.id.weiz_search_list_caricon:
			case R.id.weiz_search_list_title:
			case R.id.weiz_search_list_content:
				// Each of the four views carries the row position as an Integer tag, read back
				// through its text form; the detail screen gets the position under "postion", that
				// row's map, and the whole list.
				Intent mIntent = new Intent(ActivityWeizSearchList.this,
						ActivityWeizSearchDetail.class);
				mIntent.putExtra(
						"postion",
						Integer.parseInt(StringUtils.getString(view.getTag())));
				mIntent.putExtra(
						"map",
						mapsArray.get(Integer
								.parseInt(StringUtils.getString(view.getTag()))));
				mIntent.putExtra("allmap", mapsArray);
				startActivity(mIntent);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Adds one item to each row's menu, 5 times the activity_vertical_margin dimension wide; e.g.
	 * a 16 px dimension gives 80 px. onMenuItemClick ignores the index, so this item triggers the
	 * removal.
	 */
	@Override
	public void create(SwipeMenu menu) {
		// create delete item
		SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
		// set item background
		openItem.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18, 0x5E)));
		// set item width
		openItem.setWidth((int) getResources().getDimension(
				R.dimen.activity_vertical_margin)
				* 5);
		// set a icon
		openItem.setIcon(R.drawable.wzdelete_swipe_list);
		// add to menu
		menu.addMenuItem(openItem);
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Goes through the handler so the removal request is built in one place, with the position
		// in arg1.
		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		msg.arg1 = position;
		msg.obj = mapsArray.get(position);
		mHandler.sendMessage(msg);
		return false;
	}

	@Override
	public View getView(int postion, View convertView, int flag) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.activity_weiz_search_list_item, null);
			WeiZSearchViewHolder mHolder = new WeiZSearchViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		WeiZSearchViewHolder mHolder = (WeiZSearchViewHolder) convertView
				.getTag();
		// picUrl is a nested map, from the server reply or built by getValue; without it no image
		// call is made.
		HashMap<String, String> headMap = (HashMap<String, String>) mapsArray
				.get(postion).get("picUrl");
		if (headMap != null)
			showImage(mHolder.img_icon, headMap.get("url"));
		mHolder.tv_title.setText(StringUtils.getString(mapsArray.get(postion)
				.get("carNum")));
		// The three figures are joined as colored HTML fragments, set once and then appended.
		mHolder.tv_content.setText(Html.fromHtml("违章 <font color='#83cf53' >"
				+ StringUtils.getString(mapsArray.get(postion).get("total"))
				+ "</font>  \t"));
		mHolder.tv_content.append(Html.fromHtml("罚款 <font color='#83cf53' >"
				+ StringUtils.getString(mapsArray.get(postion).get("money"))
				+ "</font>  \t"));
		mHolder.tv_content.append(Html.fromHtml("扣分 <font color='#83cf53' >"
				+ StringUtils.getString(mapsArray.get(postion).get("score"))
				+ "</font>"));
		mHolder.img_go.setTag(postion);
		mHolder.img_icon.setTag(postion);
		mHolder.tv_content.setTag(postion);
		mHolder.tv_title.setTag(postion);
		return convertView;
	}

	@Override
	protected void onStop() {
		// The cache is rewritten only when the network is up; offline, the table is left as it is.
		if (checkNetworkInfo()) {
			saveDBValue();
		}
		super.onStop();
	}

	/**
	 * Loads every WeizCarPO row, round-trips it through JSON to get plain maps, then nests each
	 * "url" under "picUrl" so the rows match the server's shape. Returns null on a DbException, a
	 * null result or an empty table.
	 */
	private ArrayList<HashMap<String, Object>> getValue() {
		try {
			ArrayList<WeizCarPO> arrayList = (ArrayList<WeizCarPO>) mDbUtils
					.findAll(WeizCarPO.class);
			if (arrayList == null)
				return null;
			ArrayList list = (ArrayList) Json.fromJson(Json.toJson(arrayList));
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("url",
							StringUtils.getString(((HashMap<String, String>) list
									.get(i)).get("url")));
					((HashMap<String, Object>) list.get(i)).put("picUrl", map);
				}
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存数据库
	 */
	private void saveDBValue() {
		if (mapsArray != null && mapsArray.size() > 0) {
			ArrayList<WeizCarPO> arrayList = new ArrayList<WeizCarPO>();
			WeizCarPO mCarPO = null;
			try {
				// Read before deleteAll so its buyCarDate, longKm, baoXian and yearJieZhi can be
				// copied onto every new row.
				mCarPO = mDbUtils.findFirst(WeizCarPO.class);
				mDbUtils.deleteAll(WeizCarPO.class);
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			for (int i = 0; i < mapsArray.size(); i++) {
				String id = StringUtils.getString(mapsArray.get(i).get("id"));
				String brandId = StringUtils.getString(mapsArray.get(i).get(
						"brandId"));
				String modelId = StringUtils.getString(mapsArray.get(i).get(
						"modelId"));
				String styleId = StringUtils.getString(mapsArray.get(i).get(
						"styleId"));
				String countryId = StringUtils.getString(mapsArray.get(i).get(
						"countryId"));
				String engineNum = StringUtils.getString(mapsArray.get(i).get(
						"engineNum"));
				String carNum = StringUtils.getString(mapsArray.get(i).get(
						"carNum"));
				String modelName = StringUtils.getString(mapsArray.get(i).get(
						"modelName"));
				String score = StringUtils.getString(mapsArray.get(i).get(
						"score"));
				String money = StringUtils.getString(mapsArray.get(i).get(
						"money"));
				String total = StringUtils.getString(mapsArray.get(i).get(
						"total"));
				String brandName = StringUtils.getString(mapsArray.get(i).get(
						"brandName"));
				// Falls back to "" when a row has no picUrl map.
				String url = "";
				HashMap<String, String> headMap = (HashMap<String, String>) mapsArray
						.get(i).get("picUrl");
				if (headMap != null)
					url = StringUtils.getString(headMap.get("url"));
				WeizCarPO po = new WeizCarPO();
				if (mCarPO != null) {
					po.setBuyCarDate(mCarPO.getBuyCarDate());
					po.setLongKm(mCarPO.getLongKm());
					po.setBaoXian(mCarPO.getBaoXian());
					po.setYearJieZhi(mCarPO.getYearJieZhi());
				}
				po.setBrandId(brandId);
				po.setCarNum(carNum);
				po.setCountryId(countryId);
				po.setEngineNum(engineNum);
				// id must be integer text, e.g. "12" becomes 12; anything else throws
				// NumberFormatException out of onStop.
				po.setId(Integer.parseInt(id));
				po.setModelId(modelId);
				po.setModelName(modelName);
				po.setMoney(money);
				po.setScore(score);
				po.setStyleId(styleId);
				po.setTotal(total);
				po.setBrandName(brandName);
				po.setUrl(url);
				arrayList.add(po);
				// Rows are saved one at a time; a failed save is logged and the loop continues
				// with the next row.
				try {
					mDbUtils.save(po);

				} catch (DbException e) {
					System.out.println("储存失败");
					e.printStackTrace();
				}
			}
		} else {
			try {
				mDbUtils.deleteAll(WeizCarPO.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only sets the flag; the reload itself waits for onResume.
			if (intent.getAction().equals(LOGIN_REFRESH)) {
				isFresh = true;
			}
		}

	}
}
