/*
 * Shows a map centred on the user, draws a one-kilometre circle and a position marker there, and
 * places one marker for each shop entry taken from the host activity. Location results reach
 * mHandler as messages. Message 1000 carries a fix that moves the position marker and the camera,
 * and 1001 reports a failure; both stop location updates afterwards. Message 1002 rebuilds every
 * overlay from mapArrays. Each shop marker's title is its index in mapArrays as a string, which
 * render and onInfoWindowClick parse back to find the shop. The last coordinates are saved in
 * shared preferences on destroy and read back to centre the first camera.
 */
package com.welvolix.yunchebao.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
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
import com.amap.api.services.poisearch.PoiSearch;
import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.ActivityAiCShopDetail;
import com.welvolix.yunchebao.ui.ActivityAicYuYue;
import com.welvolix.yunchebao.util.MyAMapLocationListener;
import com.welvolix.yunchebao.util.MyInfoWindowAdapter;
import com.welvolix.yunchebao.util.MyOnPoiSearchListener;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own marker-click, info-window-click and info-window adapter. It must be hosted by
 * ActivityAicYuYue, because initData casts the activity to that type and onHiddenChanged reads its
 * getValue list.
 */
public class FragmentAiCMap extends SupportMapFragment implements
		AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter, View.OnClickListener {
	private ActivityAicYuYue mContext;

	private AMap aMap;
	private UiSettings uiSettings;
	private MyOnPoiSearchListener mpoisearch;
	/**
	 * Current centre in degrees. It starts from the values stored in shared preferences, or 0.0 if
	 * none are stored, and each location fix overwrites it.
	 */
	private double Latitude, Longitude;
	private PoiOverlay poiOverlay;
	private Marker mGPSMarker;
	private Circle mCircle;
	private PoiSearch poiSearch;
	private String cityCode;
	private String Province, City, District;
	private PoiSearch.Query query;
	/**
	 * Flipped by the map_view9 button and passed to setTrafficEnabled.
	 */
	private boolean isTraffic = false;
	private LocationManagerProxy aMapLocManager = null;
	private int currentPage = 0;
	private MyAMapLocationListener mlocation;
	private MyInfoWindowAdapter mwindow;
	/**
	 * Shop entries whose lat, lng, name and address values are read as strings; a list position is
	 * the title of that shop's marker.
	 */
	private ArrayList<HashMap<String, Object>> mapArrays;
	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map, container, false);
		view.findViewById(R.id.map_view8).setOnClickListener(this);
		view.findViewById(R.id.map_view9).setOnClickListener(this);
		initData(view, savedInstanceState);
		return view;
	}

	private void initData(View view, Bundle savedInstanceState) {
		mContext = (ActivityAicYuYue) this.getActivity();
		// mapView.onCreate must run before init calls getMap on it.
		mapView = (MapView) view.findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		mapArrays = new ArrayList<HashMap<String, Object>>();
		if (savedInstanceState != null) {
			mapView.onSaveInstanceState(savedInstanceState);
		}
		init();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again, copy the activity's current shop list and post 1002,
		// so the markers are redrawn on the main thread from that list.
		if (!hidden) {
			mapArrays.clear();
			mapArrays.addAll(mContext.getValue());
			mHandler.sendEmptyMessage(1002);
		}
		super.onHiddenChanged(hidden);
	}

	private void init() {
		// The guard limits the listeners, UI settings and first camera move to the first call;
		// markers, position and a new location request follow on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			
			// Stored as strings, so they are parsed here; missing keys give 0.0, which centres the
			// map on latitude 0, longitude 0 until a fix arrives.
			Longitude = Double.parseDouble(App.getSharedPreferences().getString(
					"Longitude", "0.0"));
			Latitude = Double.parseDouble(App.getSharedPreferences().getString(
					"Latitude", "0.0"));
			uiSettings = aMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
			// Zoom level 14; the same target and parameters are used again after each fix and each
			// redraw.
			changeCamera(
					CameraUpdateFactory.newCameraPosition(new CameraPosition(
							new LatLng(Latitude, Longitude), 14, 0, 30)), null);
			if (mwindow == null) {
				mwindow = new MyInfoWindowAdapter(mHandler, mContext);
			}
			aMap.setOnMarkerClickListener(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.setInfoWindowAdapter(this);
		}
		addMarkersToMap();
		updateLocation(Latitude, Longitude);
		startLocation();
	}

	/**
	 * Adds one shop marker; postion is the list index as a string and becomes the title that
	 * getInfoWindow, render and onInfoWindowClick rely on.
	 */
	private void addSearchMarkersToMap(LatLng mLatLng, String postion) {
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.wxmap));
		MarkerOptions markOptions = new MarkerOptions();
		// 设置marker显示吊签的位置
		markOptions.position(mLatLng).anchor(0.5f, 0.5f).icons(giflist)
				.perspective(true).draggable(true).period(50);
		Marker maker = aMap.addMarker(markOptions);
		maker.setTitle(postion);
	}

	@Override
	@OnClick({ R.id.map_view8, R.id.map_view9 })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.map_view8:
			startLocation();
			break;
		case R.id.map_view9:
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
	}

	/**
	 * 初始化描绘覆盖物
	 * */
	private void addMarkersToMap() {
		// 描绘出半径一千米的区域
		if (mCircle != null) {
			// Removing the old circle keeps only one ring when this runs again.
			mCircle.remove();
		}
		CircleOptions circleOptions = new CircleOptions();
		// The radius is in metres, so 1000 gives the one-kilometre ring; an alpha of 100 out of
		// 255 keeps the map visible beneath it.
		circleOptions.center(new LatLng(Latitude, Longitude)).radius(1000)
				.fillColor(Color.argb(100, 181, 220, 249))
				.strokeColor(Color.argb(100, 111, 159, 216)).strokeWidth(5);
		mCircle = aMap.addCircle(circleOptions);
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		// 描绘出GPS的位置
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mapdw));
		// The icon list holds the marker's animation frames, and both frames use the same image.
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mapdw));
		MarkerOptions markOptions = new MarkerOptions();
		// 设置marker显示吊签的位置
		markOptions.anchor(0.5f, 0.5f).icons(giflist).perspective(true)
				.draggable(true).period(50);
		// No position is set here; updateLocation moves the marker to the current coordinates
		// after this call.
		mGPSMarker = aMap.addMarker(markOptions);
		aMap.setOnMapClickListener(this);
	}

	/**
	 * 修改摄像机参数
	 * 
	 * @param update
	 *            位置参数
	 * */
	private void changeCamera(CameraUpdate update,
			AMap.CancelableCallback callback) {
		// Animates over 500 ms.
		aMap.animateCamera(update, 500, null);
	}

	/**
	 * 激活定位系统
	 * */
	private void startLocation() {
		// A proxy is fetched on each call because stopLocation destroys the previous one and
		// clears the field.
		aMapLocManager = LocationManagerProxy.getInstance(mContext);
		if (mlocation == null) {
			mlocation = new MyAMapLocationListener(mHandler, mContext);
		}
		// Asks for network-based updates every 2000 ms or 10 m at most; the handler stops them at
		// the first 1000 or 1001 message, so each call ends after one fix or one failure.
		aMapLocManager.requestLocationUpdates("lbs",
				2000l, 10f, mlocation);
		aMapLocManager.setGpsEnable(false);
	}

	/**
	 * 更新地理位置
	 * 
	 * @param latitude
	 *            纬度
	 * @param longtitude
	 *            经度
	 * */
	private void updateLocation(double latitude, double longtitude) {
		// Does nothing until addMarkersToMap has created the marker.
		if (mGPSMarker != null) {
			mGPSMarker.setPosition(new LatLng(latitude, longtitude));
		}

	}

	/**
	 * 停止定位系统
	 * */
	private void stopLocation() {
		// removeUpdates detaches the listener before the proxy is destroyed; clearing the field
		// lets stopLocation run twice without touching a destroyed proxy.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(mlocation);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so the map's default marker handling does not run.
		marker.showInfoWindow();
		return true;
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void handleMessage(Message mMessage) {
			switch (mMessage.what) {
			case 1000:
				if (mMessage.obj != null) {
					// obj is the fix sent by the location listener.
					AMapLocation location = (AMapLocation) mMessage.obj;
					Latitude = location.getLatitude();
					Longitude = location.getLongitude();
					Bundle locBundle = location.getExtras();
					// Address fields change only when the fix carries extras; otherwise the
					// earlier values stay.
					if (locBundle != null) {
						cityCode = locBundle.getString("citycode");
						Province = location.getProvince();
						City = location.getCity();
						District = location.getDistrict();
					}
					// Creates the circle and the position marker when no marker exists yet.
					if (mGPSMarker == null) {
						addMarkersToMap();
					}
					updateLocation(Latitude, Longitude);
					changeCamera(
							CameraUpdateFactory
									.newCameraPosition(new CameraPosition(
											new LatLng(Latitude, Longitude),
											14, 0, 30)), null);
				}
				stopLocation();
				break;
			case 1001:
				CustomToast.showToast(mContext, "定位失败", 1000);
				stopLocation();
				break;
			case 1002:
				// With an empty list nothing is cleared, so any earlier markers stay and only the
				// camera moves.
				if (mapArrays != null && mapArrays.size() > 0) {
					// clear removes every overlay, the circle included, so the circle and position
					// marker are redrawn before the shop markers.
					aMap.clear();
					mGPSMarker.destroy();
					mGPSMarker = null;
					addMarkersToMap();
					updateLocation(Latitude, Longitude);
					// The index i becomes each marker's title; lat and lng are parsed from
					// strings, so a non-numeric value throws NumberFormatException.
					for (int i = 0; i < mapArrays.size(); i++) {
						addSearchMarkersToMap(
								new LatLng(
										Double.parseDouble(StringUtils
												.getString(mapArrays.get(i)
														.get("lat"))),
										Double.parseDouble(StringUtils
												.getString(mapArrays.get(i)
														.get("lng")))), i + "");
					}
				}
				changeCamera(
						CameraUpdateFactory.newCameraPosition(new CameraPosition(
								new LatLng(Latitude, Longitude), 14, 0, 30)),
						null);
				break;
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// A fix that has not come yet is not delivered to a fragment that is gone.
		stopLocation();
		// Saved as strings to match the parsing in init; addr holds the city code from the last
		// fix that had extras, or null if there was none.
		App.getSharedPreferences().edit()
				.putString("Latitude", Latitude + "")
				.putString("Longitude", Longitude + "")
				.putString("addr", cityCode).commit();
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returns no content view; getInfoWindow supplies the full window for shop markers.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = null;
		// The custom window is built only when the title passes checkNull; otherwise null is
		// returned.
		if (StringUtils.checkNull(marker.getTitle())) {
			infoWindow = mContext.getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
			render(marker, infoWindow);
		}
		return infoWindow;
	}

	public void render(Marker marker, View view) {
		// The title is the index set in addSearchMarkersToMap, so a title of "2" selects
		// mapArrays.get(2).
		int postion = Integer.parseInt(marker.getTitle());
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		titleUi.setText(StringUtils.getString(mapArrays.get(postion)
				.get("name")));
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		snippetUi.setText(StringUtils.getString(mapArrays.get(postion).get(
				"address")));
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Passes the shop entry, the shop's coordinates under the names ending in 2, and the
		// user's current coordinates under the names ending in 1.
		Intent mIntent = new Intent(mContext, ActivityAiCShopDetail.class);
		mIntent.putExtra("map",
				mapArrays.get(Integer.parseInt(marker.getTitle())));
		mIntent.putExtra("Latitude2", Double.parseDouble(StringUtils
				.getString(mapArrays.get(Integer.parseInt(marker.getTitle()))
						.get("lat"))));
		mIntent.putExtra("Longitude2", Double.parseDouble(StringUtils
				.getString(mapArrays.get(Integer.parseInt(marker.getTitle()))
						.get("lng"))));
		mIntent.putExtra("Latitude1", Latitude);
		mIntent.putExtra("Longitude1", Longitude);
		mIntent.putExtra("moduleId", "5");
		startActivity(mIntent);
	}

}
