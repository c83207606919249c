/*
 * Browses and downloads AMap offline city maps. loadCityList copies the manager's provinces into
 * provinceList and cityMap, filtered by the current tab. The inner CityAdapter reads only those
 * two collections and isOpen, so each change to them needs a notifyDataSetChanged. Tapping a city
 * starts one download at a time through downloadCity. The manager reports progress to onDownload,
 * which stores the percentage for that row and reloads the lists once the city finishes.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.amap.api.services.core.AMapException;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 离线地图
 * <p>
 * Lists the provinces and cities of the offline map manager in an ExpandableListView; tapping a
 * city downloads it. The left header button shows every city, the right one only the downloaded
 * cities (下载管理).
 */
public class OfflineMapActivity extends MyBaseActivity implements
		OfflineMapManager.OfflineMapDownloadListener {

	/**
	 * Created in init with this activity as its download listener; no list can be loaded before
	 * that.
	 */
	private OfflineMapManager amapManager = null;
	private int groupPosition;// 正在下载的省份
	private int childPosition;// 正在下载的城市
	private int completeCode;// 下载进度

	private List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();
	/**
	 * Keyed by the province's index in provinceList (a boxed Integer), not its index in the
	 * manager's list, so adapter lookups by groupPosition find the right cities.
	 */
	private HashMap<Object, List<OfflineMapCity>> cityMap = new HashMap<Object, List<OfflineMapCity>>();
	/**
	 * Reallocated by every loadCityList to match provinceList; the expand and collapse listeners
	 * write it and getGroupView reads it to pick the arrow.
	 */
	private boolean[] isOpen;// 省份是否展开
	private boolean isStart = false;// 是否正在下载
	private boolean isDownloadedOnly = false;// 只显示已下载的城市
	private String downloadingCity;

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@ViewInject(R.id.map_city_list_left)
	private TextView fv_left;
	@ViewInject(R.id.map_city_list_right)
	private TextView fv_right;
	@ViewInject(R.id.map_city_list)
	private ExpandableListView expandableListView;

	private CityAdapter adapter;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, the same order as the other screens.
		setContentView(R.layout.offlinemap_activity);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		tv_title.setText("离线地图");
		amapManager = new OfflineMapManager(this, this);
		adapter = new CityAdapter();
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int position) {
						isOpen[position] = true;
					}
				});
		expandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int position) {
						isOpen[position] = false;
					}
				});
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						downloadCity(groupPosition, childPosition);
						// Returning true marks the click as handled.
						return true;
					}
				});
		// The full city list is the first tab, and this call also performs the first load.
		showTab(false);
	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back, R.id.map_city_list_left,
			R.id.map_city_list_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.map_city_list_left:// 城市列表
			showTab(false);
			break;
		case R.id.map_city_list_right:// 下载管理
			showTab(true);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 切换城市列表/下载管理
	 */
	private void showTab(boolean downloadedOnly) {
		isDownloadedOnly = downloadedOnly;
		// Exactly one header is marked selected, matching the tab being shown.
		fv_left.setSelected(!downloadedOnly);
		fv_right.setSelected(downloadedOnly);
		loadCityList();
	}

	/**
	 * 读取省份和城市
	 */
	private void loadCityList() {
		provinceList.clear();
		cityMap.clear();
		List<OfflineMapProvince> all = amapManager.getOfflineMapProvinceList();
		// Provinces left with no city are dropped, e.g. in the downloaded tab a province with no
		// SUCCESS city disappears and the next kept province takes its index.
		for (int i = 0; i < all.size(); i++) {
			List<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
			for (OfflineMapCity city : all.get(i).getCityList()) {
				if (!isDownloadedOnly
						|| city.getState() == OfflineMapStatus.SUCCESS) {
					cities.add(city);
				}
			}
			if (cities.size() > 0) {
				// Reading provinceList.size() before the add makes the key equal to the province's
				// new index: the first kept province gets key 0, the next key 1.
				cityMap.put(provinceList.size(), cities);
				provinceList.add(all.get(i));
			}
		}
		isOpen = new boolean[provinceList.size()];
		adapter.notifyDataSetChanged();
		// Collapsing every group brings the list's expansion in line with the all-false isOpen
		// array, so an index that was open before cannot show a different province as open.
		for (int i = 0; i < provinceList.size(); i++) {
			expandableListView.collapseGroup(i);
		}
		if (isDownloadedOnly && provinceList.size() == 0) {
			Toast("暂无已下载的离线地图");
		}
	}

	/**
	 * 下载点击的城市
	 */
	private void downloadCity(int group, int child) {
		// The indices come from the adapter, so they refer to the filtered lists of the current
		// tab.
		OfflineMapCity city = cityMap.get(group).get(child);
		if (city.getState() == OfflineMapStatus.SUCCESS) {
			Toast(city.getCity() + "离线地图已下载");
			return;
		}
		// Only one download runs at a time; isStart goes back to false only in onDownload on
		// SUCCESS.
		if (isStart) {
			Toast("正在下载" + downloadingCity + "，请稍候");
			return;
		}
		try {
			// The state fields are set only after this call returns, so an AMapException leaves
			// isStart false and another city can be tried.
			amapManager.downloadByCityName(city.getCity());
			groupPosition = group;
			childPosition = child;
			completeCode = 0;
			downloadingCity = city.getCity();
			isStart = true;
			adapter.notifyDataSetChanged();
		} catch (AMapException e) {
			e.printStackTrace();
			Toast("下载失败");
		}
	}

	@Override
	public void onDownload(int status, int completeCode, String name) {
		// The parameter shadows the field; the value kept here is the percentage that getChildView
		// shows for downloadingCity.
		this.completeCode = completeCode;
		if (status == OfflineMapStatus.SUCCESS) {
			isStart = false;
			downloadingCity = null;
			Toast(name + "离线地图下载完成");
			// Reloading picks up the city's new SUCCESS state, and it rebuilds the downloaded tab
			// as well.
			loadCityList();
		} else {
			// Any other status only redraws the progress, and isStart stays set.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 文件大小，如 12.3M
	 */
	private String formatSize(long size) {
		// Converts bytes to megabytes with one decimal, e.g. 12,897,485 / 1,048,576 is about
		// 12.30, giving "12.3M"; Locale.US keeps the decimal point a dot in every device language.
		return String.format(Locale.US, "%.1fM", size / 1024f / 1024f);
	}

	/**
	 * Exposes provinceList as the groups and cityMap's lists as the children; it holds no data of
	 * its own, so it shows whatever the activity loaded last.
	 */
	private class CityAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return provinceList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<OfflineMapCity> cities = cityMap.get(groupPosition);
			// A group index with no entry counts as having no children instead of throwing.
			return cities == null ? 0 : cities.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return provinceList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return cityMap.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * The IDs are plain positions that change whenever loadCityList filters again, so they are
		 * not stable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A recycled row keeps its inflated layout, so every field is set again below.
			if (convertView == null) {
				convertView = LayoutInflater.from(OfflineMapActivity.this)
						.inflate(R.layout.offlinemap_group, null);
			}
			TextView group_text = (TextView) convertView
					.findViewById(R.id.group_text);
			ImageView group_image = (ImageView) convertView
					.findViewById(R.id.group_image);
			group_text.setText(provinceList.get(groupPosition)
					.getProvinceName());
			group_image.setImageResource(isOpen[groupPosition] ? R.drawable.downbtn
					: R.drawable.nextbtn);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OfflineMapActivity.this)
						.inflate(R.layout.offlinemap_child, null);
			}
			TextView city_name = (TextView) convertView
					.findViewById(R.id.city_name);
			TextView city_size = (TextView) convertView
					.findViewById(R.id.city_size);
			TextView city_down = (TextView) convertView
					.findViewById(R.id.city_down);
			OfflineMapCity city = cityMap.get(groupPosition).get(
					childPosition);
			city_name.setText(city.getCity());
			city_size.setText(formatSize(city.getSize()));
			// The order matters: a downloaded city always reads 已下载, the running city shows its
			// percentage, e.g. "下载中 45%", and every other row offers 下载.
			if (city.getState() == OfflineMapStatus.SUCCESS) {
				city_down.setText("已下载");
			} else if (isStart && city.getCity().equals(downloadingCity)) {
				city_down.setText("下载中 " + completeCode + "%");
			} else {
				city_down.setText("下载");
			}
			return convertView;
		}

		/**
		 * ExpandableListView only delivers clicks for selectable children, so returning false here
		 * would stop downloadCity from running.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
