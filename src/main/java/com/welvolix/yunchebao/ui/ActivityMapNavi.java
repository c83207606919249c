/*
 * Shows a route's two end points on an AMap map. init reads the coordinates and the destination
 * name from the launching Intent, adds a marker for each end, centers the camera between them and
 * opens the destination's info window. The activity is its own InfoWindowAdapter, so getInfoWindow
 * builds that window from the marker title that init sets. The MapView has to receive every
 * lifecycle call the activity gets, so the overrides at the end forward each one after the
 * matching super call.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;

/**
 * 导航
 * <p>
 * Started with Latitude1/Longitude1 (start, the current fix), Latitude2/Longitude2 (destination)
 * and addr (destination name). Shows both ends of the route as markers, the destination's name
 * in its info window and under the title. Turn-by-turn guidance is a navigation device and is not
 * part of this build.
 */
public class ActivityMapNavi extends MyBaseActivity implements
		AMap.InfoWindowAdapter {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@ViewInject(R.id.naviendtext)
	private TextView tv_end;// 终点名称
	@ViewInject(R.id.simplenavimap)
	private MapView mapView;

	private AMap aMap;
	private LatLng startLatLng;
	private LatLng endLatLng;
	private String addr;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must exist before super.onCreate, because the base class injects the
		// @ViewInject fields there; without it tv_title, tv_end and mapView would stay null.
		setContentView(R.layout.activity_simplenavi);
		super.onCreate(savedInstanceState);
		mapView.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		tv_title.setText("导航");
		// A missing extra defaults to 0, so an Intent without coordinates puts that marker at
		// latitude 0, longitude 0.
		startLatLng = new LatLng(getIntent().getDoubleExtra("Latitude1", 0),
				getIntent().getDoubleExtra("Longitude1", 0));
		endLatLng = new LatLng(getIntent().getDoubleExtra("Latitude2", 0),
				getIntent().getDoubleExtra("Longitude2", 0));
		addr = StringUtils.getString(getIntent().getStringExtra("addr"));
		tv_end.setText("终点：" + addr);

		aMap = mapView.getMap();
		// Set before any marker is added, so the showInfoWindow call at the end of init already
		// goes through getInfoWindow.
		aMap.setInfoWindowAdapter(this);
		// 起点
		addMarker(startLatLng, R.drawable.mapdw);
		// 终点
		Marker endMarker = addMarker(endLatLng, R.drawable.wxmap);
		// The title is what getInfoWindow tests, so only this marker gets the custom window; it
		// must be set before showInfoWindow runs.
		endMarker.setTitle(addr);
		// 以起点和终点的中点为中心
		LatLng center = new LatLng(
				(startLatLng.latitude + endLatLng.latitude) / 2,
				(startLatLng.longitude + endLatLng.longitude) / 2);
		// The center is a plain average of the two ends, e.g. start (30.0, 120.0) and end (32.0,
		// 122.0) give (31.0, 121.0); it is shown at zoom 12 with no tilt or bearing, animated over
		// 500 ms with no callback.
		aMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(center, 12, 0, 0)), 500,
				null);
		endMarker.showInfoWindow();
	}

	private Marker addMarker(LatLng latLng, int iconId) {
		ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
		icons.add(BitmapDescriptorFactory.fromResource(iconId));
		MarkerOptions markOptions = new MarkerOptions();
		// Anchor (0.5, 0.5) puts the middle of the icon, not its bottom edge, on the coordinate;
		// the list holds one descriptor, so the marker has a single icon.
		markOptions.position(latLng).anchor(0.5f, 0.5f).icons(icons);
		return aMap.addMarker(markOptions);
	}

	@OnClick({ R.id.common_head_right_txt_back })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * A marker whose title fails StringUtils.checkNull, such as the start marker, gets null here;
	 * otherwise a custom_info_window view shows the title above the fixed label 终点.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// 只有终点有标题
		if (!StringUtils.checkNull(marker.getTitle())) {
			return null;
		}
		View infoWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		((TextView) infoWindow.findViewById(R.id.title)).setText(marker
				.getTitle());
		((TextView) infoWindow.findViewById(R.id.snippet)).setText("终点");
		return infoWindow;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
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
	}
}
