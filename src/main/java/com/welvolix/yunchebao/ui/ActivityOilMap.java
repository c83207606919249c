/*
 * Shows fuel stations near the device on a map and links to fuel-card top-up pages. init restores
 * the last saved coordinates and city code, centres the camera, draws a 1000 m circle and a
 * position marker, and starts a single location request. The listeners post their results to
 * mHandler. A fix recentres the map and searches for stations within 10 km, and search results
 * redraw the map with one marker per station, titled with its index in poiValueItems. Tapping a
 * marker shows a window built from that index, and tapping the window opens navigation. The two
 * card buttons send a server request, and the reply opens a link picked by chargeStr.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivityOilMap extends MyBaseActivity implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_right;
	/***** 地址数据声明 *********/
	private LocationManagerProxy aMapLocManager = null;

	private MyInfoWindowAdapter mwindow; // 窗口适配器监听器
	private AMap aMap;
	@ViewInject(R.id.map)
	private MapView mapView;

	/******************* 地图控制件 */
	private UiSettings uiSettings;
	/********* get position ************/
	private double Longitude, Latitude;
	/**
	 * City code from the latest fix's extras. onDestroy saves it under "addr" together with the
	 * coordinates, and init reads all three back.
	 */
	private String cityCode;

	/**
	 * Marker titles are string indexes into this list, so it is replaced only when a search
	 * returns at least one station.
	 */
	private List<PoiItem> poiValueItems;
	/********* get province & city & district ********/
	private String Province, City, District;
	/********* poi查询 **********/
	private MyOnPoiSearchListener mpoisearch;
	private PoiSearch poiSearch;
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiSearch.Query query;// Poi查询条件类
	private PoiOverlay poiOverlay;// poi图层

	private boolean isTraffic = false;
	private Circle mCircle;
	private Marker mGPSMarker;
	private MyAMapLocationListener mlocation;

	@ViewInject(R.id.map_view9)
	private CheckBox check_transport;

	@ViewInject(R.id.oil_contain1)
	private RelativeLayout lay_oil_contain1;
	@ViewInject(R.id.oil_contain2)
	private RelativeLayout lay_oil_contain2;

	/**
	 * Set by whichever card button was tapped before message 1 is posted, and read when the server
	 * reply arrives to choose the link.
	 */
	private String chargeStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_oil_map);
		super.onCreate(savedInstanceState);
		// MapView must receive onCreate with the saved state before init calls getMap.
		mapView.onCreate(savedInstanceState);
		init();
	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back, R.id.map_view8, R.id.map_view9, R.id.oil_img_1, R.id.oil_tv_1, R.id.oil_tv_111, R.id.oil_img_2, R.id.oil_tv_2, R.id.oil_tv_22 })
	@SuppressLint("NewApi")
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.map_view8:
			startLocation();
			break;
		case R.id.map_view9:
			if (!((CheckBox) view).isChecked()) {
				isTraffic = false;
			} else {
				isTraffic = true;
			}
			aMap.setTrafficEnabled(isTraffic);
			break;
		case R.id.oil_img_1:
		case R.id.oil_tv_1:
		case R.id.oil_tv_111:
			// Shows the pressed background for 100 ms, then restores the normal shape.
			lay_oil_contain1.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_oil_conor_click_shape));
			lay_oil_contain1.postDelayed(new Runnable() {

				@Override
				public void run() {
					lay_oil_contain1.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_oil_conor_shape));
				}
			}, 100);
			chargeStr = "中国石油";
			// Goes through mHandler case 1, which builds and sends the link-list request.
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
		default:
			break;
		}
		// Every click, handled here or not, is also passed to the base class.
		super.onClick(view);
	}

	private void init() {
		if (aMap == null) {
			// Coordinates are stored as strings, so the first run with nothing saved starts at
			// 0.0, 0.0 until a fix arrives.
			Longitude = Double.parseDouble(App.getSharedPreferences().getString("Longitude", "0.0"));
			Latitude = Double.parseDouble(App.getSharedPreferences().getString("Latitude", "0.0"));
			cityCode = App.getSharedPreferences().getString("addr", "");
			aMap = mapView.getMap();

			uiSettings = aMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
			// Zoom 14, tilt 0, bearing 30 around the restored position. The same position is
			// reused after each fix and search.
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Latitude, Longitude), 14, 0, 30)), null);
			if (mwindow == null)
				mwindow = new MyInfoWindowAdapter(mHandler, this);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setOnInfoWindowClickListener(this);
		}
		tv_title.setText("附近加油站");
		poiValueItems = new ArrayList<PoiItem>();
		// addMarkersToMap creates the position marker with no position, and updateLocation then
		// moves it to the current coordinates.
		addMarkersToMap();
		updateLocation(Latitude, Longitude);
		startLocation();
	}

	// 地图上Marker效果
	private void addMarkersToMap() {
		if (mCircle != null) {
			mCircle.remove();
		}
		CircleOptions circleOptions = new CircleOptions();
		// Radius is 1000 m around the coordinates known at the time of the call, so the circle is
		// redrawn rather than moved when the position changes.
		circleOptions.center(new LatLng(Latitude, Longitude)).radius(1000).fillColor(Color.argb(100, 181, 220, 249)).strokeColor(Color.argb(100, 111, 159, 216)).strokeWidth(5);

		mCircle = aMap.addCircle(circleOptions);
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mapdw));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mapdw));

		MarkerOptions markOptions = new MarkerOptions();
		// Two identical frames with a 50 ms period. No position is set here; updateLocation places
		// the marker.
		markOptions.anchor(0.5f, 0.5f).icons(giflist).perspective(true).draggable(true).period(50);
		mGPSMarker = aMap.addMarker(markOptions);
	}

	// 地图上Marker效果
	private void addSearchMarkersToMap(LatLng mLatLng, String postion) {
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.jyzumap));

		MarkerOptions markOptions = new MarkerOptions();
		markOptions.position(mLatLng).anchor(0.5f, 0.5f).icons(giflist).perspective(true).draggable(true).period(50);

		Marker maker = aMap.addMarker(markOptions);
		// The title holds the station's list index as text, for example "2" for the third result;
		// render and onInfoWindowClick parse it back with Integer.parseInt.
		maker.setTitle(postion);
	}

	/**
	 * 前往 坐标点
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Animates over 500 ms with no completion callback.
		aMap.animateCamera(update, 500, null);
	}

	private void startLocation() { // 前往定位坐标点
		// stopLocation destroys and nulls the manager, so each start fetches the proxy again.
		aMapLocManager = LocationManagerProxy.getInstance(this);
		if (mlocation == null)
			mlocation = new MyAMapLocationListener(mHandler, this);
		// Asks the "lbs" provider for updates every 2000 ms or 10 m with GPS switched off.
		// mHandler stops location after the first result, so each start yields one fix or one
		// failure.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, mlocation);
		aMapLocManager.setGpsEnable(false);
	}

	private void updateLocation(double latitude, double longtitude) {
		if (mGPSMarker != null) {
			mGPSMarker.setPosition(new LatLng(latitude, longtitude));
		}
	}

	private void stopLocation() {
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
		// Location updates stop whenever the screen pauses; only the locate button or init starts
		// them again.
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
		// Coordinates are saved via string concatenation to match the Double.parseDouble in init.
		App.getSharedPreferences().edit().putString("Latitude", Latitude + "").putString("Longitude", Longitude + "").putString("addr", cityCode).commit();
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery(String keyword) {
		aMap.setOnMapClickListener(null);
		// Searches by keyword with an empty category, limited to District, which stays null until
		// a fix arrives with extras.
		query = new PoiSearch.Query(keyword, "", this.District);
		query.setPageSize(100);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查询页码
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);

		poiSearch = new PoiSearch(this, query);
		if (mpoisearch == null) {
			mpoisearch = new MyOnPoiSearchListener(mHandler, this);
		}
		poiSearch.setOnPoiSearchListener(mpoisearch);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(Latitude, Longitude), 10 * 1000, true));// 设置搜索区域为以当前坐标为圆心，其周围10000米范围
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		// Returning true consumes the tap, so only the custom window is shown.
		return true;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Only markers with a title get a window from getInfoWindow, and station titles are
		// indexes into poiValueItems.
		int postion = Integer.parseInt(StringUtils.getString(marker.getTitle()));
		// 获得导航页面实例
		 Intent mIntent = new Intent(ActivityOilMap.this, ActivityMapNavi.class);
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
	public View getInfoWindow(Marker marker) {
		View infoWindow = null;
		// A marker whose title fails StringUtils.checkNull gets no custom window view.
		if (StringUtils.checkNull(marker.getTitle())) {
			infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window1, null);
			render(marker, infoWindow);
		}
		return infoWindow;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public void render(Marker marker, View view) {
		int postion = Integer.parseInt(marker.getTitle());
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		titleUi.setText(StringUtils.getString(poiValueItems.get(postion).getTitle()));
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		// getDistance is appended with "米", meaning metres.
		snippetUi.setText(StringUtils.getString(poiValueItems.get(postion).getDistance() + "米"));
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000: {
				if (msg.obj != null) {
					// This case treats msg.obj as the fix posted by MyAMapLocationListener.
					AMapLocation location = (AMapLocation) msg.obj;
					Latitude = location.getLatitude();
					Longitude = location.getLongitude();

					Bundle locBundle = location.getExtras();
					// Province, city, district and city code update only when the fix carries
					// extras; the coordinates update either way.
					if (locBundle != null) {
						cityCode = locBundle.getString("citycode");
						Province = location.getProvince();
						City = location.getCity();
						District = location.getDistrict();
					}
					if (mGPSMarker == null) {
						addMarkersToMap();
					}
					updateLocation(Latitude, Longitude);
					changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Latitude, Longitude), 14, 0, 30)), null);
					// Each fix starts a new station search around the new position.
					doSearchQuery("加油站");
				}
				// Runs whether or not the message held a fix, ending the request started by
				// startLocation.
				stopLocation();
				break;
			}
			case 1001: {
				CustomToast.showToast(ActivityOilMap.this, "定位失败", 1000);
				stopLocation();
				break;
			}
			case 1002: {
				if (msg.obj != null) {
					PoiResult result = (PoiResult) msg.obj;
					ArrayList<PoiItem> poiItems = result.getPois();
					if (poiItems != null && poiItems.size() > 0) {
						poiValueItems.clear();
						poiValueItems.addAll(poiItems);

						// clear removes every overlay, including the circle and the position
						// marker, so both are rebuilt before the station markers are added.
						aMap.clear();
						mGPSMarker.destroy();
						mGPSMarker = null;
						addMarkersToMap();
						updateLocation(Latitude, Longitude);
						// Marker i gets title i, matching its slot in poiValueItems.
						for (int i = 0; i < poiItems.size(); i++) {
							addSearchMarkersToMap(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(), poiItems.get(i).getLatLonPoint().getLongitude()), i + "");
						}
					}
					// Recentres even when the search found nothing, leaving the earlier markers in
					// place.
					changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Latitude, Longitude), 14, 0, 30)), null);
				}
				break;
			}
			case MyRequestCallBack.REQUEST_ERROR_10086: {
				dismissDialog();
				break;
			}

			case 1: {
				HashMap<String, Object> map = new HashMap<String, Object>();
				ArrayList<HashMap<String, String>> listArgument = new ArrayList<HashMap<String, String>>();
				// The request body is JSON with a client flag, the method name and an empty
				// parameter list. handleHttp is given mHandler, whose REQUEST_OK_1008611 case
				// reads the reply.
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "link/getOilCardList");
				map.put("parameters", listArgument);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "", false);
				break;
			}

			case MyRequestCallBack.REQUEST_OK_1008611: {
				try {
					Bundle bundle = (Bundle) msg.obj;
					// The reply arrives as text under "net" in a Bundle and is trimmed before JSON
					// parsing.
					String netString = StringUtils.getString(bundle.getString("net")).trim();
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					// checkState judges the "result" field; on failure the server's "message" is
					// shown instead.
					if(checkState(StringUtils.getString(netHashMap.get("result")))){
						ArrayList<HashMap<String, Object>> map = (ArrayList<HashMap<String, Object>>) netHashMap.get("data");
						// The label set by the second button picks entry 0 of "data", and any
						// other value picks entry 1. For example, tapping oil_tv_22 opens entry
						// 0's "link" page.
						if(Strings.equals(chargeStr, "中国石化")){
							Intent mIntent = new Intent(ActivityOilMap.this, ActivityAicNoteDetail.class);
							mIntent.putExtra("title", "中石化加油卡充值");
							mIntent.putExtra("url", StringUtils.getString( map.get(0).get("link")));
							startActivity(mIntent);
						}else{
							Intent mIntent = new Intent(ActivityOilMap.this, ActivityAicNoteDetail.class);
							mIntent.putExtra("title", "中石油加油卡充值");
							mIntent.putExtra("url", StringUtils.getString( map.get(1).get("link")));
							startActivity(mIntent);
						}
					}else{
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally{
					// The loading dialog is dismissed even when parsing or indexing throws.
					dismissDialog();
				}
			}
				break;
			}
		}
	};

}
