/*
 * Shows an AMap map centred on the last saved position, refines it with a single network location
 * fix, and runs 10 km searches for points of interest in the car-service categories picked by the
 * buttons. The location and search listeners are given mHandler, and its message codes drive the
 * state changes. Code 1000 stores coordinates and city data, moves the position marker and stops
 * locating. Code 1001 shows a toast and stops locating. Code 1002 replaces poiValueItems and
 * redraws every marker. Each search marker's title is its index into poiValueItems, which render
 * reads back to fill the info window.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own marker-click, info-window-click and info-window-adapter listener; init
 * registers these three, but not the map-click listener.
 */
public class ActivityMap extends MyBaseActivity implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
	/** 右侧标题 */
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_right;
	@ViewInject(R.id.map)
	private MapView mapView;

	private AMap aMap;
	private UiSettings uiSettings;
	/**
	 * Created without a position by addMarkersToMap and placed by updateLocation; it has to be
	 * recreated after every aMap.clear().
	 */
	private Marker mGPSMarker;// 定位标记
	/**
	 * Seeded from shared preferences with a default of "0.0", so a first run centres at 0,0 until
	 * a fix arrives; it is also the centre of every search.
	 */
	private double Latitude;// 纬度
	private double Longitude;// 经度
	/**
	 * Passed as the city argument of PoiSearch.Query; it starts from the "addr" preference and is
	 * replaced by the "citycode" extra of a location fix.
	 */
	private String cityCode;// 城市编码
	private String Province;//省
	private String City;//市
	private String District;//区
	private boolean isTraffic = false;// 是否开启实时交通

	// 定位
	private LocationManagerProxy aMapLocManager = null;
	private MyAMapLocationListener mlocation;
	/**
	 * Nothing here changes it, so every search asks for the first page.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiSearch poiSearch;
	private PoiSearch.Query query;// Poi查询条件类
	private MyOnPoiSearchListener mpoisearch;
	/**
	 * Position i in this list matches the marker whose title is "i".
	 */
	private List<PoiItem> poiValueItems;// poi数据
	private PoiOverlay poiOverlay;
	private MyInfoWindowAdapter mwindow;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (msg.obj != null) {
					AMapLocation location = (AMapLocation) msg.obj;
					Latitude = location.getLatitude();// 纬度
					Longitude = location.getLongitude();// 经度

					Bundle locBundle = location.getExtras();
					if (locBundle != null) {
						cityCode = locBundle.getString("citycode");
						Province = location.getProvince();
						City = location.getCity();
						District = location.getDistrict();
					}

					// init normally creates the marker already; this guard recreates it only if it
					// is missing.
					if (mGPSMarker == null) {
						addMarkersToMap();
					}
					updateLocation(Latitude, Longitude);

					// CameraPosition arguments are target, zoom 14, tilt 45 and bearing 30, the
					// same framing used in init and after a search.
					changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Latitude, Longitude), 14, 45, 30)), null);
				}
				// Stopping after the first message makes locating single-shot; the refresh button
				// (map_view8) starts it again.
				stopLocation();
				break;
			case 1001:
				CustomToast.showToast(ActivityMap.this, "定位失败", 1000);
				stopLocation();
				break;
			case 1002:
				if (msg.obj != null) {
					PoiResult poiResult = (PoiResult) msg.obj; // poi返回的结果
					List<PoiItem> poiItems = poiResult.getPois();// poi数据

					// An empty or null result leaves the previous list and markers in place, and
					// the camera is only recentred.
					if (poiItems != null && poiItems.size() > 0) {
						poiValueItems.clear();
						poiValueItems.addAll(poiItems);
						// clear() also removes the position marker, so it is destroyed, recreated
						// and repositioned before the search markers are added.
						aMap.clear();
						mGPSMarker.destroy();
						mGPSMarker = null;
						addMarkersToMap();
						updateLocation(Latitude, Longitude);
						for (int i = 0; i < poiItems.size(); i++) {
							// The loop index becomes the title, e.g. the third result gets "2",
							// which render parses back to read poiValueItems.get(2).
							addSearchMarkersToMap(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(), poiItems.get(i).getLatLonPoint().getLongitude()), i + "");
						}
					}

					changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Latitude, Longitude), 14, 45, 30)), null);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_map);
		super.onCreate(savedInstanceState);
		// The MapView must receive onCreate before init calls mapView.getMap().
		mapView.onCreate(savedInstanceState);
		init();
	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back, R.id.map_view1, R.id.map_view2, R.id.map_view3, R.id.map_view4, R.id.map_view5, R.id.map_view6,
			R.id.map_view7, R.id.map_view8, R.id.map_view9 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back://返回
			finish();
			break;
		case R.id.map_view1://维修店
			doSearchQuery("汽车维修");
			break;
		case R.id.map_view2://保养店
			doSearchQuery("汽车保养");
			break;
		case R.id.map_view3://美容店
			doSearchQuery("汽车美容");
			break;
		case R.id.map_view4://洗车店
			doSearchQuery("洗车");
			break;
		case R.id.map_view5://改装店
			doSearchQuery("汽车改装");
			break;
		case R.id.map_view6://4S店
			doSearchQuery("4S店");
			break;
		case R.id.map_view7://离线地图
			startActivity(new Intent(this, OfflineMapActivity.class));
			break;
		case R.id.map_view8://刷新定位
			startLocation();
			break;
		case R.id.map_view9://交通实时
			// Flips the flag so each press alternates traffic between on and off.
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
		// Passes the click on to the base activity after the local handling.
		super.onClick(v);
	}

	private void init() {
		if (aMap == null) {
			// Stored as strings by onDestroy, so they are parsed back here.
			Longitude = Double.parseDouble(App.getSharedPreferences().getString("Longitude", "0.0"));
			Latitude = Double.parseDouble(App.getSharedPreferences().getString("Latitude", "0.0"));
			cityCode = App.getSharedPreferences().getString("addr", "");
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Latitude, Longitude), 14, 45, 30)), null);
			if (mwindow == null) {
				mwindow = new MyInfoWindowAdapter(mHandler, this);
			}
			aMap.setOnMarkerClickListener(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.setInfoWindowAdapter(this);
		}

		tv_title.setText("附近搜索");
		// Created before any search can run, because case 1002 and render both read it.
		poiValueItems = new ArrayList<PoiItem>();
		addMarkersToMap();// 往地图上添加marker
		updateLocation(Latitude, Longitude);
		startLocation();// 开始定位
	}

	/**
	 * 添加定位点的方法
	 */
	private void addMarkersToMap() {
		// Both frames use the same drawable, so the period-driven frame cycle shows a steady icon.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mapdw));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mapdw));
		MarkerOptions markOptions = new MarkerOptions();
		markOptions.anchor(0.5f, 0.5f).icons(giflist).perspective(true).draggable(true).period(50);
		mGPSMarker = aMap.addMarker(markOptions);
	}

	/**
	 * 搜索点的方法
	 */
	private void addSearchMarkersToMap(final LatLng mLatLng, String postion) {
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.wxmap));
		MarkerOptions markOptions = new MarkerOptions();
		markOptions.position(mLatLng).anchor(0.5f, 0.5f).icons(giflist).perspective(true).draggable(true).period(50);
		Marker maker = aMap.addMarker(markOptions);
		maker.setTitle(postion);
	}

	/**
	 * change the view of the amap
	 * 
	 * @param update
	 * @param callback
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Animates over 500 ms.
		aMap.animateCamera(update, 500L, null);
	}

	/**
	 * start the location service
	 */
	private void startLocation() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
		if (mlocation == null) {
			mlocation = new MyAMapLocationListener(mHandler, this);
		}
		// Asks the "lbs" provider for updates at least 2000 ms and 10 m apart, then turns GPS off
		// so only network positioning is used.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, mlocation);
		aMapLocManager.setGpsEnable(false);
	}

	/**
	 * update the new pos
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
	 * stop the locationtion service
	 */
	private void stopLocation() {
		// This can run several times, from the handler and from onPause; once the manager is
		// nulled, later calls skip the teardown.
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
		// Stops location updates while the activity is paused; they resume only through the
		// refresh button.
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
		// The values are written as strings so that init can read them back with parseDouble on
		// the next launch.
		App.getSharedPreferences().edit().putString("Latitude", Latitude + "")
				.putString("Longitude", Longitude + "")
				.putString("addr", cityCode)
				.commit();
	}

	protected void doSearchQuery(String str) {
		// Map clicks are detached before searching.
		aMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件
		query = new PoiSearch.Query(str, "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		// Up to 100 results per page, and each result becomes a marker in case 1002.
		query.setPageSize(100);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);
		poiSearch = new PoiSearch(this, query);
		if (mpoisearch == null) {
			mpoisearch = new MyOnPoiSearchListener(mHandler, this);
		}
		poiSearch.setOnPoiSearchListener(mpoisearch);
		// The search is limited to a 10000 m circle around the current coordinates; true asks for
		// results sorted by distance.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(Latitude, Longitude), 10000, true));// 设置搜索区域为以当前位置为圆心，其周围10000米范围
		// Results come back through mpoisearch, which holds mHandler, and are handled under code
		// 1002.
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		// Returning true marks the click as handled after showing the info window, so the map's
		// default marker-click behaviour does not run.
		return true;
	}

	@Override
	public void onMapClick(LatLng latLng) {

	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = null;
		// An info window is inflated only when checkNull accepts the marker's title; otherwise
		// null is returned.
		if (StringUtils.checkNull(marker.getTitle())) {
			infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
			render(marker, infoWindow);
		}
		return infoWindow;
	}

	/**
	 * 自定义infowinfow窗口
	 * 
	 * @param marker
	 * @param view
	 */
	public void render(Marker marker, View view) {
		// The title is the index string set in case 1002, so it picks the matching entry of
		// poiValueItems.
		int postion = Integer.parseInt(marker.getTitle());
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		String title = poiValueItems.get(postion).getTitle();
		titleUi.setText(StringUtils.getString(title));//设置title

		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		String snippet = poiValueItems.get(postion).getSnippet();
		snippetUi.setText(StringUtils.getString(snippet));//设置SubDescription
	}
}
