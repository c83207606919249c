/*
 * Shows a map centred on the device's network-based position and lets the user type a place name
 * with live suggestions. It then opens a navigation screen from the current point to the first
 * matching POI. Two panels request a list of fuel-card top-up links and open the chosen one in a
 * detail screen. Location fixes, search results and HTTP replies all come back as messages to
 * mHandler, which updates the shared Latitude, Longitude, City and cityCode fields. Those fields
 * are saved to shared preferences on destroy and read back in init, so the map opens on the last
 * known spot.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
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
import com.zzy.zzyutils.utils.TDevice;
import com.zzy.zzyutils.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * Acts as its own marker-click, info-window-click and info-window adapter for the map, so all
 * marker behaviour is handled in this class.
 */
public class ActivityGuideMap extends MyBaseActivity implements
		AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter {
	@ViewInject(R.id.map)
	private MapView mapView;
	@ViewInject(R.id.oil_contain1)
	private RelativeLayout lay_oil_contain1;
	@ViewInject(R.id.oil_contain2)
	private RelativeLayout lay_oil_contain2;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_right;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@ViewInject(R.id.guide_input)
	private AutoCompleteTextView edit_guide_input;
	/**
	 * Rebuilt on every doSearchQuery call from the typed keyword and the current City.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private AMap aMap;
	private UiSettings uiSettings;
	private Circle mCircle;
	private Marker mGPSMarker;
	private List<String> listString;
	private ArrayAdapter<String> aAdapter;
	private boolean isTraffic = false;
	private LocationManagerProxy aMapLocManager = null;
	private MyAMapLocationListener mlocation;
	private MyOnPoiSearchListener mpoisearch;
	private MyInfoWindowAdapter mwindow;
	private PoiOverlay poiOverlay;// poi图层
	private int currentPage = 0;// 当前页面，从0开始计数
	private List<PoiItem> poiValueItems;
	/**
	 * Current position, filled from preferences in init and replaced on each successful fix
	 * (message 1000); used as the map centre, the search-bound centre and the navigation start.
	 */
	private double Latitude, Longitude;
	private String cityCode, Province,City,District;
	/**
	 * Which card the user tapped last; the reply handler picks the link by comparing against it.
	 */
	private String chargeStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and mapView is used on the next line, so the
		// injected views must already be in place once the base onCreate returns.
		setContentView(R.layout.activity_oil_map);
		super.onCreate(savedInstanceState);
		mapView.onCreate(savedInstanceState);
		init();
	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back, R.id.map_view8,
			R.id.map_view9, R.id.oil_img_1, R.id.oil_tv_1, R.id.oil_img_2,
			R.id.oil_tv_2 ,R.id.oil_tv_111 ,R.id.oil_tv_22})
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
			// The traffic layer follows the checkbox state after the click has toggled it.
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
		{
			// Gives a 100 ms pressed look by swapping the background and restoring it with a
			// delayed post.
			lay_oil_contain1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.map_oil_conor_click_shape));
			lay_oil_contain1.postDelayed(new Runnable() {
				@Override
				public void run() {
					lay_oil_contain1.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.map_oil_conor_shape));
				}
			}, 100);
			chargeStr = "中国石油";
			// Message 1 makes the handler build and send the card-link request; the reply uses
			// chargeStr to choose which link to open.
			mHandler.sendEmptyMessage(1);
			break;
		}
		case R.id.oil_img_2:
		case R.id.oil_tv_2:
		case R.id.oil_tv_22:
		{
			lay_oil_contain2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.map_oil_conor_click_shape));
			lay_oil_contain2.postDelayed(new Runnable() {
				@Override
				public void run() {
					lay_oil_contain2.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.map_oil_conor_shape));
				}
			}, 100);
			chargeStr = "中国石化";
			mHandler.sendEmptyMessage(1);
			break;
		}
		default:
			break;
		}
		super.onClick(view);
	}

	private void init() {
		// Guarding on aMap keeps the one-time map setup from running twice.
		if (aMap == null) {
			// Coordinates are stored as strings (see onDestroy), so they are parsed back here;
			// with nothing saved, both default to "0.0" and the camera starts at 0,0 until the
			// first fix.
			Longitude = Double.parseDouble(App.getSharedPreferences().getString("Longitude", "0.0"));
			Latitude = Double.parseDouble(App.getSharedPreferences().getString("Latitude", "0.0"));
			cityCode = App.getSharedPreferences().getString("addr", "");
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
			// Camera at zoom 14, tilt 0, bearing 30, centred on the saved position.
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
					new LatLng(Latitude, Longitude) , 14, 0, 30)), null);
			if (mwindow==null) {
				mwindow = new MyInfoWindowAdapter(mHandler, this);
			}
			aMap.setOnMarkerClickListener(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.setInfoWindowAdapter(this);
		}
		tv_title.setText("导航");
		edit_guide_input.setVisibility(View.VISIBLE);
		edit_guide_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Every edit fires a new suggestion request for the trimmed text, limited to
				// cityCode.
				String newText = arg0.toString().trim();
				Inputtips inputTips = new Inputtips(ActivityGuideMap.this,new Inputtips.InputtipsListener() {

							@Override
							public void onGetInputtips(List<Tip> tipList,
									int rCode) {
								// On success a fresh adapter of tip names replaces the dropdown's
								// list; any other rCode leaves the previous suggestions shown.
								if (rCode == 0) {// 正确返回
									listString = new ArrayList<String>();
									for (int i = 0; i < tipList.size(); i++) {
										listString.add(tipList.get(i).getName());
									}
									ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
											getApplicationContext(),
											R.layout.activity_guide_item,
											listString);
									edit_guide_input.setAdapter(aAdapter);
									aAdapter.notifyDataSetChanged();
								}
							}
						});
				try {
					inputTips.requestInputtips(newText, cityCode);// 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
				} catch (AMapException e) {
					e.printStackTrace();
				}
			}
		});
		edit_guide_input
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView arg0, int actionId,
							KeyEvent event) {
						// Either the IME Done action or a hardware Enter key runs the search with
						// the full typed text; returning true consumes the event.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							doSearchQuery(edit_guide_input.getText()
									.toString());
							edit_guide_input.dismissDropDown();
							TDevice.hideSoftKeyboard(edit_guide_input,
									ActivityGuideMap.this);
							return true;
						}
						return false;
					}
				});
		edit_guide_input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is in the adapter shown, which may be filtered, so the keyword is
				// read from it rather than from listString.
				String keyStr = StringUtils.getString(edit_guide_input.getAdapter().getItem(arg2));
				TDevice.hideSoftKeyboard(edit_guide_input,
						ActivityGuideMap.this);
				doSearchQuery(keyStr);
			}
		});
		// The list starts empty; render and onInfoWindowClick index into it, so it must exist
		// before any marker can be clicked.
		poiValueItems = new ArrayList<PoiItem>();
		addMarkersToMap();
		updateLocation(Latitude, Longitude);
		lay_oil_contain1.setVisibility(View.GONE);
		lay_oil_contain2.setVisibility(View.GONE);
		// A fresh fix is requested at once; until it arrives, the map shows the saved position.
		startLocation();
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {
		// Removing the old circle first keeps only one accuracy circle on the map.
		if (mCircle != null) {
			mCircle.remove();
		}
		CircleOptions options = new CircleOptions();
		// A 1000 m translucent circle around the current coordinates.
		options.center(new LatLng(Latitude, Longitude)).radius(1000)
				.fillColor(Color.argb(100, 0xb5, 0xdc, 0xf9))
				.strokeColor(Color.argb(100, 0x6f, 0x9f, 0xd8)).strokeWidth(5);
		mCircle = aMap.addCircle(options);
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mapdw));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mapdw));
		MarkerOptions markOptions = new MarkerOptions();
		// The marker is built without a position; updateLocation places it. Its two frames are the
		// same image, cycled every 50 ms.
		markOptions.anchor(0.5f, 0.5f).icons(giflist).perspective(true)
				.draggable(true).period(50);
		mGPSMarker = aMap.addMarker(markOptions);
	}

	/**
	 * 在地图上添加搜索marker
	 */
	private void addSearchMarkersToMap(LatLng mLatLng, String postion) {
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.wxmap));
		MarkerOptions markOptions = new MarkerOptions();
		// The title holds the POI's index as a string. render and onInfoWindowClick parse it with
		// Integer.parseInt to look up poiValueItems, so it must be a decimal index such as "0".
		markOptions.position(mLatLng).anchor(0.5f, 0.5f).icons(giflist)
				.perspective(true).draggable(true).period(50);
		Marker maker = aMap.addMarker(markOptions);
		maker.setTitle(postion);
	}

	private void changeCamera(CameraUpdate update,
			AMap.CancelableCallback callback) {
		// Always animates over 500 ms; the callback argument is not passed on.
		aMap.animateCamera(update, 500, null);
	}

	/**
	 * 开始进行定位
	 */
	private void startLocation() {
		// A new proxy is fetched on each call, while the listener is created once and reused.
		aMapLocManager = LocationManagerProxy.getInstance(this);
		if (mlocation == null) {
			mlocation = new MyAMapLocationListener(mHandler, this);
		}
		// Network-based updates every 2000 ms or 10 m, with GPS turned off. The handler calls
		// stopLocation after the first success or failure, so each call yields one fix at most.
		aMapLocManager.requestLocationUpdates(
				"lbs", 2000, 10, mlocation);
		aMapLocManager.setGpsEnable(false);
	}

	private void updateLocation(double latitude, double longtitude) {
		// The marker may be null before addMarkersToMap has run, so the call is skipped then.
		if (mGPSMarker != null) {
			mGPSMarker.setPosition(new LatLng(latitude, longtitude));
		}
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(mlocation);
			aMapLocManager.destory();
		}
		// Clearing the field makes a second call a no-op, which matters because both onPause and
		// the handler call this.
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
		// Updates stop whenever the screen leaves the foreground; they restart only when the
		// locate button is tapped or init runs again.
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
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mapView.onDestroy();
		// Saved as string concatenations, e.g. 39.9 becomes "39.9", which init reads back with
		// Double.parseDouble.
		App.getSharedPreferences().edit().putString("Latitude", Latitude+"").putString("Longitude", Longitude+"").putString("addr", cityCode).commit();
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery(String str) {
		aMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件
		query = new PoiSearch.Query(str, "",
				City);
		// 设置每页最多返回多少条poiitem
		query.setPageSize(1);
		// currentPage stays 0, since nothing here changes it.
		query.setPageNum(currentPage);// 设置查第一页
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);
		poiSearch = new PoiSearch(this, query);
		if (mpoisearch == null) {
			mpoisearch = new MyOnPoiSearchListener(mHandler, this);
		}
		poiSearch.setOnPoiSearchListener(mpoisearch);
		// Results are limited to a 10 km circle around the current position. City stays null until
		// a fix with extras arrives, so the first searches may run without a city filter.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(Latitude, Longitude),
				10000, true));// 设置搜索区域为以当前点为圆心，其周围10000米范围
		poiSearch.searchPOIAsyn();

	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A fix replaces the shared coordinates. The city fields are updated only when the fix
			// carries extras, otherwise the earlier values stay.
			case 1000:// 定位成功
				if (msg.obj != null) {
					AMapLocation amapLocation = (AMapLocation) msg.obj;
					Latitude = amapLocation.getLatitude();// 获取纬度
					Longitude = amapLocation.getLongitude();// 获取经度
					Bundle locBundle = amapLocation.getExtras();
					if (locBundle != null) {
						cityCode = locBundle.getString("citycode");
						Province = amapLocation.getProvince();
						City = amapLocation.getCity();
						District = amapLocation.getDistrict();
					}
					if (mGPSMarker == null) {
						addMarkersToMap();
					}
					updateLocation(Latitude, Longitude);
					// 控制地图显示位置
					changeCamera(
							CameraUpdateFactory
									.newCameraPosition(new CameraPosition(
											new LatLng(Latitude, Longitude),
											14, 0, 30)), null);
				}
				// Runs even when obj is null, so the request ends after one message either way.
				stopLocation();
				break;
			case 1001:// 定位失败
				CustomToast.showToast(ActivityGuideMap.this, "定位失败", 1000);

				stopLocation();
				break;
			case 1:// 请求加油卡充值链接
			{
				// Sends {"client": isTabletDevice as text, "method": "link/getOilCardList",
				// "parameters": []} through handleHttp with mHandler; the reply is read in the
				// REQUEST_OK_1008611 case.
				ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
				HashMap<String, Object> mapPa = new HashMap<String, Object>();
				mapPa.put("client", App.isTabletDevice() + "");
				mapPa.put("method", "link/getOilCardList");
				mapPa.put("parameters", array);
				String json = StringUtils.getString(Json.toJson(mapPa));
				handleHttp(json, mHandler,"", "",false);
			}
				break;
			case 1002:
				if (msg.obj != null) {
					PoiResult lastResult = (PoiResult) msg.obj;
					ArrayList<PoiItem> poiItems = lastResult.getPois();// 取得第一页的poiitem数据
					// Takes item 0 of the single-item page. Intent keys ending in 1 hold the
					// current position, and those ending in 2 hold the POI's position, e.g. a
					// start of 30.1,120.2 and a destination of 30.15,120.25.
					if (poiItems != null && poiItems.size() > 0) {
						poiValueItems.clear();
						poiValueItems.addAll(poiItems);
						final int postion = 0;
						Intent mIntent = new Intent(ActivityGuideMap.this, ActivityMapNavi.class);
						mIntent.putExtra("Latitude2", poiValueItems.get(postion).getLatLonPoint().getLatitude());
						mIntent.putExtra("Longitude2", poiValueItems.get(postion).getLatLonPoint().getLongitude());
						mIntent.putExtra("addr", poiValueItems.get(postion).getTitle());
						mIntent.putExtra("Latitude1", Latitude);
						mIntent.putExtra("Longitude1", Longitude);
						startActivity(mIntent);
					} else {
						Toast("没有查询到相关数据");
					}
				}
				break;
				case MyRequestCallBack.REQUEST_OK_1008611:
					try{
						String resultStr = StringUtils.getString(((Bundle)msg.obj).getString("net")).trim();
						HashMap<String, Object> map = (HashMap<String, Object>) Json.fromJson(resultStr);
						if(checkState(StringUtils.getString(map.get("result")))){
							// The link list is read by position: entry 0 for the Sinopec card,
							// entry 1 otherwise (the PetroChina card).
							ArrayList<HashMap<String, Object>> array = (ArrayList<HashMap<String, Object>>) map.get("data");
							
							if(Strings.equals(chargeStr, "中国石化")){
								Intent mIntent = new Intent(ActivityGuideMap.this,ActivityAicNoteDetail.class);
								mIntent.putExtra("title", "中石化加油卡充值");
								mIntent.putExtra("url",StringUtils.getString(array.get(0).get("link")));
								startActivity(mIntent);
							}else{
								Intent mIntent = new Intent(ActivityGuideMap.this,ActivityAicNoteDetail.class);
								mIntent.putExtra("title", "中石油加油卡充值");
								mIntent.putExtra("url",StringUtils.getString(array.get(1).get("link")));
								startActivity(mIntent);
							}
						}else{
							Toast(StringUtils.getString(map.get("message")));
						}
					}finally{
						// The finally block hides the dialog even if parsing or the casts throw.
						dismissDialog();
					}
				// 继续执行 dismiss
			case MyRequestCallBack.REQUEST_ERROR_10086:// dismiss
				// Reached by the error code and also by fall-through from the success case, so
				// dismissDialog runs twice after a success.
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onMarkerClick(Marker arg0) {
		arg0.showInfoWindow();// 设置点击marker显示信息窗
		// Returning true consumes the click, so only the info window shown above reacts to it.
		return true;
	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
		// The title is parsed as an index into poiValueItems; navigation runs from the current
		// position to that POI.
		int postion = Integer.parseInt(StringUtils.getString(arg0.getTitle()));
		Intent mIntent = new Intent(ActivityGuideMap.this, ActivityMapNavi.class);
		mIntent.putExtra("Latitude2", poiValueItems.get(postion).getLatLonPoint().getLatitude());
		mIntent.putExtra("Longitude2", poiValueItems.get(postion).getLatLonPoint().getLongitude());
		mIntent.putExtra("addr", poiValueItems.get(postion).getTitle());
		mIntent.putExtra("Latitude1", Latitude);
		mIntent.putExtra("Longitude1", Longitude);
		startActivity(mIntent);
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null leaves the window content to getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(final Marker marker) {
		View infoWindow = null;
		// A custom window is inflated only when StringUtils.checkNull accepts the title; otherwise
		// null is returned.
		if(StringUtils.checkNull(marker.getTitle())){
			infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window1, null);
			render(marker, infoWindow);
		}
		return infoWindow;
	}

	/**
	 * 自定义infowindow窗口
	 */
	public void render(final Marker marker, View view) {
			// Shows the POI's title and its distance with a metres suffix, e.g. 350 becomes
			// "350米".
			final int postion = Integer.parseInt(marker.getTitle());
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			titleUi.setText(StringUtils.getString(poiValueItems.get(postion).getTitle()));
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			snippetUi.setText(StringUtils.getString(poiValueItems.get(postion).getDistance()+"米"));
	}
}
