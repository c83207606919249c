/*
 * Shows the traffic-violation query details for one vehicle, with one ViewPager page and one
 * indicator dot for each query city. The vehicle map and a position come in through the starting
 * Intent. init then posts message 1 to mHandler, which builds a JSON request and passes it to
 * handleHttp. The handler then reads replies as a Bundle holding "net" and "flag", and a city-list
 * reply fills cityMapsArray and calls initPager. The popup menu edits the car, adds a city or
 * deletes the city on screen. A LOGIN_REFRESH broadcast only sets isFresh, so the next onResume
 * clears the pages and asks for the list again.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.adapter.FragmentViewPagerAdapter;
import com.welvolix.yunchebao.fragment.FragmentWeiZSearchListDetail;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.DialogUtils;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.NoScollerListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * @Description 违章查询详情
 * 
 */
public class ActivityWeizSearchDetail extends MyBaseActivity {
	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;// 头部标题
	@ViewInject(R.id.common_head_right_img_right)
	private ImageView img_more;// 更多按钮

	@ViewInject(R.id.weiz_detail_pager)
	private ViewPager pager;// 页卡

	private FragmentViewPagerAdapter adapter;// 适配器
	private ArrayList<ImageView> imgArrayList;// 用来显示引导的图片数组
	@ViewInject(R.id.home_guide_contain)
	private LinearLayout lin_contain;// 包含引导图片的容器
	@ViewInject(R.id.home_guide_contain_big)
	private RelativeLayout lin_contain_big;// 包含引导图片的大的容器
	/**
	 * Broadcast action registered in init; receiving it marks the screen for reload on the next
	 * onResume rather than reloading at once.
	 */
	static public String LOGIN_REFRESH = "com.welvolix.yunchebao.weizdetail.REFRESH";
	private MyBroadcastReceiver broad;

