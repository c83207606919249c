/*
 * Shows a dealer screen that switches between a list fragment and a map fragment, both found in
 * the layout by id. init reads the intent's "name" and "brandId", stores the two fragments and
 * shows the list first; the header's right button then swaps which one is visible. The button's
 * own text holds that state: "地图" while the list shows, "列表" while the map shows. onResume fetches
 * the AMap object from the map fragment once. setValue and getValue share a list of entry maps
 * that init creates, so setValue must not be called before onCreate.
 */
package com.welvolix.yunchebao.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.welvolix.yunchebao.R;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.lang.Strings;

/**
 * 
 * 爱车预约
 * 
 *
 */
public class ActivityAicYuYue extends FragmentActivity implements
		View.OnClickListener {
	private TextView txt_title;
	private TextView txt_right;
	/**
	 * Static, so every instance shares this array, and each init replaces its contents with its
	 * own two fragments. Index 0 is the list and index 1 is the map.
	 */
	private static Fragment[] mFragments;
	private AMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aic_yuyue);
		init();

	}

	private ArrayList<HashMap<String, Object>> mapArrays;

	public void setValue(ArrayList<HashMap<String, Object>> maps) {
		mapArrays.addAll(maps);
	}

	public ArrayList<HashMap<String, Object>> getValue() {
		return mapArrays;
	}

	@Override
	protected void onResume() {
		setUpMapIfNeeded();
		super.onResume();
	}

	private void setUpMapIfNeeded() {
		// Fetched only while still null, so later resumes reuse the first map object.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_map)).getMap();
		}
	}

	private void init() {
		txt_title = (TextView) findViewById(R.id.common_head_right_txt_title);
		txt_right = (TextView) findViewById(R.id.common_head_right_txt_right);
		mapArrays = new ArrayList<HashMap<String, Object>>();
		String name = getIntent().getStringExtra("name");
		txt_title.setText(name + "4S店");
		txt_right.setText("地图");
		brandId = getIntent().getStringExtra("brandId");
		findViewById(R.id.common_head_right_txt_back).setOnClickListener(this);
		// Listeners are registered here by hand, with the activity itself handling both header
		// buttons.
		findViewById(R.id.common_head_right_txt_right).setOnClickListener(this);

		mFragments = new Fragment[2];
		mFragments[0] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_list);
		mFragments[1] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_map);
		getSupportFragmentManager().beginTransaction().hide(mFragments[1])
				.show(mFragments[0]).commit();

	}

	public String brandId;

	@OnClick({ R.id.common_head_right_txt_back, R.id.common_head_right_txt_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.common_head_right_txt_right:
			if (Strings.equals("地图",
					StringUtils.getString(txt_right.getText()))) {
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
