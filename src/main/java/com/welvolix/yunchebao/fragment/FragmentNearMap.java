/*
 * Shows the user's position on an AMap map and searches nearby car-service places, drawing one
 * marker per result. Location fixes and search results come back through mHandler (what 1000 is a
 * fix, 1001 is a failed fix, 1002 is a search result), or through an inline listener when a search
 * is started from a reverse-geocode callback. When a camera move finishes, the map point under the
 * centre tag view becomes the search centre, and a reverse-geocode success reruns the current
 * category search. Each result marker's title holds its index into poiValueItems, which the info
 * window and the detail screen read back. The last fix and city code are saved to shared
 * preferences in onDestroy and restored in init.
 */
package com.welvolix.yunchebao.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.SupportMapFragment;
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
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.ActivityAiCShopDetail;
import com.welvolix.yunchebao.ui.ActivityNear;
import com.welvolix.yunchebao.ui.OfflineMapActivity;
import com.welvolix.yunchebao.util.MyAMapLocationListener;
import com.welvolix.yunchebao.util.MyInfoWindowAdapter;
import com.welvolix.yunchebao.util.MyOnPoiSearchListener;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.nutz.lang.Strings;

public class FragmentNearMap extends SupportMapFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter, View.OnClickListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {
	private AMap aMap;
	/**
	 * Mirrors check_9's checked state and is applied with setTrafficEnabled.
	 */
	private boolean isTraffic = false;
	private UiSettings uiSettings;
	/**
	 * The 1000 m circle around the user. It is removed before a new one is drawn, so at most one
	 * stays on the map.
	 */
	private Circle mCircle;
	/**
	 * The user-position marker. aMap.clear() also wipes it, so the result handlers destroy it,
	 * null it and rebuild it with addMarkersToMap.
	 */
	private Marker mGPSMarker;
	private LocationManagerProxy aMapLocManager = null;
	private MyAMapLocationListener mlocation;
	private PoiOverlay poiOverlay;
	// 地图展现
	private MapView mapView;
	// 自定义信息窗口
	private MyInfoWindowAdapter mwindow;
	// 所在的Activity
	private ActivityNear mContext;
	// 传递的地图点集合
	private List<PoiItem> poiValueItems;
	// 缓存经纬度
	private double Latitude;
	/**
	 * With Latitude, this holds the last position: first the cached one, then each fix. Both are
	 * passed to ActivityNear, used as the circle centre, and saved as strings in onDestroy.
	 */
	private double Longitude;
	// 地址相关判定
	private String Province;
	private String City;
	private String District;
	private String cityCode;
	/**
	 * Centre of the POI search bound. These are assigned only in onCameraChangeFinish and unboxed
	 * when doSearchQuery builds its SearchBound.
	 */
	private Double SearchLatitude;
	private Double SearchLongitude;
	// 获取地址编码
	private GeocodeSearch geocoderSearch;
	/**
	 * Only the six category boxes (check_1 to check_6), so handleCheck makes them act like a radio
	 * group.
	 */
	private ArrayList<CheckBox> checkArray;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_near_map, container, false);
		initData(view, savedInstanceState);
		return view;
	}

	/**
	 * Binds every control to this fragment's onClick, then creates the map view and calls init.
	 * mContext is cast to ActivityNear, so the fragment must be hosted by that activity.
	 */
	private void initData(View view, Bundle savedInstanceState) {
		mContext = (ActivityNear) getActivity();
		mapView = (MapView) view.findViewById(R.id.map);
		check_8 = (ImageView) view.findViewById(R.id.map_view8);
		check_8.setOnClickListener(this);
		check_9 = (CheckBox) view.findViewById(R.id.map_view9);// 查看是否为实时
		check_9.setOnClickListener(this);
		check_1 = (CheckBox) view.findViewById(R.id.map_view1);// 维修
		check_1.setOnClickListener(this);
		check_2 = (CheckBox) view.findViewById(R.id.map_view2);// 保养
		check_2.setOnClickListener(this);
		check_3 = (CheckBox) view.findViewById(R.id.map_view3);// 美容
		check_3.setOnClickListener(this);
		check_4 = (CheckBox) view.findViewById(R.id.map_view4);// 洗车
		check_4.setOnClickListener(this);
		check_5 = (CheckBox) view.findViewById(R.id.map_view5);// 改装
		check_5.setOnClickListener(this);
		check_6 = (CheckBox) view.findViewById(R.id.map_view6);// 4s
		check_6.setOnClickListener(this);
		check_7 = (ImageView) view.findViewById(R.id.map_view7);
		check_7.setOnClickListener(this);
		checkArray = new ArrayList<CheckBox>();
		checkArray.add(check_1);
		checkArray.add(check_2);
		checkArray.add(check_3);
		checkArray.add(check_4);
		checkArray.add(check_5);
		checkArray.add(check_6);
		// 中心点
		mapTag = view.findViewById(R.id.map_tag);
		// This must run before init, because init calls mapView.getMap().
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		if (savedInstanceState != null)
			mapView.onSaveInstanceState(savedInstanceState);
		init();
	}

	/**
	 * Checks the box whose id matches and unchecks the rest. Clicking an already checked box
	 * leaves it checked, because the click's own toggle is overridden here.
	 */
	private void handleCheck(int id){
		for (int i = 0; i < checkArray.size(); i++) {
			if (id==checkArray.get(i).getId()) {
				checkArray.get(i).setChecked(true);
			}else {
				checkArray.get(i).setChecked(false);
			}
		}
	}
	/**
	 * 初始化地图
	 */
	private void init() {
		// Map setup and listener registration run only once. The marker, the position and a new
		// location request happen on every call.
		if (aMap == null) {
			//此处从缓存中取出坐标
			Longitude = Double.parseDouble(App.getSharedPreferences().getString("Longitude","0.0"));
			Latitude = Double.parseDouble(App.getSharedPreferences().getString("Latitude", "0.0"));
			cityCode = App.getSharedPreferences().getString("addr", "");
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();// 实例化UiSettings类
			uiSettings.setZoomControlsEnabled(false);// 是否显示缩放按钮
			// Zoom 14, tilt 0, bearing 30, animated over 500 ms by changeCamera.
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Latitude, Longitude), 14, 0, 30)), null);
			if (mwindow == null) {
				mwindow = new MyInfoWindowAdapter(mHandler, mContext);
			}
			// 初始化地址编码构造
			geocoderSearch = new GeocodeSearch(mContext);
			geocoderSearch.setOnGeocodeSearchListener(this);
			aMap.setOnMarkerClickListener(this);// 对amap添加点击微件事件
			aMap.setOnInfoWindowClickListener(this);// 对amap窗口的点击事件
			aMap.setInfoWindowAdapter(this);// 自定义窗口
			aMap.setOnCameraChangeListener(this);
		}
		// Cleared here and refilled by each non-empty search result. Marker titles index into this
		// list.
		poiValueItems = new ArrayList<PoiItem>();
		addMarkersToMap();// 往地图上添加一个标记
		updateLocation(Latitude, Longitude);
		startLocation();
	}

	/**
	 * 添加搜索点集合
	 */
	private void addSearchMarkersToMap(LatLng mLatLng,String postion) {
		// Runs once per result, so the circle is redrawn each time. It is centred on the user's
		// Latitude/Longitude, not on mLatLng.
		if (mCircle != null) {
			mCircle.remove();
		}
		CircleOptions circleOptions = new CircleOptions();
		circleOptions.center(new LatLng(Latitude, Longitude)).radius(1000).fillColor(Color.argb(100, 181, 220, 249))
				.strokeColor(Color.argb(100, 111, 159, 216)).strokeWidth(5);
		mCircle = aMap.addCircle(circleOptions);
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.wxmap));
		MarkerOptions markOptions = new MarkerOptions();
		markOptions.position(mLatLng).anchor(0.5f, 0.5f).icons(giflist).perspective(true).draggable(true).period(50);
		Marker maker = aMap.addMarker(markOptions);
		// For example, the third result gets the title "2". render and onInfoWindowClick parse it
		// back with Integer.parseInt.
		maker.setTitle(postion);// 以标题记录该点在列表中的位置
	}

	// 搜索类型及地图操作按钮
	private CheckBox check_1;
	private CheckBox check_2;
	private CheckBox check_3;
	private CheckBox check_4;
	private CheckBox check_5;
	private CheckBox check_6;
	private ImageView check_7;
	private ImageView check_8;
	private CheckBox check_9;
	private View mapTag;
	/**
	 * The category last chosen. onClick skips the search when the same category is picked again,
	 * and onRegeocodeSearched reruns this keyword.
	 */
	private String searchStr = "汽修";

	@Override
	@SuppressWarnings("static-access")
	@OnClick({ R.id.map_view1, R.id.map_view2, R.id.map_view3, R.id.map_view4, R.id.map_view5, R.id.map_view6, R.id.map_view7,
			R.id.map_view8, R.id.map_view9, R.id.common_head_right_txt_back })
	public void onClick(View view) {
		// map_view7, map_view8 and map_view9 are action buttons, not categories, so they must not
		// change the category checks.
		if (view.getId()!= R.id.map_view7&&view.getId()!= R.id.map_view8&&view.getId()!= R.id.map_view9) {
			handleCheck(view.getId());
		}
		switch (view.getId()) {
		case R.id.map_view1:
			// A search starts only when the keyword changes. searchStr is then set in every case.
			if (!Strings.equals("汽修", searchStr)) {
				doSearchQuery("汽修");
			}
			searchStr = "汽修";
			break;
		case R.id.map_view2:
			if (!Strings.equals("汽车保养", searchStr)) {
				doSearchQuery("汽车保养");
			}
			searchStr = "汽车保养";
			break;
		case R.id.map_view3:
			if (!Strings.equals("汽车美容", searchStr)) {
				doSearchQuery("汽车美容");
			}
			searchStr = "汽车美容";
			break;
		case R.id.map_view4:
			if (!Strings.equals("洗车", searchStr)) {
				doSearchQuery("洗车");
			}
			searchStr = "洗车";
			break;
		case R.id.map_view5:
			if (!Strings.equals("汽车改装", searchStr)) {
				doSearchQuery("汽车改装");
			}
			searchStr = "汽车改装";
			break;
		case R.id.map_view6:
			if (!Strings.equals("4S店", searchStr)) {
				doSearchQuery("4S店");
			}
			searchStr = "4S店";
			break;
		case R.id.map_view7:// 下载地图
			startActivity(new Intent(mContext, OfflineMapActivity.class));
			break;
		case R.id.map_view8:// 设置地图中心点
			startLocation();
			break;
		case R.id.map_view9:// 设置是否为实时
			// The box has already toggled itself when onClick runs, so isChecked gives the new
			// state.
			if (((CheckBox) view).isChecked()) {
				isTraffic = true;
			} else {
				isTraffic = false;
			}
			aMap.setTrafficEnabled(isTraffic);
			break;
		}
	}

	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	/**
	 * Nothing shown changes this value, so every query asks for page 0 with up to 100 items.
	 */
	private int currentPage = 0;

	protected void doSearchQuery(String keyword, String... tags) {
		// The map click listener is turned off while a search runs. addMarkersToMap turns it back
		// on when results arrive.
		aMap.setOnMapClickListener(null);
		// The empty second argument is the type filter. cityCode, from preferences or the last
		// fix, limits the city.
		query = new PoiSearch.Query(keyword, "", cityCode);
		query.setPageSize(100);
		query.setPageNum(currentPage);
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);
		poiSearch = new PoiSearch(mContext, query);
		if (mpoisearch == null) {
			mpoisearch = new MyOnPoiSearchListener(mHandler, mContext);
		}
		// With any tags, an inline listener takes the result directly. Without tags, the result
		// goes to mpoisearch, which is built with mHandler. The tag values themselves are never
		// read.
		poiSearch.setOnPoiSearchListener(tags != null && tags.length > 0 ? new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				if (result != null) {// 搜索poi的结果
					// 取得第一页的poiitem数据，页数从数字0开始
					ArrayList<PoiItem> poiItems = result.getPois();
					if (poiItems != null && poiItems.size() > 0) {
						mContext.setValue(poiItems);
						poiValueItems.clear();
						poiValueItems.addAll(poiItems);
						// clear() removes every overlay, including the position marker and circle.
						// Both are rebuilt below, and the circle is redrawn once per result.
						aMap.clear();
						mGPSMarker.destroy();
						mGPSMarker = null;
						addMarkersToMap();
						for (int i = 0; i < poiItems.size(); i++) {
							addSearchMarkersToMap(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(),poiItems.get(i).getLatLonPoint().getLongitude()),i+"");
						}
					} 
				}
			}
			@Override
			public void onPoiItemDetailSearched(PoiItemDetail poiItem, int rCode) {
			}
		} : mpoisearch);
		// A 10000 m radius around the camera-derived centre, with results sorted by distance
		// (true).
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(SearchLatitude,SearchLongitude), 10000, true));
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 转轴缩放地图
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Always animates over 500 ms. The callback argument is not passed on.
		aMap.animateCamera(update, 500, null);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A fix still pending would otherwise reach the destroyed map.
		stopLocation();
		mapView.onDestroy();
		App.getSharedPreferences().edit().
		putString("Latitude", Latitude + "").
		putString("Longitude", Longitude + "").
		putString("addr", cityCode).
		commit();
	}

	/**
	 * Returning true marks the click as handled here, after the info window is shown.
	 */
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		return true;
	}

	/**
	 * 添加地图点
	 */
	private MyOnPoiSearchListener mpoisearch;
	/**
	 * The two frames share one icon, so the marker does not change visibly. The position is set
	 * after adding because MarkerOptions gets none.
	 */
	private void addMarkersToMap() {
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mapdw));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mapdw));
		MarkerOptions markOptions = new MarkerOptions();
		markOptions.anchor(0.5f, 0.5f).icons(giflist).perspective(true).draggable(true).period(50);
		mGPSMarker = aMap.addMarker(markOptions);
		mGPSMarker.setPosition(new LatLng(Latitude, Longitude));
		// Turns map clicks back on after doSearchQuery turned them off.
		aMap.setOnMapClickListener(this);
	}

	/**
	 * 启动定位
	 */
	private void startLocation() {
		// Each call asks for a new proxy instance. mlocation is created once and reused.
		aMapLocManager = LocationManagerProxy.getInstance(mContext);
		if (mlocation == null) {
			mlocation = new MyAMapLocationListener(mHandler, mContext);
		}
		// Network provider, at most every 2000 ms or 10 m. GPS is then turned off. mHandler calls
		// stopLocation after the first success or failure, so each call gives one fix.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, mlocation);
		aMapLocManager.setGpsEnable(false);
	}

	/**
	 * 更新位置
	 */
	private void updateLocation(double latitude, double longtitude) {
		// Does nothing if the marker does not exist, for example between aMap.clear() and its
		// rebuild.
		if (mGPSMarker != null) {
			mGPSMarker.setPosition(new LatLng(latitude, longtitude));
		}
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Safe to call twice. Once the proxy is nulled, later calls only assign null again.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(mlocation);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The position is updated only when msg.obj holds an AMapLocation. City code and
			// region names change only when the fix carries extras.
			case 1000:// 成功定位
				if (msg.obj != null) {
					AMapLocation location = (AMapLocation) msg.obj;
					Latitude = location.getLatitude();
					Longitude = location.getLongitude();
					mContext.setLatitude(Latitude);
					mContext.setLongitude(Longitude);
					Bundle locBundle = location.getExtras();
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
				}
				// Stops updates even when msg.obj is null, so a request never stays open after its
				// first callback.
				stopLocation();
				break;
			case 1001:
				CustomToast.showToast(mContext, "定位失败", 1000);
				stopLocation();
				break;
			case 1002:// poi
				if (msg.obj != null) {// 搜索poi的结果
					PoiResult result = (PoiResult) msg.obj;
					// 取得第一页的poiitem数据，页数从数字0开始
					ArrayList<PoiItem> poiItems = result.getPois();
					if (poiItems != null && poiItems.size() > 0) {
						mContext.setValue(poiItems);
						poiValueItems.clear();
						poiValueItems.addAll(poiItems);
						// Same sequence as the inline listener in doSearchQuery: replace the list,
						// clear the map, rebuild the position marker, then add one marker per
						// result.
						aMap.clear();
						mGPSMarker.destroy();
						mGPSMarker = null;
						addMarkersToMap();
						for (int i = 0; i < poiItems.size(); i++) {
							addSearchMarkersToMap(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(),poiItems.get(i).getLatLonPoint().getLongitude()),i+"");
						}
					} 
				}
				break;
			}
		}
	};

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = null;
		// A custom window is inflated only when StringUtils.checkNull accepts the title. Returning
		// null leaves the choice to getInfoContents, which also returns null.
		if (StringUtils.checkNull(marker.getTitle())) {
			infoWindow = mContext.getLayoutInflater().inflate(R.layout.custom_info_window, null);
			render(marker, infoWindow);
		}
		return infoWindow;
	}

	/**
	 * 自定义View并且绑定数据方法
	 */
	public void render(Marker marker, View view) {
		// The title is the result's index as a string. For example, "4" shows
		// poiValueItems.get(4).
		int postion = Integer.parseInt(marker.getTitle());
		// 渲染标题
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		titleUi.setText(StringUtils.getString(poiValueItems.get(postion).getTitle()));
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		snippetUi.setText(StringUtils.getString(poiValueItems.get(postion).getSnippet()));
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The title is read back as an index into the current poiValueItems. The detail screen
		// gets the place's fields in a HashMap.
		int postion = Integer.parseInt(StringUtils.getString(marker.getTitle()));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", poiValueItems.get(postion).getTitle());
		map.put("telphone", poiValueItems.get(postion).getTel());
		map.put("address", poiValueItems.get(postion).getSnippet());
		map.put("distance", poiValueItems.get(postion).getDistance());
		Intent mIntent = new Intent(mContext, ActivityAiCShopDetail.class);
		// "2" is the selected place and "1" is the user's last known position.
		mIntent.putExtra("Latitude2", poiValueItems.get(postion).getLatLonPoint().getLatitude());
		mIntent.putExtra("Longitude2", poiValueItems.get(postion).getLatLonPoint().getLongitude());
		mIntent.putExtra("Latitude1", Latitude);
		mIntent.putExtra("Longitude1", Longitude);
		mIntent.putExtra("map", map);
		mIntent.putExtra("moduleId", "1");
		startActivity(mIntent);
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
		
	}
	
	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// The 200 is the search range, in metres, around the point, in AMAP coordinates. The
		// answer arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 屏幕中心点改变的时候调用
	 */
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// The centre of the tag view, taken relative to the map view, is converted to map
		// coordinates for the next search.
		int tagLocation []=new int[2];
		mapTag.getLocationOnScreen(tagLocation);
		int mapLocation []=new int[2];
		mapView.getLocationOnScreen(mapLocation);
	    // This is the tag's centre relative to the map view. For example, a tag at screen (500,
	    // 800), 40×60 in size, over a map at (0, 200) gives (520, 630).
	    int pointx = tagLocation[0] - mapLocation[0] + mapTag.getWidth() / 2;//这个就可以得到坐标x的值
	    int pointy = tagLocation[1] - mapLocation[1] + mapTag.getHeight() / 2;//得到y的值
		Projection myProjection = aMap.getProjection();
		Point myPoint = new Point(pointx, pointy);
		LatLng latlng = myProjection.fromScreenLocation(myPoint);
		// Saved for the search bound in doSearchQuery.
		SearchLatitude = latlng.latitude;
		SearchLongitude = latlng.longitude;
		// The reverse geocode uses the user's Latitude/Longitude, not the point just computed. Its
		// success path starts the search around SearchLatitude/SearchLongitude.
		LatLonPoint mLatLonPoint = new LatLonPoint(Latitude, Longitude);
		getAddress(mLatLonPoint);
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 0 with a formatted address reruns the current search. Codes 27 and 32 show their
		// own toasts, and any other code shows a generic one.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress mAddress = result.getRegeocodeAddress();
				District = mAddress.getDistrict();
				// Passing any tag makes doSearchQuery use its inline listener instead of
				// mpoisearch.
				doSearchQuery(searchStr,"111");
			} else {
				Toast("查询失败");
			}
		} else if (rCode == 27) {
			Toast("网络异常");
		} else if (rCode == 32) {
			Toast("key异常");
		} else {
			Toast("未知异常");
		}
	}

	/**
	 * Converts any value to text with StringUtils.getString and shows it for 1000 ms.
	 */
	protected <T> void Toast(T msg) {
		String msgStr = StringUtils.getString(msg);
		CustomToast.showToast(mContext, msgStr, 1000);
	}

}
