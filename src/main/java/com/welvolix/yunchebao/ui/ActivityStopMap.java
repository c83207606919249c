/*
 * Shows a map centred on the user's position and marks nearby parking lots found by an AMap
 * keyword search. init restores the last saved coordinates and city code, draws the position
 * marker and starts a location request. The location and search listeners report back through
 * mHandler: case 1000 stores the fix and starts the search, and case 1002 redraws the map with one
 * marker per result. Each result marker's title holds its index in poiValueItems, which render and
 * onInfoWindowClick parse back to look up the place. Latitude, Longitude and cityCode are shared
 * by all of these steps and are saved on destroy for the next start.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyAMapLocationListener;
import com.welvolix.yunchebao.util.MyInfoWindowAdapter;
import com.welvolix.yunchebao.util.MyOnPoiSearchListener;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivityStopMap extends MyBaseActivity implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {

	private AMap aMap;
	@ViewInject(R.id.map)
	private MapView mapView;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_right;
	private UiSettings uiSettings;
	private boolean isTraffic = false;
	/**
	 * Current position. It starts from the saved values (0.0 when none are saved) and is replaced
	 * on each successful fix.
	 */
	private double Longitude, Latitude;
	/**
	 * City code from the last fix. It is used as the search city and saved under the preference
	 * key "addr".
	 */
	private String cityCode;
	private String Province, City, District;
	private LocationManagerProxy aMapLocManager = null;
	private Marker mGPSMarker;
	/**
	 * Search results in the order their markers were numbered, so a marker titled "3" refers to
	 * index 3 here.
	 */
	private List<PoiItem> poiValueItems;
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	private Circle mCircle;
	private MyAMapLocationListener mlocation;
	private MyOnPoiSearchListener mpoisearch;
	/**
	 * Stays 0, so the search always asks for the first page.
	 */
	private int currentPage = 0;
	private MyInfoWindowAdapter mwindow;
	private PoiOverlay poiOverlay;
	/**
	 * The fuel company the card top-up request is for. The oil buttons set it, and it is read when
	 * the reply arrives.
	 */
	private String chargeStr;
	@ViewInject(R.id.oil_contain1)
	private RelativeLayout lay_oil_contain1;
	@ViewInject(R.id.oil_contain2)
	private RelativeLayout lay_oil_contain2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_oil_map);
		super.onCreate(savedInstanceState);
		// MapView needs each Activity lifecycle call forwarded to it. This line forwards onCreate,
		// and the overrides below forward resume, pause, save and destroy.
		mapView.onCreate(savedInstanceState);
		init();
	}

	@Override
	@SuppressLint("NewApi")
	@OnClick({ R.id.common_head_right_txt_back, R.id.map_view8, R.id.map_view9, R.id.oil_img_1, R.id.oil_tv_1, R.id.oil_tv_111, R.id.oil_img_2, R.id.oil_tv_2,
			R.id.oil_tv_22 })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;

		case R.id.map_view8:
			startLocation();
			break;
		case R.id.oil_img_1:
		case R.id.oil_tv_1:
		case R.id.oil_tv_111:
			// Shows the pressed background and restores the normal one 100 ms later as tap
			// feedback, then asks mHandler to fetch the card list.
			lay_oil_contain1.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_oil_conor_click_shape));
			lay_oil_contain1.postDelayed(new Runnable() {
				@Override
				public void run() {
					lay_oil_contain1.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_oil_conor_shape));
				}
			}, 100);
			chargeStr = "中国石油";
			mHandler.sendEmptyMessage(1);
			break;
		case R.id.oil_img_2:
		case R.id.oil_tv_2:
		case R.id.oil_tv_22:
			lay_oil_contain2.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_oil_conor_click_shape));
			lay_oil_contain2.postDelayed(new Runnable() {
				@Override
				public void run() {
					lay_oil_contain2.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_oil_conor_shape));
				}
			}, 100);
			chargeStr = "中国石化";
			mHandler.sendEmptyMessage(1);
			break;
		case R.id.map_view9:
			// Switches the traffic layer on or off with each tap.
			if (isTraffic) {
				isTraffic = false;
			} else {
				isTraffic = true;
			}
			aMap.setTrafficEnabled(isTraffic);
			break;
		default:
			break;
		}
		// The base class's onClick still runs after the case above, for every click.
		super.onClick(view);
	}

	private void init() {
		// The map, camera and listeners are set up only once, while aMap is still null.
		if (aMap == null) {
			Longitude = Double.parseDouble(App.getSharedPreferences().getString("Longitude", "0.0"));
			Latitude = Double.parseDouble(App.getSharedPreferences().getString("Latitude", "0.0"));
			cityCode = App.getSharedPreferences().getString("addr", "");
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
			// CameraPosition takes target, zoom, tilt and bearing. This frames the saved point at
			// zoom 14 with no tilt and a bearing of 30 degrees, and the same framing is reused
			// after each fix and search.
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Latitude, Longitude), 14, 0, 30)), null);
			if (mwindow == null) {
				 mwindow = new MyInfoWindowAdapter(mHandler, this);
			}

			aMap.setOnMarkerClickListener(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.setInfoWindowAdapter(this);
		}
		tv_title.setText("附近停车场");
		poiValueItems = new ArrayList<PoiItem>();
		// The position marker has no position until updateLocation sets it, so these two calls
		// must stay in this order.
		addMarkersToMap();
		updateLocation(Latitude, Longitude);
		// Both fuel-card panels are hidden on this screen.
		lay_oil_contain1.setVisibility(View.GONE);
		lay_oil_contain2.setVisibility(View.GONE);
		startLocation();
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {
		// Removing the old circle first keeps a single 1000 m circle when this method runs again.
		if (mCircle != null) {
			mCircle.remove();
		}
		CircleOptions circleOptions = new CircleOptions();
		circleOptions.center(new LatLng(Latitude, Longitude)).radius(1000).fillColor(Color.argb(100, 181, 220, 249)).strokeColor(Color.argb(100, 111, 159, 216))
				.strokeWidth(5);
		mCircle = aMap.addCircle(circleOptions);
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mapdw));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mapdw));
		MarkerOptions markOptions = new MarkerOptions();
		// Two copies of the same icon cycle every 50 ms. The marker only gets its position from a
		// later updateLocation call.
		markOptions.anchor(0.5f, 0.5f).icons(giflist).perspective(true).draggable(true).period(50);
		mGPSMarker = aMap.addMarker(markOptions);

	}

	/**
	 * 在地图上添加marker
	 */
	private void addSearchMarkersToMap(LatLng mLatLng, String postion) {
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.tcc));
		MarkerOptions markOptions = new MarkerOptions();
		markOptions.position(mLatLng).anchor(0.5f, 0.5f).icons(giflist).perspective(true).draggable(true).period(50);
		Marker maker = aMap.addMarker(markOptions);
		maker.setTitle(postion);//将postion传到marker的title里面。title可以自定义，将int类型的postion进行toString转成字符串的形式包含在title里面。
	}

	/**
	 * 修改焦点
	 * 
	 * @param update
	 * @param callback
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Animates to the requested camera position over 500 ms.
		aMap.animateCamera(update, 500, null);
	}

	/**
	 * 启动定位
	 */
	private void startLocation() {
		// Asks for network-based ("lbs") fixes at most every 2000 ms or every 10 m, with GPS
		// turned off. mHandler treats a fix as message 1000 and a failure as 1001.
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// One listener is created and reused across restarts, so removeUpdates in stopLocation
		// gets the same instance that was registered.
		if (mlocation == null) {
			mlocation = new MyAMapLocationListener(mHandler, this);
		}
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, mlocation);
		aMapLocManager.setGpsEnable(false);
	}

	/**
	 * 更新定位点位置
	 * 
	 * @param latitude
	 * @param longtitude
	 */
	private void updateLocation(double latitude, double longtitude) {
		if (mGPSMarker != null) {
			mGPSMarker.setPosition(new LatLng(latitude, longtitude));
		}
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Removes the listener and destroys the proxy. Clearing the field makes the next
		// startLocation fetch a fresh instance.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(mlocation);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates end when the screen leaves the foreground. They start again only
		// through init or the locate button.
		stopLocation();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Saves the last fix as text under the same keys init reads. For example, a latitude of
		// 31.2 is stored as "31.2" and parsed back with Double.parseDouble on the next start.
		App.getSharedPreferences().edit().putString("Latitude", Latitude + "").putString("Longitude", Longitude + "").putString("addr", cityCode).commit();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000://定位成功
				// A null location still reaches stopLocation below, so each start yields at most
				// one fix.
				if (msg.obj != null) {
					AMapLocation location = (AMapLocation) msg.obj;
					Latitude = location.getLatitude();
					Longitude = location.getLongitude();
					// The city code and the address parts are updated only when the location
					// carries extras.
					Bundle locBundle = location.getExtras();
					if (locBundle != null) {
						cityCode = locBundle.getString("citycode");
						Province = location.getProvince(); // 省份
						City = location.getCity(); // 城市
						District = location.getDistrict(); // 区(县)
					}
					if (mGPSMarker == null) {
						addMarkersToMap();
					}
					updateLocation(Latitude, Longitude);
					changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Latitude, Longitude), 14, 0, 30)), null);
					// Each fix starts a new parking search around the new position.
					doSearchQuery("停车");
				}
				stopLocation();
				break;
			case 1001://定位失败
				CustomToast.showToast(ActivityStopMap.this, "定位失败", 1000);
				stopLocation();
				break;
			//poi返回的结果
			case 1002:
				if (msg.obj != null) {
					PoiResult result = (PoiResult) msg.obj;
					ArrayList<PoiItem> poiItems = result.getPois();
					// An empty or missing result list leaves the previous markers in place and
					// only recentres the camera.
					if (poiItems != null && poiItems.size() > 0) {
						poiValueItems.clear();
						poiValueItems.addAll(poiItems);
						// clear() removes every overlay, including the circle and the position
						// marker, so both are rebuilt before the result markers are added.
						aMap.clear();
						mGPSMarker.destroy();
						mGPSMarker = null;
						addMarkersToMap();//载入定位点
						updateLocation(Latitude, Longitude);//定位点重新定位
						for (int i = 0; i < poiItems.size(); i++) {
							// The loop index becomes the marker title, which links each marker to
							// the same index in poiValueItems.
							addSearchMarkersToMap(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(), poiItems.get(i).getLatLonPoint().getLongitude()), i + "");
						}
					}
					changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Latitude, Longitude), 14, 0, 30)), null);
				}
				break;
			case 1:
				// The card-list request sends an empty parameter list.
				ArrayList<HashMap<String, String>> valueList = new ArrayList<HashMap<String, String>>();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "link/getOilCardList");
				map.put("parameters", valueList);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "",false);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611://网络请求返回
				try {
					String netString = StringUtils.getString(((Bundle) msg.obj).getString("net")).trim();//记得.trim()
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("result")))) {
						// The reply's data list is read by position: entry 0 is used for 中国石化 and
						// entry 1 for any other value of chargeStr, so the list needs at least two
						// entries.
						ArrayList<HashMap<String, Object>> map2 = (ArrayList<HashMap<String, Object>>) netHashMap.get("data");
						if (Strings.equals(chargeStr, "中国石化")) {
							Intent mIntent = new Intent(ActivityStopMap.this, ActivityAicNoteDetail.class);
							mIntent.putExtra("title", "中石化加油卡充值");
							mIntent.putExtra("url", StringUtils.getString(map2.get(0).get("link")));
							startActivity(mIntent);
						} else {
							Intent mIntent = new Intent(ActivityStopMap.this, ActivityAicNoteDetail.class);
							mIntent.putExtra("title", "中石油加油卡充值");
							mIntent.putExtra("url", StringUtils.getString(map2.get(1).get("link")));
							startActivity(mIntent);
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));

					}
				} finally {
					// Closes the progress dialog whether or not parsing succeeds.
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

	/** 
	* 按照关键字进行搜索
	* @param keyword 
	*/
	protected void doSearchQuery(String keyword) {
		// Clears any map click listener before the search starts.
		aMap.setOnMapClickListener(null);
		// Builds a query with the keyword, no category and cityCode as the city, returning at most
		// 100 items per page.
		query = new PoiSearch.Query(keyword, "", cityCode);
		query.setPageSize(100);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);

		poiSearch = new PoiSearch(this, query);
		if (mpoisearch == null) {
			mpoisearch = new MyOnPoiSearchListener(mHandler, this);
		}
		poiSearch.setOnPoiSearchListener(mpoisearch);
		// Limits results to a 10000 m radius around the current position. The search runs
		// asynchronously, and mHandler handles its result as message 1002.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(Latitude, Longitude), 10000, true));
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Shows the window built by getInfoWindow, and returns true to mark the tap as handled.
		marker.showInfoWindow();
		return true;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		HttpUtils_2 httpUtils = new HttpUtils_2();
		httpUtils.send(HttpRequest.HttpMethod.GET, "", null, new RequestCallBack<Integer>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<Integer> arg0) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Parses the marker title back into its result index. The start point is the current fix,
		// and the end point and its name come from that result.
		int postion = Integer.parseInt(StringUtils.getString(marker.getTitle()));
		Intent mIntent = new Intent(this, ActivityMapNavi.class);
		mIntent.putExtra("Latitude2", poiValueItems.get(postion).getLatLonPoint().getLatitude());
		mIntent.putExtra("Longitude2", poiValueItems.get(postion).getLatLonPoint().getLongitude());
		mIntent.putExtra("addr", poiValueItems.get(postion).getTitle());
		mIntent.putExtra("Latitude1", Latitude);
		mIntent.putExtra("Longitude1", Longitude);
		startActivity(mIntent);
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	// 使用自定义样式的infowindow
	public View getInfoWindow(Marker marker) {
		View infoWindow = null;
		// A marker whose title StringUtils.checkNull rejects, such as the untitled position
		// marker, gets a null view. Numbered result markers get the custom layout.
		if (!StringUtils.checkNull(marker.getTitle())) {

		} else {
			infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window1, null);
			render(marker, infoWindow);
		}
		return infoWindow;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public void render(Marker marker, View view) {

		// Shows the result's name and its distance with 米 (metres) appended, for example "350米".
		int postion = Integer.parseInt(marker.getTitle());
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		titleUi.setText(StringUtils.getString(poiValueItems.get(postion).getTitle()));

		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		snippetUi.setText(StringUtils.getString(poiValueItems.get(postion).getDistance() + "米"));
	}
}
