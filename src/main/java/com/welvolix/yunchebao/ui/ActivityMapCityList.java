package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Offline map city list screen with left and right header buttons; the fields are not used yet.
 */
public class ActivityMapCityList extends MyBaseActivity {	
	
	private OfflineMapManager amapManager = null;
	private int groupPosition;
	private int childPosition;
	private int completeCode;

	private List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();
	private HashMap<Object, List<OfflineMapCity>> cityMap = new HashMap<Object, List<OfflineMapCity>>();
	private boolean[] isOpen;
	private boolean isStart = false;

	@ViewInject(R.id.map_city_list_left)
	private TextView fv_left;
	@ViewInject(R.id.map_city_list_right)
	private TextView fv_right;
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, the same order as the other screens.
		setContentView(R.layout.activity_map_city_list);
		super.onCreate(savedInstanceState);		
		init();
	}

	private void init(){


	}

	@Override
	@OnClick({ R.id.map_city_list_left, R.id.map_city_list_right })
	public void onClick(View v) {
		// No ids are handled here, so both clicks only reach the base class.
		switch (v.getId()) {
		
		default:
			break;
		}
		super.onClick(v);
	}
}