	private ArrayList<HashMap<String, Object>> mapsArray;
	private HashMap<String, Object> map;// 车辆的基本信息
	private ArrayList<Fragment> mFragmentsList;// fragment的集合
	private ArrayList<HashMap<String, Object>> cityMapsArray;// 城市信息的集合
	private PopupWindow window;
	private Dialog mDialog;// 对话框
	/**
	 * Index of the page on screen, updated by the pager listener in initPager and read by message
	 * 4 to pick the city whose violations are requested.
	 */
	private int postion;// 车辆所处在的配置信息集合的位置
	/**
	 * Set by MyBroadcastReceiver and cleared in onResume after refresh runs, so several broadcasts
	 * before a resume cause a single reload.
	 */
	private boolean isFresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate and ViewUtils.inject, so the @ViewInject fields
		// find their views when they are bound.
		setContentView(R.layout.activity_weiz_search_detail);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		App.addActivityStack(this);
		init();
	}

	private void init() {
		broad = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(LOGIN_REFRESH);
		registerReceiver(broad, intentFilter);
		tv_title.setText("查违章详情");
		imgArrayList = new ArrayList<ImageView>();
		mFragmentsList = new ArrayList<Fragment>();
		cityMapsArray = new ArrayList<HashMap<String, Object>>();
		mapsArray = (ArrayList<HashMap<String, Object>>) getIntent()
				.getSerializableExtra("allmap");
		map = (HashMap<String, Object>) getIntent().getSerializableExtra("map");
		// Falls back to 0 when the extra is absent.
		postion = getIntent().getIntExtra("postion", 0);
		// Without a vehicle map no request is made, and the pager stays empty.
		if (map != null) {
			// 获取地区信息
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.obj = StringUtils.getString(map.get("id"));
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		// A reload requested while another screen was on top runs here, once the user is back.
		if (isFresh) {
			refresh();
			isFresh = false;
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in init.
		unregisterReceiver(broad);
		super.onDestroy();
	}

	/**
	 * @Description 初始化页卡
	 */
	private void initPager() {
		// 添加引导
		addImageGuide();

		// Builds one detail fragment per city. Only the first fragment gets isOne=true, and each
		// fragment gets its city map as the "map" argument.
		for (int i = 0; i < cityMapsArray.size(); i++) {
			FragmentWeiZSearchListDetail mFragmentWeiZSearchListDetail = new FragmentWeiZSearchListDetail();
			Bundle bundle = new Bundle();
			if (i == 0) {
				bundle.putBoolean("isOne", true);
			}
			bundle.putSerializable("map", cityMapsArray.get(i));
			mFragmentWeiZSearchListDetail.setArguments(bundle);
			mFragmentsList.add(mFragmentWeiZSearchListDetail);
			adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
					pager, mFragmentsList);
			// Keeps postion and the indicator dots in step with the page the user swipes to.
			adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {

				@Override
				public void onExtraPageSelected(int i) {
					postion = i;
					// 改变图片指示标记
					changeImageShow(i);
				}
			});
		}
	}

	@Override
	@OnClick({ R.id.common_head_right_img_back,
			R.id.common_head_right_img_right, R.id.login_go })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_img_back:
			finish();
			break;
		// Opens the payment web page in ActivityWebDetail. The title, link and display flags
		// travel as Intent extras.
		case R.id.login_go:
			Intent mIntent = new Intent(this, ActivityWebDetail.class);
			mIntent.putExtra("name", "违章缴费");
			mIntent.putExtra("link",
					"http://carservice.example/static/weizhang/");
			mIntent.putExtra("isBrowse", "0");
			mIntent.putExtra("onlyShow", "Wiez");
			startActivity(mIntent);

			break;
		case R.id.common_head_right_img_right:
			showPopWindow();
			break;
		}

	}

	/**
	 * @Description 显示popupWindow
	 */
	// [pop项]
	private void showPopWindow() {
		// The popup is inflated once and reused. Its item clicks are bound to mHolder by
		// ViewUtils.inject.
		if (window != null) {
			window.showAsDropDown(img_more);
		} else {
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_weiz_detail_pop_item, null);
			mHolder = new PopViewHolder();
			ViewUtils.inject(mHolder, view);
			window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, false);
			// A background drawable is set so that setOutsideTouchable lets a touch outside the
			// popup dismiss it.
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setOutsideTouchable(true);
			window.setFocusable(true);
			window.showAsDropDown(img_more);
		}
	}

	/**
	 * @Description 显示对话框
	 * @param title
	 * @param content
	 */
	@Override
	protected void showProgressDialog(String title, String content,
			boolean Cancelable) {
		// A new dialog is created only when none is showing, so repeated requests do not stack
		// dialogs. StringUtils.checkNull decides whether the given content or the default text is
		// shown.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = DialogUtils.progressDialogNoProgressBar(title,
					!StringUtils.checkNull(content) ? "正在获取数据" : content, this, Cancelable);
		}
	}

	/**
	 * @Description 关闭对话框
	 */
	@Override
	protected void dismissDialog() {
		// Skips dismissing while the activity is finishing, for example after a delete reply calls
		// finish.
		if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * @Description 添加引导图片
	 */
	private void addImageGuide() {
		// With 3 cities, three dots are added: dot 0 gets wzyd1 (current) and dots 1 and 2 get
		// wzyd2. With a single city no dots are made and the whole indicator area is hidden.
		int count = cityMapsArray.size();
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				ImageView mImageView = new ImageView(this);
				mImageView.setPadding(5, 0, 5, 0);
				if (i == 0) {
					mImageView.setImageResource(R.drawable.wzyd1);
				} else {
					mImageView.setImageResource(R.drawable.wzyd2);
				}
				lin_contain.addView(mImageView);
				imgArrayList.add(mImageView);
			}
		} else {
			lin_contain_big.setVisibility(View.GONE);
		}
	}

	/**
	 * @Description 改变引导图片显示
	 * @param idex
	 */
	private void changeImageShow(int idex) {
		// For idex 2 of 3 dots, dot 2 becomes wzyd1 and the others wzyd2. With one city the list
		// is empty and nothing changes.
		int count = imgArrayList.size();
		for (int i = 0; i < count; i++) {
			if (i == idex) {
				imgArrayList.get(i).setImageResource(R.drawable.wzyd1);
			} else {
				imgArrayList.get(i).setImageResource(R.drawable.wzyd2);
			}
		}
	}

	/**
	 * @Description 刷新当前数据
	 */
	private void refresh() {
		if (map != null) {
			// Drops the old indicator dots, city data and pages before the list is requested again.
			lin_contain.removeAllViews();
			cityMapsArray.clear();
			imgArrayList.clear();
			mFragmentsList.clear();
			// 获取地区信息
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.obj = StringUtils.getString(map.get("id"));
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Linear scan comparing each city's "cityName" with cityNames. Returns false when the list is
	 * null or empty, or when no name matches.
	 */
	public boolean containCatch(String cityNames, int postion) {
		if (cityMapsArray != null && cityMapsArray.size() > 0) {
			for (int i = 0; i < cityMapsArray.size(); i++) {
				String cityName = StringUtils.getString(cityMapsArray.get(i).get(
						"cityName"));
				if (Strings.equals(cityName, cityNames)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;

	}

	// [handlerStart]
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Codes 1, 3 and 4 build and send requests. REQUEST_OK_1008611 and REQUEST_ERROR_10086
			// carry the replies back into this same handler.
			switch (msg.what) {
			// 获取列表数据
			case 1:
				// Every request wraps carId or id plus the user's uid and sign from App.getUserPar
				// under "parameters", beside "client" and "method", and is sent as a JSON string.
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("carId", StringUtils.getString(msg.obj));
				mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "violation/getViolationAreaList");
				map.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "正在请求数据",
						false);
				break;
			// 删除城市
			case 3:
				// Flag 3 travels with the request so the reply branch knows to finish the
				// activity.
				Bundle bun = new Bundle();
				bun.putInt("flag", 3);

				HashMap<String, String> mapThird = new HashMap<String, String>();
				// Deletes the city of the page on screen.
				mapThird.put(
						"id",
						StringUtils.getString(cityMapsArray.get(pager.getCurrentItem()).get(
								"id")));
				mapThird.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				mapThird.put("sign", StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> mapThirdTemp = new HashMap<String, Object>();
				mapThirdTemp.put("client", App.isTabletDevice() + "");
				mapThirdTemp.put("method", "violation/deleteCity");
				mapThirdTemp.put("parameters", mapThird);
				handleHttp(StringUtils.getString(Json.toJson(mapThirdTemp)), mHandler, "",
						"正在请求数据", false, bun);
				break;
			// 查看违章信息
			case 4:
				// Flag 4 marks the reply as a violation-info list for the city at postion.
				Bundle bunFourth = new Bundle();
				bunFourth.putInt("flag", 4);

				HashMap<String, String> mapFour = new HashMap<String, String>();
				mapFour.put(
						"id",
						StringUtils.getString(cityMapsArray.get(postion).get(
								"id")));
				mapFour.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				mapFour.put("sign", StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> mapFourTemp = new HashMap<String, Object>();
				mapFourTemp.put("client", App.isTabletDevice() + "");
				mapFourTemp.put("method", "violation/getViolationInfoList");
				mapFourTemp.put("parameters", mapFour);
				handleHttp(StringUtils.getString(Json.toJson(mapFourTemp)), mHandler, "",
						"正在请求数据", false, bunFourth);
				break;
			// The finally block closes the progress dialog even when parsing or a cast throws. The
			// exception still propagates after that.
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun1 = (Bundle) msg.obj;
					String netString = StringUtils.getString(bun1.getString("net")).trim();
					// Bundle.getInt yields 0 when no "flag" was stored. Such replies, and any
					// other flag besides 3 and 4, take the city-list branch.
					int flag = bun1.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("result")))) {
						// 删除城市
						if (flag == 3) {
							Toast(StringUtils.getString(netHashMap.get("message")));
							// The city is gone on the server, so the screen closes instead of
							// rebuilding its pages.
							finish();
							// 违章信息
						} else if (flag == 4) {
							HashMap<String, Object> dataMap = (HashMap<String, Object>) netHashMap
									.get("data");
							if (dataMap != null) {
								ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) dataMap
										.get("list");
							}
							// 数据列表
						} else {
							HashMap<String, Object> dataMap = (HashMap<String, Object>) netHashMap
									.get("data");
							if (dataMap != null) {
								ArrayList<HashMap<String, Object>> cityMapsArraTemp = (ArrayList<HashMap<String, Object>>) dataMap
										.get("list");
								// Only a non-empty list adds pages. The server's message is shown
								// as a toast either way.
								if (cityMapsArraTemp != null
										&& cityMapsArraTemp.size() > 0) {
									cityMapsArray.addAll(cityMapsArraTemp);
									initPager();
								}
							}
							Toast(StringUtils.getString(netHashMap.get("message")));
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally {
					dismissDialog();
				}
				break;
			// A failed request only closes the dialog; the pages stay as they were.
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		}
	};

	// listView条目的holder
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

	// [holder]
	private class GallViewHolder {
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

		private int postion;

		@OnClick({ R.id.weiz_search_detail_refresh })
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.weiz_search_detail_refresh:
				// Shows a toast and stops when checkNetworkInfo reports no connection.
				if (!checkNetworkInfo()) {
					Toast("网络异常");
					return;
				}
				break;
			}
		}
	};

	private PopViewHolder mHolder;

	// [popListener]
	private class PopViewHolder {
		@ViewInject(R.id.weiz_item1)
		private TextView tv_item1;
		@ViewInject(R.id.weiz_item2)
		private TextView tv_item2;
		@ViewInject(R.id.weiz_item3)
		private TextView tv_item3;

		@OnClick({ R.id.weiz_item1, R.id.weiz_item2, R.id.weiz_item3 })
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.weiz_item3:
				// Deleting needs at least two cities, so one always remains. With exactly one,
				// only a toast is shown.
				if (cityMapsArray.size() > 1) {
					mHandler.sendEmptyMessage(3);
				} else {
					Toast("至少保留一个城市的违章信息");
				}
				break;
			case R.id.weiz_item1:
				// Editing passes the car map and the city of the page on screen to
				// ActivityChangeCar in update mode.
				if (cityMapsArray.size() > 0) {
					Intent mIntent = new Intent(ActivityWeizSearchDetail.this,
							ActivityChangeCar.class);
					mIntent.putExtra("map", map);
					mIntent.putExtra("isUpdate", true);
					mIntent.putExtra("cityMapsArray", cityMapsArray
							.get(pager.getCurrentItem()));
					mIntent.putExtra("title", "修改车辆信息");
					startActivity(mIntent);
				} else {
					Toast("你还没有添加查询城市");
				}
				break;
			case R.id.weiz_item2:

				// Adding a city needs no existing city, so it is not guarded by the list size.
				Intent mIntent1 = new Intent(ActivityWeizSearchDetail.this,
						ActivityChangeCar.class);
				mIntent1.putExtra("map", map);
				mIntent1.putExtra("isChangeCity", true);
				mIntent1.putExtra("title", "添加查询城市");
				startActivity(mIntent1);
				break;
			}
			// Runs after every item, so the popup closes whichever choice was made.
			window.dismiss();

		}
	}

	// [广播接收者]
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the flag is set here; the reload itself waits for onResume.
			if (intent.getAction().equals(LOGIN_REFRESH)) {
				isFresh = true;
			}

		}
	}

	// [fragment传递参数使用的holder]
	private class PagerViewHolder {
		public ArrayList<HashMap<String, Object>> citySingleMap;// 城市单个需要查询的信息集合
		public CommonBaseAdapter<HashMap<String, Object>> mAdapter;
		public int postion;

	}

}
