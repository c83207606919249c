/*
 * Runs the home screen. After a network location fix, it walks a chain of handler messages that
 * loads weather, address, provincial oil prices, banner ads and today's driving-restriction
 * numbers. Each step reads a per-city ShareUtils cache when one is stored and sends a request
 * otherwise. Every step and every response passes through mHandler: the message number picks the
 * step, and the "flag" in the request Bundle tells the response branch which step answered.
 * Violation data for the logged-in user is loaded separately by message 1 and copied into the
 * WeizCarPO table. Tapping a module icon sets modelId and name, then sends message 7, which opens
 * a detail page or a module page.
 */
package com.welvolix.yunchebao.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.adapter.ImagePagerAdapter;
import com.welvolix.yunchebao.fragment.base.MyBaseFragment;
import com.welvolix.yunchebao.po.WeizCarPO;
import com.welvolix.yunchebao.ui.ActivityAicManage;
import com.welvolix.yunchebao.ui.ActivityGuideMap;
import com.welvolix.yunchebao.ui.ActivityNear;
import com.welvolix.yunchebao.ui.ActivityOilMap;
import com.welvolix.yunchebao.ui.ActivityStopMap;
import com.welvolix.yunchebao.ui.ActivityWebActivities;
import com.welvolix.yunchebao.ui.ActivityWebDetail;
import com.welvolix.yunchebao.ui.ActivityWebModel;
import com.welvolix.yunchebao.ui.ActivityWeizSearchList;
import com.welvolix.yunchebao.ui.HomepageActivity;
import com.welvolix.yunchebao.ui.LoginActivity;
import com.welvolix.yunchebao.ui.MallActivity;
import com.welvolix.yunchebao.ui.OriginalAccessoriesActivity;
import com.welvolix.yunchebao.util.GPSLocationListener;
import com.welvolix.yunchebao.util.MyAMapLocalWeatherListener;
import com.welvolix.yunchebao.util.MyAMapLocationListener;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.util.ShareUtils;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.DialogUtils;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * 页面 首页
 * 
 */
