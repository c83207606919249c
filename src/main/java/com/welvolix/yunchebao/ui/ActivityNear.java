/*
 * Hosts a list fragment and a map fragment from the layout and switches between them with the
 * header's right text. init starts with the map shown and the button reading 列表. Each tap swaps
 * which fragment is visible and sets the label to the other view's name. Public getters and
 * setters expose the coordinates, the brandId extra and a POI list that setValue refills in place.
 * onResume fetches the AMap object from the map fragment once and caches it.
 */
package com.welvolix.yunchebao.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.services.core.PoiItem;
import com.welvolix.yunchebao.R;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.nutz.lang.Strings;

public class ActivityNear extends FragmentActivity implements View.OnClickListener {
	private TextView txt_title, txt_right;
	/**
	 * This screen's own list and map fragments, set by init.
	 */
	private Fragment[] mFragments;
	private AMap mMap;
	private double Latitude;
	private double Longitude;
	public String brandId;
	private List<PoiItem> poiValueItems;// 显示到list地图上的数据集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near);
		init();
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	@Override
	protected void onResume() {
		setUpMapIfNeeded();
		super.onResume();
	}

	/**
	 * 获取amap对象
	 */
	private void setUpMapIfNeeded() {
		// The AMap is looked up only while mMap is null, so later resumes reuse the cached object.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_map)).getMap();
		}
	}

	/**
	 * Clears and refills the existing list rather than replacing it, so a reference obtained from
	 * getValue sees the new items; the list is created in init during onCreate, so this must not
	 * be called earlier.
	 */
	public void setValue(List<PoiItem> poiValueItems) {
		this.poiValueItems.clear();
		this.poiValueItems.addAll(poiValueItems);
	}

	public List<PoiItem> getValue() {
		return poiValueItems;
	}

	private void init() {
		txt_title = (TextView) findViewById(R.id.common_head_right_txt_title);
		txt_right = (TextView) findViewById(R.id.common_head_right_txt_right);
		poiValueItems = new ArrayList<PoiItem>();
		txt_title.setText("周边搜索");
		txt_right.setText("列表");
		// brandId is null when the starting intent has no "brandId" extra.
		brandId = getIntent().getStringExtra("brandId");
		findViewById(R.id.common_head_right_txt_back).setOnClickListener(this);
		findViewById(R.id.common_head_right_txt_right).setOnClickListener(this);
		// Index 0 is the list fragment and index 1 is the map; onClick relies on that order.
		mFragments = new Fragment[2];
		mFragments[0] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_list);
		mFragments[1] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_map);
		getSupportFragmentManager().beginTransaction().hide(mFragments[0])
				.show(mFragments[1]).commit();

	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back, R.id.common_head_right_txt_right })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.common_head_right_txt_right:
			// The label names the view a tap switches to. If it reads 地图, the map is shown and the
			// label becomes 列表; otherwise the list is shown and the label becomes 地图.
			if (Strings.equals("地图", StringUtils.getString(txt_right.getText()))) {
				getSupportFragmentManager().beginTransaction()
						.hide(mFragments[0]).show(mFragments[1]).commit();
				txt_right.setText("列表");
			} else {
				getSupportFragmentManager().beginTransaction()
						.hide(mFragments[1]).show(mFragments[0]).commit();
				txt_right.setText("地图");
			}
			break;
		default:
			break;
		}

	}

}