@SuppressLint("ValidFragment")
public class ContentFragment extends MyBaseFragment implements
		ViewPager.OnPageChangeListener, ImagePagerAdapter.GetView {
	// 经度 维度 区 城市 省份 定位城市编号
	private double Latitude, Longitude;
	private String cityCode;
	/**
	 * City is the key for every ShareUtils cache read and write below. It is set only by message
	 * 1000, so any lookup made before the first location fix uses a null City.
	 */
	private String Province, City, District, imei;
	private GPSLocationListener mGpsLocationListener;
	/**
	 * Non-null only between startLocation and stopLocation. stopLocation destroys it and sets it
	 * to null, so each startLocation gets a new instance.
	 */
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Created once and reused by every startLocation call. It is built with mHandler, so the
	 * location results it reports arrive on this fragment's handler.
	 */
	private MyAMapLocationListener mlocation;

	/**
	 * Set in initData by casting getActivity(), so the host must be a HomepageActivity or that
	 * cast throws ClassCastException. Every handler branch and cache lookup reads it, so nothing
	 * may run before initData.
	 */
	private HomepageActivity mContext;
	@ViewInject(R.id.home_pager)
	private AutoScrollViewPager pager_cycle;
	@ViewInject(R.id.home_guide_contain)
	private LinearLayout lin_contain;
	@ViewInject(R.id.content_daijiao_count_img)
	private ImageView img_weiz;
	@ViewInject(R.id.content_aiche_txt22)
	private TextView tv_aiche_txt22;
	@ViewInject(R.id.content_jiayou_name2)
	private TextView tv_qiyou_name2;
	@ViewInject(R.id.content_daijiao_txt)
	private TextView tv_daijiao;

	@ViewInject(R.id.content_aiche_txt2)
	private TextView tv_aiche_txt2;

	@ViewInject(R.id.content_jiayou_price2)
	private TextView tv_qiyou_price2;

	@ViewInject(R.id.content_jiayou_price3)
	private TextView tv_qiyou_price3;

	@ViewInject(R.id.content_jiayou_price1)
	private TextView tv_qiyou_price1;

	@ViewInject(R.id.content_jiayou_price4)
	private TextView tv_qiyou_price4;

	@ViewInject(R.id.content_jiayou_name1)
	private TextView tv_qiyou_name1;

	@ViewInject(R.id.content_oil_price_ccontain)
	private LinearLayout mLayout;

	@ViewInject(R.id.content_jiayou_name3)
	private TextView tv_qiyou_name3;

	@ViewInject(R.id.content_jiayou_name4)
	private TextView tv_qiyou_name4;
	@ViewInject(R.id.content_daijiao_count)
	private TextView tv_count;

	@ViewInject(R.id.content_weather_icon)
	private ImageView img_weather;

	@ViewInject(R.id.content_aiche_txt1)
	private TextView tv_aiche_txt1;

	@ViewInject(R.id.content_weather_des)
	private TextView tv_weather_desc;

	@ViewInject(R.id.content_weather_text)
	private TextView tv_weather_txt;

	@ViewInject(R.id.ll_other)
	private LinearLayout ll_other;

	@ViewInject(R.id.content_aiche_txt)
	private TextView content_aiche_txt;
	@ViewInject(R.id.content_daijiao_car)
	private TextView tv_car_name;

	@ViewInject(R.id.content_aiche_date)
	private TextView tv_car_date;
	@ViewInject(R.id.content_addr_txt)
	private TextView tv_addr;
	/**
	 * Dot views in ad order: index i is the dot for adMapArrays entry i, which changeImageShow
	 * depends on.
	 */
	private ArrayList<ImageView> imgArrayList;
	/**
	 * Ad entries read from "data". getView uses each entry's "icon" map url, its "link" and its
	 * "name". Every page index is reduced modulo this list's size, so the list must not be empty
	 * once the adapter is set.
	 */
	private ArrayList<HashMap<String, Object>> adMapArrays;

	/**
	 * Module id written by onClick before message 7 and read by getLinkData and the flag 7
	 * response. The pair modelId "6" with link "0" is what switches ll_other off.
	 */
	private String modelId;
	/**
	 * Module title passed to ActivityWebModel. It is the field and not the local variables of the
	 * same name inside the flag 7 branch.
	 */
	private String name;
	/**
	 * True only for the request that initData sends when the stored audit type is set. It keeps
	 * that response from opening ActivityWebDetail. Message 7 resets it before each user-triggered
	 * request.
	 */
	private boolean isAudit = false;
	/**
	 * The geocode response's "data.list" map. Its "province" entry's "id" goes into the oil-price
	 * request. Message 5 is sent only from the flag 4 branch, right after this is assigned.
	 */
	private HashMap<String, Object> addrMap;
	private MyBroadcastReceiver broad;
	// 获取当前的星期 限行使用
	private int xingQi;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Loads violation data, but only when a user is logged in; otherwise the message does
			// nothing. A non-empty cached reply for City is rendered directly, and anything else
			// sends a request whose reply comes back with flag 1.
			case 1:// 刷新违章数据
				if (App.isLogin()) {
					if (ShareUtils.getIllegalShare(mContext, City) != null
							&& !ShareUtils.getIllegalShare(mContext, City)
									.equals("")) {
						// The cached text is the whole earlier server reply. Its "data" object
						// holds "list", one map per bound car.
						HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
								.fromJson(ShareUtils.getIllegalShare(mContext,
										City));
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) netHashMap
								.get("data")).get("list");
						// The car table is rewritten only when the list has entries. An empty list
						// leaves the stored cars untouched.
						if (dataList != null && dataList.size() > 0) {
							saveDBValue(dataList);
						}
						img_weiz.setVisibility(View.VISIBLE);
						if (dataList != null && dataList.size() > 0) {
							// Only the first car drives the labels. For example, an entry with
							// total 3, score 6 and money 200 shows " 3" in the count and
							// "违章3次\t扣分6分\t罚款200元" in the summary line.
							tv_count.setText(" "
									+ StringUtils.getString(dataList.get(0).get(
											"total")));
							tv_car_name.setText(StringUtils
									.getString(dataList.get(0).get("carNum")));
							tv_daijiao.setText("违章"
									+ StringUtils.getString(dataList.get(0)
											.get("total")) + "次\t扣分"
									+ StringUtils.getString(dataList.get(0)
											.get("score")) + "分\t罚款"
									+ StringUtils.getString(dataList.get(0)
											.get("money")) + "元");
						} else {
							// With no cars, the labels show zero counts and "未绑定" (not bound) as
							// the car name.
							tv_count.setText(" 0");
							tv_car_name.setText("未绑定");
							tv_daijiao.setText("违章0次\t扣分0分\t罚款0元");
						}
						// Stores the first car number, or an empty string when there is none, as
						// the user's "carName".
						App.saveUserPar(
								"carName",
								StringUtils
										.getString((dataList != null && dataList
												.size() > 0) ? dataList.get(0)
												.get("carNum") : ""));
						// Tells MenuFragment's receiver to refresh now that the car data is known.
						// This action is MenuFragment.LOGIN_REFRESH, not this class's
						// LOGIN_REFRESH, so this fragment's own receiver does not fire and loop
						// back into message 1.
						Intent mIntent = new Intent();
						mIntent.setAction(MenuFragment.LOGIN_REFRESH);
						mContext.sendBroadcast(mIntent);
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("flag", 1);
						HashMap<String, String> params = new HashMap<String, String>();
						// The logged-in user's "uid" and "sign" stored by App identify the caller
						// to violation/getViolationList.
						params.put("uid",
								StringUtils.getString(App.getUserPar().get(
										"uid")));
						params.put("sign",
								StringUtils.getString(App.getUserPar().get(
										"sign")));
						HashMap<String, Object> requestMap = new HashMap<String, Object>();
						// "client" holds the device type as text, "2" for a tablet or "1" for a phone.
						requestMap.put("client", "" + App.isTabletDevice() + "");
						requestMap.put("method",
								"violation/getViolationList");
						requestMap.put("parameters", params);
						handleHttp(StringUtils.getString(Json
								.toJson(requestMap)), mHandler, "", "", false,
								bundle);
					}
				}
				break;
			case 2:// 天气
				// Weather step, the first step after a location fix. A cached reply for City is
				// rendered, and then the chain moves on to message 4.
				if (ShareUtils.getWeatherShare(mContext, City) != null
						&& !ShareUtils.getWeatherShare(mContext, City).equals(
								"")) {

					System.out.println("天气==============="
							+ ShareUtils.getWeatherShare(mContext, City));
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(ShareUtils.getWeatherShare(mContext, City));
					// Reads results[0].weather_data[0]. The "weather" text names the condition and
					// "temperature" carries the degrees; HandleWearther needs both.
					ArrayList<HashMap<String, Object>> weartherMap = (ArrayList<HashMap<String, Object>>) netHashMap
							.get("results");

					if (weartherMap != null && weartherMap.size() > 0) {
						System.out.println("第一项==========="
								+ weartherMap.get(0).get("weather_data"));
						ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) weartherMap
								.get(0).get("weather_data");
						if (arrayList != null && arrayList.size() > 0) {
							tv_weather_txt.setText(StringUtils
									.getString(arrayList.get(0).get("weather")));
							HandleWearther(StringUtils.getString(arrayList
									.get(0).get("weather")), StringUtils
									.getString(arrayList.get(0).get(
											"temperature")));
						}
					}
					// setCompoundDrawables draws nothing unless the drawable's bounds are set, so
					// the intrinsic minimum size is applied first. The map icon sits above the
					// district name.
					Drawable drawable = mContext.getResources().getDrawable(
							R.drawable.indexmap);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_addr.setCompoundDrawables(null, drawable, null, null);
					tv_addr.setText(StringUtils.getString(District));
					// Continues the chain: message 4 asks for the geocoded address, and its reply
					// leads to oil prices.
					mHandler.sendEmptyMessage(4);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 2);
					// Sends a direct POST with a 5000 ms timeout to the Baidu weather endpoint,
					// with location written as longitude then latitude. MyRequestCallBack posts
					// the reply back to mHandler carrying flag 2, and the common response block
					// then moves on to message 4 even if parsing fails.
					HttpUtils_2 httpUtils = new HttpUtils_2();
					httpUtils.configTimeout(5000);
					RequestParams params = new RequestParams();
					httpUtils
							.send(HttpRequest.HttpMethod.POST,
									"http://api.map.baidu.com/telematics/v3/weather?location="
											+ Longitude
											+ ","
											+ Latitude
											+ "&output=json&ak=YOUR_BAIDU_API_KEY",
									params, new MyRequestCallBack(mHandler,
											bundle));
				}
				break;

			case 5:// 油价
				// Oil step. Keys "o90", "o93", "o97" and "o0" fill price labels 1 to 4 in that
				// order. A missing "data" keeps the container hidden but still moves on to ads.
				if (ShareUtils.getOilShare(mContext, City) != null
						&& !ShareUtils.getOilShare(mContext, City).equals("")) {
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(ShareUtils.getOilShare(mContext, City));
					HashMap<String, String> dataHashMap = (HashMap<String, String>) netHashMap
							.get("data");
					if (dataHashMap != null) {
						mLayout.setVisibility(View.VISIBLE);
						tv_qiyou_price1.setText(StringUtils.getString(dataHashMap
								.get("o90")));
						tv_qiyou_price2.setText(StringUtils.getString(dataHashMap
								.get("o93")));
						tv_qiyou_price3.setText(StringUtils.getString(dataHashMap
								.get("o97")));
						tv_qiyou_price4.setText(StringUtils.getString(dataHashMap
								.get("o0")));
					}
					mHandler.sendEmptyMessage(6);

				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 5);
					// If the geocode reply had no "province" map, the request goes out without
					// provinceId.
					HashMap<String, String> provionce = (HashMap<String, String>) addrMap
							.get("province");
					HashMap<String, String> params = new HashMap<String, String>();
					if (provionce != null)
						params.put("provinceId",
								StringUtils.getString(provionce.get("id")));
					HashMap<String, Object> requestMap = new HashMap<String, Object>();
					requestMap.put("client", "" + App.isTabletDevice() + "");
					requestMap.put("method", "card/getOilPrice");
					requestMap.put("parameters", params);
					handleHttp(StringUtils.getString(Json.toJson(requestMap)),
							mHandler, "", "", false, bundle);
				}
				break;
			case 6:// 广告

				// Ad step. Cached entries are appended to adMapArrays and the pager is rebuilt,
				// then message 8 starts the restriction step. On a request, the response block
				// sends 8 after flag 6.
				if (ShareUtils.getAdShare(mContext, City) != null
						&& !ShareUtils.getAdShare(mContext, City).equals("")) {

					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(ShareUtils.getAdShare(mContext, City));
					ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) netHashMap
							.get("data");
					if (dataList != null && dataList.size() > 0) {
						adMapArrays.addAll(dataList);
						initPager();
					}
					mHandler.sendEmptyMessage(8);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("modelId", StringUtils.getString(0));
					HashMap<String, Object> requestMap = new HashMap<String, Object>();
					requestMap.put("client", "" + App.isTabletDevice() + "");
					requestMap.put("method", "link/getADList");
					requestMap.put("parameters", params);
					handleHttp(StringUtils.getString(Json.toJson(requestMap)),
							mHandler, "", "", false, bundle);
				}
				break;
			// Address step. It has no cache, so every pass asks public/getGeocode for the current
			// coordinates. The flag 4 reply stores addrMap and sends 5.
			case 4: {// 地址
				Bundle bundle3 = new Bundle();
				bundle3.putInt("flag", 4);
				HashMap<String, String> params3 = new HashMap<String, String>();
				params3.put("lng", StringUtils.getString(Longitude));
				params3.put("lat", StringUtils.getString(Latitude));
				HashMap<String, Object> requestMap3 = new HashMap<String, Object>();
				requestMap3.put("client", "" + App.isTabletDevice() + "");
				requestMap3.put("method", "public/getGeocode");
				requestMap3.put("parameters", params3);
				handleHttp(StringUtils.getString(Json.toJson(requestMap3)),
						mHandler, "", "", false, bundle3);
				break;
			}
			case 8:// 限行
				// Restriction step, the last in the chain. "data" maps the day keys "W1" to "W7"
				// to either "不限行" (no restriction) or a comma-separated pair of plate endings.
				if (ShareUtils.getLimitShare(mContext, City) != null
						&& !ShareUtils.getLimitShare(mContext, City).equals("")) {
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(ShareUtils.getLimitShare(mContext, City));
					HashMap<String, String> mapXX = (HashMap<String, String>) netHashMap
							.get("data");
					String XQStr;
					// Example: on a Wednesday DAY_OF_WEEK is 4, so xingQi is 3 and the key is
					// "W3". On a Sunday xingQi is 0 and falls through to "W7".
					if (xingQi == 1) {
						XQStr = "W1";
					} else if (xingQi == 2) {
						XQStr = "W2";
					} else if (xingQi == 3) {
						XQStr = "W3";
					} else if (xingQi == 4) {
						XQStr = "W4";
					} else if (xingQi == 5) {
						XQStr = "W5";
					} else if (xingQi == 6) {
						XQStr = "W6";
					} else {
						XQStr = "W7";
					}
					String xxValue = mapXX.get(XQStr);
					if (Strings.equals(xxValue, "不限行")) {
						tv_aiche_txt1.setText("限行尾号\t不限行");
					} else {
						tv_aiche_txt2.setVisibility(View.VISIBLE);
						tv_aiche_txt22.setVisibility(View.VISIBLE);
						// The value must contain a comma. "1,6" shows "1" and "6" in the two
						// labels, but a value with no comma has only parts[0], and reading
						// parts[1] throws ArrayIndexOutOfBoundsException.
						String[] parts = xxValue.split(",");
						tv_aiche_txt2.setText(parts[0]);
						tv_aiche_txt22.setText(parts[1]);
					}
				} else {
					Bundle bundle3 = new Bundle();
					bundle3.putInt("flag", 8);
					HashMap<String, String> params3 = new HashMap<String, String>();
					params3.put("cityName", StringUtils.getString(City));
					HashMap<String, Object> requestMap3 = new HashMap<String, Object>();
					requestMap3.put("client", "" + App.isTabletDevice() + "");
					requestMap3.put("method", "link/getLimitLineInfo");
					requestMap3.put("parameters", params3);
					handleHttp(StringUtils.getString(Json.toJson(requestMap3)),
							mHandler, "", "", false, bundle3);
				}
				break;
			case 7:// 模块链接
				// A user tap always gets navigation, so the audit guard is cleared before asking
				// for the module's links.
				isAudit = false;
				getLinkData(modelId);
				break;
			// Opens the login screen. mHandler is handed to the login prompt dialog in onClick.
			case 500:
				startActivity(new Intent(mContext, LoginActivity.class));
				break;
			case 1000:// 定位结果
				// Location result. A null obj is ignored, and locating keeps running until a
				// non-null fix arrives.
				if (msg.obj != null) {
					AMapLocation location = (AMapLocation) msg.obj;
					Latitude = location.getLatitude();
					Longitude = location.getLongitude();
					Bundle locBundle = location.getExtras();
					// Without extras, only the coordinates change, and City keeps its old value
					// for cache keys.
					if (locBundle != null) {
						cityCode = locBundle.getString("citycode");
						Province = location.getProvince();
						City = location.getCity();
						District = location.getDistrict();
					}
					// Updates stop after the first usable fix, so the chain runs once per
					// startLocation call.
					stopLocation();
					mHandler.sendEmptyMessage(2);
				}
				break;
			case 1001:
				Toast("天气请求失败");
				break;
			// Every handleHttp and MyRequestCallBack reply arrives here as a Bundle. "net" is the
			// raw body and "flag" is the step that asked.
			case MyRequestCallBack.REQUEST_OK_1008611:// 网络请求返回
				Bundle bun = (Bundle) msg.obj;
				String netString = "";
				int flag = 0;
				// A missing Bundle leaves an empty body and flag 0. Parsing then fails or matches
				// no flag, and the catch or the shared tail handles it.
				if (bun != null) {
					netString = StringUtils.getString(bun.getString("net"))
							.trim();
					flag = bun.getInt("flag");
				}

				try {
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					// Replies from this app's server carry "result", which checkState tests. The
					// Baidu weather reply is recognized instead by its "status" in the later
					// branches.
					if (checkState(StringUtils.getString(netHashMap
							.get("result")))) {
						// Same rendering as message 1, but this path first caches the fresh reply
						// under City so the next message 1 can skip the request.
						if (flag == 1) {
							ShareUtils.setIllegalShare(mContext, netString,
									City);
							ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) netHashMap
									.get("data")).get("list");
							if (dataList != null && dataList.size() > 0) {
								saveDBValue(dataList);
							}
							img_weiz.setVisibility(View.VISIBLE);
							if (dataList != null && dataList.size() > 0) {
								tv_count.setText(" "
										+ StringUtils.getString(dataList.get(0)
												.get("total")));
								tv_car_name.setText(StringUtils
										.getString(dataList.get(0).get(
												"carNum")));
								tv_daijiao.setText("违章"
										+ StringUtils.getString(dataList.get(0)
												.get("total"))
										+ "次\t扣分"
										+ StringUtils.getString(dataList.get(0)
												.get("score"))
										+ "分\t罚款"
										+ StringUtils.getString(dataList.get(0)
												.get("money")) + "元");
							} else {
								tv_count.setText(" 0");
								tv_car_name.setText("未绑定");
								tv_daijiao.setText("违章0次\t扣分0分\t罚款0元");
							}
							App.saveUserPar(
									"carName",
									StringUtils
											.getString((dataList != null && dataList
													.size() > 0) ? dataList
													.get(0).get("carNum") : ""));
							Intent mIntent = new Intent();
							mIntent.setAction(MenuFragment.LOGIN_REFRESH);
							mContext.sendBroadcast(mIntent);
						} else if (flag == 4) {
							HashMap<String, Object> dataHashMap = (HashMap<String, Object>) netHashMap
									.get("data");
							if (dataHashMap != null && dataHashMap.size() > 0) {
								addrMap = (HashMap<String, Object>) dataHashMap
										.get("list");
								mHandler.sendEmptyMessage(5);
							}
						} else if (flag == 5) {
							HashMap<String, String> dataHashMap = (HashMap<String, String>) netHashMap
									.get("data");
							if (dataHashMap != null) {
								mLayout.setVisibility(View.VISIBLE);
								tv_qiyou_price1.setText(StringUtils
										.getString(dataHashMap.get("o90")));
								tv_qiyou_price2.setText(StringUtils
										.getString(dataHashMap.get("o93")));
								tv_qiyou_price3.setText(StringUtils
										.getString(dataHashMap.get("o97")));
								tv_qiyou_price4.setText(StringUtils
										.getString(dataHashMap.get("o0")));
							}
							mHandler.sendEmptyMessage(6);
						} else if (flag == 6) {
							ShareUtils.setAdShare(mContext, netString, City);
							ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) netHashMap
									.get("data");
							if (dataList != null && dataList.size() > 0) {
								adMapArrays.addAll(dataList);
								initPager();
							}
						} else if (flag == 8) {
							// Restriction reply: cached under City, then rendered with the same
							// weekday-key lookup as message 8.
							ShareUtils.setLimitShare(mContext, netString, City);
							HashMap<String, String> mapXX = (HashMap<String, String>) netHashMap
									.get("data");
							String XQStr;
							if (xingQi == 1) {
								XQStr = "W1";
							} else if (xingQi == 2) {
								XQStr = "W2";
							} else if (xingQi == 3) {
								XQStr = "W3";
							} else if (xingQi == 4) {
								XQStr = "W4";
							} else if (xingQi == 5) {
								XQStr = "W5";
							} else if (xingQi == 6) {
								XQStr = "W6";
							} else {
								XQStr = "W7";
							}

							String xxValue = mapXX.get(XQStr);
							if (Strings.equals(xxValue, "不限行")) {
								tv_aiche_txt1.setText("限行尾号\t不限行");
							} else {
								tv_aiche_txt2.setVisibility(View.VISIBLE);
								tv_aiche_txt22.setVisibility(View.VISIBLE);
								String[] parts = xxValue.split(",");
								tv_aiche_txt2.setText(parts[0]);
								tv_aiche_txt22.setText(parts[1]);
							}
						} else if (flag == 7) {
							// "data" comes in two shapes: an object whose "list" holds the links,
							// or the list itself. Both are handled the same way below.
							if ((netHashMap.get("data") instanceof HashMap<?, ?>)) {
								ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) netHashMap
										.get("data")).get("list");
								if (dataList != null && dataList.size() > 0) {
									// The first link's "onlyShow" decides the page. "1" means show
									// a single detail page, and any other value opens the module
									// page with the whole list.
									if (Strings.equals(
											"1",
											StringUtils.getString(dataList.get(
													0).get("onlyShow")))) {
										// 详情
										String name = StringUtils
												.getString(dataList.get(0).get(
														"name"));
										String id = StringUtils
												.getString(dataList.get(0).get(
														"id"));
										String link = StringUtils
												.getString(dataList.get(0).get(
														"link"));
										String isBrowse = StringUtils
												.getString(dataList.get(0).get(
														"isBrowse"));
										String onlyShow = StringUtils
												.getString(dataList.get(0).get(
														"onlyShow"));
										// For modelId "6", a link of "0" turns audit mode on,
										// which hides ll_other and stores the flag that makes
										// initData repeat this check on the next start. Any other
										// outcome turns audit mode off.
										if (Strings.equals(modelId, "6")
												&& Strings.equals(link, "0")) {
											ll_other.setVisibility(View.GONE);
											ShareUtils.setAuditType(mContext,
													true);
										} else {
											ShareUtils.setAuditType(mContext,
													false);
											ll_other.setVisibility(View.VISIBLE);
											// Skipped for the startup check from initData, so that
											// quiet request only toggles ll_other and opens
											// nothing.
											if (!isAudit) {
												Intent mIntent = new Intent(
														getActivity(),
														ActivityWebDetail.class);
												mIntent.putExtra("name", name);
												mIntent.putExtra("id", id);
												mIntent.putExtra("link", link);
												mIntent.putExtra("isBrowse",
														isBrowse);
												mIntent.putExtra("onlyShow",
														onlyShow);
												startActivity(mIntent);
											}
										}
									} else {
										// Here name is the field set by onClick, since the local
										// variables of that name exist only in the onlyShow
										// branch. The full dataList goes in as extra "map".
										Intent mIntent = new Intent(
												getActivity(),
												ActivityWebModel.class);
										mIntent.putExtra("modelid", modelId);
										mIntent.putExtra("name", name);
										mIntent.putExtra("map", dataList);
										startActivity(mIntent);
									}
								}
							} else {
								// Same handling as above, for replies whose "data" is a plain
								// list.
								ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) netHashMap
										.get("data");
								if (dataList != null && dataList.size() > 0) {
									if (Strings.equals(
											"1",
											StringUtils.getString(dataList.get(
													0).get("onlyShow")))) {
										// 详情
										String name = StringUtils
												.getString(dataList.get(0).get(
														"name"));
										String id = StringUtils
												.getString(dataList.get(0).get(
														"id"));
										String link = StringUtils
												.getString(dataList.get(0).get(
														"link"));
										String isBrowse = StringUtils
												.getString(dataList.get(0).get(
														"isBrowse"));
										String onlyShow = StringUtils
												.getString(dataList.get(0).get(
														"onlyShow"));
										if (Strings.equals(modelId, "6")
												&& Strings.equals(link, "0")) {
											ll_other.setVisibility(View.GONE);
											ShareUtils.setAuditType(mContext,
													true);
										} else {
											ShareUtils.setAuditType(mContext,
													false);
											ll_other.setVisibility(View.VISIBLE);
											if (!isAudit) {
												Intent mIntent = new Intent(
														getActivity(),
														ActivityWebDetail.class);
												mIntent.putExtra("name", name);
												mIntent.putExtra("id", id);
												mIntent.putExtra("link", link);
												mIntent.putExtra("isBrowse",
														isBrowse);
												mIntent.putExtra("onlyShow",
														onlyShow);
												startActivity(mIntent);
											}
										}
									} else {
										Intent mIntent = new Intent(
												getActivity(),
												ActivityWebModel.class);
										mIntent.putExtra("modelid", modelId);
										mIntent.putExtra("name", name);
										mIntent.putExtra("map", dataList);
										startActivity(mIntent);
									}
								}
							}
						}
					} else if (Strings.equals("success", StringUtils
							.getString(StringUtils.getString(netHashMap
									.get("status")))) && (flag == 2)) {
						// Baidu weather reply, matched on a "status" of "success" together with
						// flag 2. It is cached under City and rendered like the cached path.
						ShareUtils.setWeatherShare(mContext, netString, City);
						ArrayList<HashMap<String, Object>> weartherMap = (ArrayList<HashMap<String, Object>>) netHashMap
								.get("results");
						if (weartherMap != null && weartherMap.size() > 0) {
							ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) weartherMap
									.get(0).get("weather_data");
							if (arrayList != null && arrayList.size() > 0) {
								tv_weather_txt.setText(StringUtils
										.getString(arrayList.get(0).get(
												"weather")));
								HandleWearther(
										StringUtils.getString(arrayList.get(0)
												.get("weather")),
										StringUtils.getString(arrayList.get(0)
												.get("temperature")));
							}
						}
					} else if (Strings.equalsIgnoreCase("Success", StringUtils
							.getString(StringUtils.getString(netHashMap
									.get("status")))) && (flag == 3)) {
						// Flag 3 reply: takes the district text directly from the reply's
						// "district" field.
						Drawable drawable = mContext.getResources().getDrawable(
								R.drawable.indexmap);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						tv_addr.setCompoundDrawables(null, drawable, null, null);
						tv_addr.setText(StringUtils.getString(netHashMap
								.get("district")));
					} else {
						// Any other reply shows the server's "message" as a toast.
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} catch (Throwable e) {
					dismissDialog();
					if (bun != null && flag == 2) {
						Drawable drawable = mContext.getResources().getDrawable(
								R.drawable.indexmap);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						tv_addr.setCompoundDrawables(null, drawable, null, null);
						tv_addr.setText(StringUtils.getString(District));
						mHandler.sendEmptyMessage(4);
					} else if (flag == 6) {
						mHandler.sendEmptyMessage(8);
					}
					e.printStackTrace();
					break;
				}
				// Normal tail for every reply: closes any progress dialog, then continues the
				// chain for weather (to 4) and ads (to 8). The other flags send their next message
				// inside their own branch.
				dismissDialog();
				if (bun != null && flag == 2) {
					Drawable drawable = mContext.getResources().getDrawable(
							R.drawable.indexmap);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_addr.setCompoundDrawables(null, drawable, null, null);
					tv_addr.setText(StringUtils.getString(District));
					mHandler.sendEmptyMessage(4);
				} else if (flag == 6) {
					mHandler.sendEmptyMessage(8);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver in initData. Without it, the activity would keep a
		// receiver that points at this destroyed fragment.
		mContext.unregisterReceiver(broad);
		super.onDestroy();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ViewUtils.inject fills every @ViewInject field and binds the @OnClick method on this
		// view, so those fields stay null until it has run.
		View view = inflater.inflate(R.layout.layout_content, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@SuppressWarnings("deprecation")
	private LocationManager locationManager;
	private Location location;

	@Deprecated
	private void locationManager_init() {
		// Uses the platform network provider, with updates at most every 1000 ms and no minimum
		// distance, reported through GPSLocationListener to mHandler.
		mGpsLocationListener = new GPSLocationListener(mHandler, getActivity());
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 1000, 0,
				mGpsLocationListener);
	}

	/**
	 * 开启定位
	 * */
	private void startLocation() {
		// Requests AMap "lbs" updates every 2000 ms or 10 m with GPS turned off, so fixes come
		// from network positioning. Results reach mHandler through mlocation.
		aMapLocManager = LocationManagerProxy.getInstance(mContext);
		if (mlocation == null) {
			mlocation = new MyAMapLocationListener(mHandler, mContext);
		}
		aMapLocManager.requestLocationUpdates("lbs",
				2000, 10, mlocation);
		aMapLocManager.setGpsEnable(false);
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			// Removes the listener before destroying the proxy, and is safe to call again because
			// the proxy is null-checked and then cleared.
			aMapLocManager.removeUpdates(mlocation);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@OnClick({ R.id.content_toggle, R.id.content_weiz_icon,
			R.id.content_weiz_name, R.id.content_daijiao_icon,
			R.id.content_daohang_icon, R.id.content_aiche_icon,
			R.id.content_aiche_name, R.id.content_aiche_date,
			R.id.content_chewei_icon, R.id.content_tchewei_icon,
			R.id.content_weixiu_icon, R.id.content_addyou_1,
			R.id.content_addyou_2, R.id.content_addyou_3,
			R.id.content_shop_icon, R.id.content_peijian_icon,
			R.id.content_zixun_icon, R.id.content_ershoucar_icon,
			R.id.content_jzijia_icon, R.id.content_jiudian_icon,
			R.id.content_baoxian_icon, R.id.content_youhui_icon,
			R.id.content_meishi_icon, R.id.content_ershou_icon,
			R.id.content_daijiao_car, R.id.content_daijiao_count,
			R.id.content_daijiao_txt, R.id.content_yule_icon,

			R.id.content_jiayou_name1, R.id.content_jiayou_price1,
			R.id.content_jiayou_name2, R.id.content_jiayou_price2,
			R.id.content_jiayou_name3, R.id.content_jiayou_price3,
			R.id.content_jiayou_name4, R.id.content_jiayou_price4,

			R.id.content_aiche_txt, R.id.content_aiche_txt1,
			R.id.content_aiche_txt2, R.id.content_fun_icon,
			R.id.content_club_icon, R.id.content_meinv_icon })
	public void onClick(View view) {
		// Icons fall into three groups: some open a screen directly, violation and oil items open
		// their list or map screens, and module icons set modelId and name and go through message
		// 7 for their links.
		switch (view.getId()) {
		case R.id.content_toggle:
			mContext.toggle();
			break;
		case R.id.content_weiz_icon:
		case R.id.content_weiz_name:
		case R.id.content_daijiao_car:
		case R.id.content_daijiao_count:
		case R.id.content_daijiao_txt:
			startActivity(new Intent(mContext, ActivityWeizSearchList.class));
			break;
		case R.id.content_aiche_icon:
		case R.id.content_aiche_name:
		case R.id.content_aiche_date:
		case R.id.content_aiche_txt:
		case R.id.content_aiche_txt1:
		case R.id.content_aiche_txt2:
			// Car-care screens need a login. Otherwise a two-choice dialog offers login ("登录") or
			// cancel ("取消") and is given mHandler.
			if (App.isLogin()) {
				startActivity(new Intent(mContext, ActivityAicManage.class));
			} else {
				DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号", "登录", "取消",
						mContext, null);
			}
			break;
		case R.id.content_daijiao_icon:
			// Module icons only record which module was tapped. The request and the choice of page
			// happen in message 7 and its flag 7 reply.
			modelId = "1";
			name = "代驾";
			mHandler.sendEmptyMessage(7);
			break;
		case R.id.content_daohang_icon:
			startActivity(new Intent(mContext, ActivityGuideMap.class));
			break;
		case R.id.content_chewei_icon:
			modelId = "2";
			name = "租车";
			mHandler.sendEmptyMessage(7);
			break;
		case R.id.content_tchewei_icon:
			startActivity(new Intent(mContext, ActivityStopMap.class));
			break;
		case R.id.content_weixiu_icon:
			startActivity(new Intent(mContext, ActivityNear.class));
			break;
		case R.id.content_addyou_1:
		case R.id.content_addyou_2:
		case R.id.content_addyou_3:
		case R.id.content_jiayou_name1:
		case R.id.content_jiayou_price1:
		case R.id.content_jiayou_name2:
		case R.id.content_jiayou_price2:
		case R.id.content_jiayou_name3:
		case R.id.content_jiayou_price3:
		case R.id.content_jiayou_name4:
		case R.id.content_jiayou_price4:
			startActivity(new Intent(mContext, ActivityOilMap.class));
			break;
		case R.id.content_shop_icon:
			modelId = "13";
			name = "商城";
			// Shop and parts comparison set modelId and name but open their screens directly, with
			// no link request.
			startActivity(new Intent(mContext, MallActivity.class));
			break;
		case R.id.content_peijian_icon:
			modelId = "4";
			name = "配件比价";
			startActivity(new Intent(mContext,
					OriginalAccessoriesActivity.class));
			break;
		case R.id.content_zixun_icon:
			modelId = "6";
			name = "车资讯";
			mHandler.sendEmptyMessage(7);
			break;
		case R.id.content_ershoucar_icon:

			modelId = "7";
			name = "二手车";
			mHandler.sendEmptyMessage(7);
			break;
		case R.id.content_jzijia_icon:
			modelId = "8";
			name = "自驾景点";
			mHandler.sendEmptyMessage(7);
			break;
		case R.id.content_jiudian_icon:
			modelId = "9";
			name = "酒店";
			mHandler.sendEmptyMessage(7);
			break;
		case R.id.content_baoxian_icon:
			modelId = "10";
			name = "保险理赔";
			mHandler.sendEmptyMessage(7);
			break;
		case R.id.content_youhui_icon:
			Intent mIntent10 = new Intent(getActivity(),
					ActivityWebActivities.class);
			mIntent10.putExtra("name", "优惠活动");
			startActivity(mIntent10);
			break;
		case R.id.content_meishi_icon:
			modelId = "11";
			name = "周边美食";
			mHandler.sendEmptyMessage(7);
			break;
		case R.id.content_yule_icon:
			modelId = "12";
			name = "娱乐休闲";
			mHandler.sendEmptyMessage(7);
			break;
		case R.id.content_ershou_icon:
			modelId = "5";
			name = "音乐电台";
			mHandler.sendEmptyMessage(7);
			break;
		case R.id.content_club_icon:
			modelId = "14";
			name = "车友互动";
			mHandler.sendEmptyMessage(7);
			break;
		case R.id.content_meinv_icon:
			modelId = "15";
			name = "美女车模";
			mHandler.sendEmptyMessage(7);
			break;
		case R.id.content_fun_icon:
			modelId = "16";
			name = "轻松一刻";
			mHandler.sendEmptyMessage(7);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化天气 */
	@Deprecated
	private void initWeather() {
		// 天气
		if (mapLocalWeatherListener == null) {
			mapLocalWeatherListener = new MyAMapLocalWeatherListener(mHandler,
					mContext);
			mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
		}
		// Asks AMap for live weather type 1 through MyAMapLocalWeatherListener, which was built
		// with mHandler. The proxy and listener are created together on first use.
		mLocationManagerProxy.setGpsEnable(true);
		mLocationManagerProxy.requestWeatherUpdates(1,
				mapLocalWeatherListener);
	}

	/**
	 * 初始化定位 */
	@Deprecated
	private void initLocation() {
		if (mapLocalWeatherListener == null) {
			mapLocalWeatherListener = new MyAMapLocalWeatherListener(mHandler,
					mContext);
			mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
		}
		// Requests "lbs" location data every 6000 ms or 15 m, reusing the proxy that initWeather
		// may already have created.
		mLocationManagerProxy.setGpsEnable(true);
		mLocationManagerProxy.requestLocationData(
				"lbs", 6000, 15, mapLocationListener);
	}

	private MyAMapLocationListener mapLocationListener;
	private MyAMapLocalWeatherListener mapLocalWeatherListener;
	private LocationManagerProxy mLocationManagerProxy;

	@Deprecated
	public void onPauses() {
		// Removes the location listener and destroys the shared proxy, then runs the base onPause.
		mLocationManagerProxy.removeUpdates(mapLocationListener);
		mLocationManagerProxy.destroy();
		super.onPause();
	}

	/**
	 * 跳转GPS设定页面
	 */
	private void openGPSSettings() {
		final LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		// Opens the security settings screen only when the GPS provider is disabled. The result
		// comes back with request code 0.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			startActivityForResult(intent, 0);
		}
	}

	private void getLinkData(String modelId) {
		// The module-link request for the current modelId. Unlike the other requests it passes the
		// text "正在请求数据" (requesting data), and the shared response tail's dismissDialog closes
		// whatever that shows.
		Bundle bundle = new Bundle();
		bundle.putInt("flag", 7);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("modelId", StringUtils.getString(modelId));
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("client", "" + App.isTabletDevice() + "");
		requestMap.put("method", "link/getLinkDataList");
		requestMap.put("parameters", params);
		handleHttp(StringUtils.getString(Json.toJson(requestMap)), mHandler, "",
				"正在请求数据", false, bundle);
	}

	/** 保存数据 */
	private void saveDBValue(ArrayList<HashMap<String, Object>> mapsArray) {
		// Replaces the whole WeizCarPO table with the given cars. The first old row is read before
		// the delete, and its purchase date, mileage, insurance and yearly-check fields are copied
		// into every new row. An empty or null list just empties the table.
		if (mapsArray != null && mapsArray.size() > 0) {
			WeizCarPO mCarPO = null;
			try {
				// If findFirst or deleteAll throws, the exception is only printed. mCarPO may then
				// be null, and the new rows are saved without the copied fields.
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
				String score = StringUtils.getString(mapsArray.get(i)
						.get("score"));
				String money = StringUtils.getString(mapsArray.get(i).get(
						"money"));
				String total = StringUtils.getString(mapsArray.get(i).get(
						"total"));
				String brandName = StringUtils.getString(mapsArray.get(i).get(
						"brandName"));
				String url = "";
				// "picUrl" is a nested map, and only its "url" is kept. A missing map leaves the
				// url empty.
				HashMap<String, String> headMap = (HashMap<String, String>) mapsArray
						.get(i).get("picUrl");
				if (headMap != null) {
					url = StringUtils.getString(headMap.get("url"));
				}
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
				// The server id must be numeric. A non-numeric id throws NumberFormatException out
				// of this method and leaves the table partly written.
				po.setId(Integer.parseInt(id));
				po.setModelId(modelId);
				po.setModelName(modelName);
				po.setMoney(money);
				po.setScore(score);
				po.setStyleId(styleId);
				po.setTotal(total);
				po.setBrandName(brandName);
				po.setUrl(url);
				try {
					// A failed save is printed and the loop carries on with the next car.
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

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Order matters here: mContext must be set before the audit check, because getLinkData and
		// every later handler step read it.
		mContext = (HomepageActivity) getActivity();
		// When the last flag 7 reply for modelId "6" turned audit mode on, the check is repeated
		// quietly. isAudit keeps that reply from opening a page.
		if (ShareUtils.getAuditType(mContext)) {
			isAudit = true;
			modelId = "6";
			getLinkData(modelId);
		}

		broad = new MyBroadcastReceiver();
		// Listens for this class's LOGIN_REFRESH so a login change reloads or clears the violation
		// panel. onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter(LOGIN_REFRESH);
		mContext.registerReceiver(broad, intentFilter);

		setBitmap2FileDir("imgcatch");

		imgArrayList = new ArrayList<ImageView>();
		adMapArrays = new ArrayList<HashMap<String, Object>>();
		Calendar mCalendar = Calendar.getInstance();

		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 2 to 7 map to the
		// characters for Monday to Saturday and anything else gives "日" (Sunday).
		String s = (mCalendar.get(Calendar.DAY_OF_WEEK) == 2) ? "一"
				: (mCalendar.get(Calendar.DAY_OF_WEEK) == 3) ? "二"
						: (mCalendar.get(Calendar.DAY_OF_WEEK) == 4) ? "三"
								: (mCalendar.get(Calendar.DAY_OF_WEEK) == 5) ? "四"
										: (mCalendar.get(Calendar.DAY_OF_WEEK) == 6) ? "五"
												: (mCalendar
														.get(Calendar.DAY_OF_WEEK) == 7) ? "六"
														: "日";
		xingQi = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		// MONTH is zero-based, so 1 is added as an integer before the string joins start. March
		// gives 2 + 1 = 3 and the label reads "3月".
		content_aiche_txt.setText(mCalendar.get(Calendar.MONTH) + 1 + "月"
				+ mCalendar.get(Calendar.DAY_OF_MONTH) + "日\t星期" + s);
		// adMapArrays is still empty at this point, so this adds no dots. The dots are added after
		// ads load, through initPager.
		addImageGuide();
		startLocation();
		// Message 1 is sent only when StringUtils.checkNull reports false for the address label's
		// text.
		if (!StringUtils.checkNull(StringUtils.getString(tv_addr.getText()))) {
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onResume() {
		// Repeats the violation refresh on every resume under the same address-label test as
		// initData, so data changed on another screen shows up on return.
		if (!StringUtils.checkNull(StringUtils.getString(tv_addr.getText()))) {
			mHandler.sendEmptyMessage(1);
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPageScrollStateChanged(int changeStatus) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The pager uses large looping page numbers, so the modulo turns the page back into an ad
		// index. For example, with 3 ads, page 7 lights dot 1.
		changeImageShow(position % adMapArrays.size());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Stops the banner timer while the fragment is hidden and restarts it when shown again.
		if (hidden) {
			pager_cycle.stopAutoScroll();
		} else {
			pager_cycle.startAutoScroll();
		}
		super.onHiddenChanged(hidden);
	}

	private void addImageGuide() {
		// Dots are added only when there is more than one ad. Each new dot is appended to
		// lin_contain and imgArrayList with dot 0 marked as selected.
		int count = adMapArrays.size();
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				ImageView mImageView = new ImageView(mContext);
				mImageView.setPadding(5, 0, 5, 0);
				if (i == 0) {
					mImageView.setImageResource(R.drawable.wzyd1);
				} else {
					mImageView.setImageResource(R.drawable.wzyd2);
				}
				lin_contain.addView(mImageView);
				imgArrayList.add(mImageView);
			}
		}
	}

	/**
	 * Marks the dot at index with wzyd1 and all others with wzyd2. An index outside the list marks
	 * none.
	 */
	private void changeImageShow(int index) {
		int count = imgArrayList.size();
		for (int i = 0; i < count; i++) {
			if (i == index) {
				imgArrayList.get(i).setImageResource(R.drawable.wzyd1);
			} else {
				imgArrayList.get(i).setImageResource(R.drawable.wzyd2);
			}
		}
	}

	@SuppressLint("NewApi")
	private void initPager() {
		// Rebuilt whenever ads arrive. The loop adapter, a 2000 ms interval and a 5.0
		// scroll-duration factor give the slow auto-scroll.
		pager_cycle.setAdapter(new ImagePagerAdapter(mContext, adMapArrays,
				this).setInfiniteLoop(true));
		pager_cycle.setOnPageChangeListener(this);
		pager_cycle.setInterval(2000);
		pager_cycle.setAutoScrollDurationFactor(5.0);
		pager_cycle.startAutoScroll();
		// Starting at the middle of ImagePagerAdapter.PAGE_COUNT lets the user swipe backwards as
		// well as forwards.
		pager_cycle.setCurrentItem(ImagePagerAdapter.PAGE_COUNT / 2);
		// Adds one dot per ad now that the list is filled. With a single ad no dots are added.
		addImageGuide();
	}

	private void HandleWearther(String desc, String weartherString) {
		// The temperature is the text before "℃". For "28 ~ 20℃", temp is "28 ~ 20". A string with
		// no "℃" makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		if (StringUtils.checkNull(weartherString)) {
			String temp = weartherString.substring(0,
					weartherString.indexOf("℃"));
			// Exact weather names are tested first, and their labels read "适宜洗车" (good for
			// washing) or "不宜洗车" (not good for washing). The icon is chosen by condition, with the
			// degrees shown in green and the "℃" in white.
			if (Strings.equals(desc, "晴")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 适宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq12x));
			} else if (Strings.equals(desc, "阴")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 适宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq22x));
			} else if (Strings.equals(desc, "多云")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 适宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq32x));
			} else if (Strings.equals(desc, "雾")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 适宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq42x));
			} else if (Strings.equals(desc, "雾")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 适宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq42x));
			} else if (Strings.equals(desc, "雾")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 适宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq42x));
			} else if (Strings.equals(desc, "多云转中雨")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq52x));
			} else if (Strings.equals(desc, "阵雨")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq62x));
			} else if (Strings.equals(desc, "小雨")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq72x));
			} else if (Strings.equals(desc, "大雨")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq82x));
			} else if (Strings.equals(desc, "暴雨")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq92x));
			} else if (Strings.equals(desc, "小雪")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq102x));
			} else if (Strings.equals(desc, "大雪")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq112x));
			} else if (Strings.equals(desc, "雨夹雪")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq122x));
			} else if (Strings.equals(desc, "雷电")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq132x));
			} else if (Strings.equals(desc, "沙尘暴")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq142x));
			} else if (desc.contains("雷") && desc.contains("雨")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq52x));
			} else if (desc.contains("雪") && desc.contains("雨")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq142x));
			} else if (desc.contains("雪")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq112x));
			} else if (desc.contains("雨")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 不宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq72x));
			} else if (desc.contains("云") && desc.contains("阴")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 适宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq22x));
			} else if (desc.contains("晴")) {
				tv_weather_desc
						.setText(Html.fromHtml("<font color='#83cf53'>"
								+ temp
								+ "</font><font color='#ffffff'>℃"
								+ "</font><font color='#83cf53'>"
								+ " 适宜洗车 </font>"));
				img_weather.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.tq12x));
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder;
		// A recycled view already carries its ViewHolder in the tag, so only a new view creates an
		// ImageView and a holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new ImageView(getActivity());
			holder.imageView = (ImageView) convertView;
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Ads without an "icon" map keep whatever image the recycled view last showed. Otherwise
		// the url is loaded, with banner_default as the fallback.
		HashMap<String, String> iconMap = (HashMap<String, String>) adMapArrays
				.get(position % adMapArrays.size()).get("icon");
		if (iconMap != null) {
			showImage(holder.imageView,
					StringUtils.getString(iconMap.get("url")),
					R.drawable.banner_default);
		}
		holder.link = StringUtils.getString(adMapArrays.get(
				position % adMapArrays.size()).get("link"));
		holder.name = StringUtils.getString(adMapArrays.get(
				position % adMapArrays.size()).get("name"));
		// The listener reads the holder from the clicked view's tag, not from a captured variable.
		// A recycled view therefore opens the link and name bound most recently, with "isBrowse"
		// set to "1".
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			private Intent mIntent;

			@Override
			public void onClick(View v) {
				ViewHolder holder = ((ViewHolder) v.getTag());
				mIntent = new Intent(getActivity(), ActivityWebDetail.class);
				mIntent.putExtra("name", holder.name);
				mIntent.putExtra("link", holder.link);
				mIntent.putExtra("isBrowse", "1");
				mIntent.putExtra("onlyShow", "");
				startActivity(mIntent);
			}
		});
		return convertView;
	}

	/**
	 * Per-page state kept in the view's tag, the image plus the link and name its click opens.
	 */
	private class ViewHolder {
		ImageView imageView;
		String link;
		String name;
	}

	/**
	 * The broadcast action this fragment's own receiver listens for.
	 */
	public static String LOGIN_REFRESH = "com.welvolix.yunchebao.content.REFRESH";

	/**
	 * On LOGIN_REFRESH, a logged-in user gets the violation icon shown and a reload through
	 * message 1. Otherwise the panel is reset to "未绑定车辆" (no car bound) and "未查询到违章信息" (no
	 * violations found).
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LOGIN_REFRESH)) {
				if (App.isLogin()) {
					img_weiz.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(1);
				} else {
					img_weiz.setVisibility(View.INVISIBLE);
					tv_count.setText("");
					tv_car_name.setText("未绑定车辆");
					tv_daijiao.setText("未查询到违章信息");
				}
			}
		}
	}
}
