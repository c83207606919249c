/*
 * Shows car brands grouped under index letters, lets the user open a brand's models in a side
 * drawer, and opens a detail screen for a chosen model. Every network step runs through mHandler:
 * message 1 loads brands, a brand tap sends message 2 with the brand id, and a model tap sends
 * message 3 with the model id. Each reply comes back as REQUEST_OK_1008611 with a flag telling
 * which step it answers. The brand list uses this activity as its row builder and reads mapsArray,
 * while the drawer list uses myOnExpandableView and reads mapsArrayDetail. valueMap gathers the
 * names and ids picked along the way and goes to the detail screen.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.ExpandableAdapter;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.utils.TDevice;
import com.zzy.zzyutils.view.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.simonvt.menudrawer.OverlayDrawer;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivityWeizChooseCar extends MyBaseActivity implements
		ExpandableAdapter.OnExpandableView, SideBar.OnTouchingLetterChangedListener {
	/**
	 * Points at the most recently created instance; it is set in onCreate.
	 */
	public static ActivityWeizChooseCar instance;
	/**
	 * Selections gathered for the detail screen: ABC, name and Id from a brand tap, then logo,
	 * nameDetail and detailId from a model tap.
	 */
	private HashMap<String, String> valueMap;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.weiz_pronvice_list_pronvince)
	private ExpandableListView ex_list;
	private ExpandableAdapter<HashMap<String, Object>> adapter;
	/**
	 * Brand groups, one per letter key of the brand reply; the first entry of each group carries
	 * the letter under "ABC", which the group header and the side bar read.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> mapsArray;
	/**
	 * Model groups for the current brand, one per series; the first entry of each carries the
	 * series name under "names" for the header. It is rebuilt on each brand tap.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> mapsArrayDetail;
	@ViewInject(R.id.weiz_pronvice_list_index)
	private SideBar index;
	@ViewInject(R.id.drawer)
	private OverlayDrawer mSlidingDrawer;
	@ViewInject(R.id.weiz_pronvice_list_city)
	private ExpandableListView list;// 详情
	private ExpandableAdapter<HashMap<String, Object>> adapterDetail;
	/**
	 * Row builder for the drawer list. Group rows show only the header strip, and child rows show
	 * logo and name and carry a ValuePO for the click handler.
	 */
	private ExpandableAdapter.OnExpandableView myOnExpandableView = new ExpandableAdapter.OnExpandableView() {
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityWeizChooseCar.this)
						.inflate(
								R.layout.activity_weiz_choose_car_list_item,
								null);
				ViewHolder mHolder = new ViewHolder();
				ViewUtils.inject(mHolder, convertView);
				convertView.setTag(mHolder);
			}
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			mHolder.line.setVisibility(View.GONE);
			mHolder.lin_contain.setVisibility(View.GONE);
			mHolder.lin_abc_contain.setVisibility(View.VISIBLE);
			// Reads the first entry, which exists because handleValueDetail adds a group only when
			// its model list is non-empty.
			mHolder.tv_ABC.setText(StringUtils.getString(mapsArrayDetail.get(
					groupPosition).get(0).get("names")));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityWeizChooseCar.this)
						.inflate(
								R.layout.activity_weiz_choose_car_list_item,
								null);
				ViewHolder mHolder = new ViewHolder();
				ViewUtils.inject(mHolder, convertView);
				convertView.setTag(mHolder);
			}
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			mHolder.lin_contain.setVisibility(View.VISIBLE);
			mHolder.line.setVisibility(View.VISIBLE);
			mHolder.lin_abc_contain.setVisibility(View.GONE);
			mHolder.img_go.setVisibility(View.VISIBLE);
			String id = StringUtils.getString(mapsArrayDetail.get(groupPosition)
					.get(childPosition).get("id"));
			// The logo value is a nested map, and its "url" is the image address passed to
			// showImage.
			String logo = StringUtils.getString(((HashMap<String, Object>) mapsArrayDetail
					.get(groupPosition).get(childPosition).get("logo"))
					.get("url"));
			String name = StringUtils.getString(mapsArrayDetail.get(
					groupPosition).get(childPosition).get("name"));
			mHolder.tv_title.setText(StringUtils.getString(mapsArrayDetail.get(
					groupPosition).get(childPosition).get("name")));
			showImage(mHolder.img_icon, logo);

			String hasParent = StringUtils.getString(mapsArrayDetail.get(
					groupPosition).get(childPosition).get("parent"));
			// A parent value of "0" means the model has no further level, so the arrow is hidden;
			// ViewHolder.onClick also ignores such a tap because it only continues on "1".
			if (Strings.equals("0", hasParent)) {
				mHolder.img_go.setVisibility(View.GONE);
			}
			mHolder.tv_title.setCompoundDrawablePadding(5);
			// Both the title and the icon carry the row's values, so a tap on either reaches
			// ViewHolder.onClick with the same data.
			mHolder.tv_title.setTag(new ValuePO(id, name, logo, hasParent));
			mHolder.img_icon.setTag(new ValuePO(id, name, logo, hasParent));
			// The divider under the last child is hidden; for a group of 3 children, position 2
			// equals size - 1.
			if (childPosition == mapsArrayDetail.get(groupPosition).size() - 1) {
				mHolder.line.setVisibility(View.GONE);
			}
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_weiz_choose_car);
		super.onCreate(savedInstanceState);
		setBitmap2FileDir("imgcatch");
		ActivityWeizChooseCar.instance = this;
		init();
	}

	private void init() {
		txt_title.setText("选车");
		valueMap = new HashMap<String, String>();
		ex_list.setHeaderDividersEnabled(false);
		// Returning true consumes group clicks, so the groups expanded after each load cannot be
		// collapsed by the user.
		ex_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}
		});
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}
		});
		mapsArray = new ArrayList<ArrayList<HashMap<String, Object>>>();
		mapsArrayDetail = new ArrayList<ArrayList<HashMap<String, Object>>>();
		// The drawer width is two thirds of the screen, e.g. 720 px on a 1080 px wide screen.
		mSlidingDrawer.setMenuSize((int) (TDevice.getScreenWidth(this) * 2.0F / 3.0F));
		index.setOnTouchingLetterChangedListener(this);
		// Starts the brand request through the handler.
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Back closes the screen; the toggle opens or closes the model drawer.
	 */
	@OnClick({ R.id.common_head_right_txt_back, R.id.weiz_cholse_car_toggle })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.weiz_cholse_car_toggle:
			mSlidingDrawer.toggleMenu();
			break;
		}
	}

	/**
	 * Builds each request as a JSON object with client, method and parameters and hands it to
	 * handleHttp; the reply arrives back here. Requests 2 and 3 attach a Bundle with a flag naming
	 * the step, while the brand request attaches none.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {// 初始list接口
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", "" + App.isTabletDevice());
				map.put("method", "public/getCarBrand");
				map.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler,
						"", "正在获取所有车辆数据", false);

				break;
			}

			case 2: {// list详情
				// msg.obj holds the brand id from the tapped brand row.
				Bundle bun = new Bundle();
				bun.putInt("flag", 2);
				HashMap<String, String> mapLettle2 = new HashMap<String, String>();
				mapLettle2.put("id", StringUtils.getString(msg.obj));
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put("client", "" + App.isTabletDevice());
				map2.put("method", "public/getCarModel");
				map2.put("parameters", mapLettle2);
				handleHttp(StringUtils.getString(Json.toJson(map2)), mHandler,
						"", "正在获取车辆数据", false, bun);

				break;
			}

			case 3: {// 选取详情接口
				// msg.obj holds the model id; the reply to this request opens the detail screen.
				Bundle b = new Bundle();
				b.putInt("flag", 3);
				HashMap<String, String> mapLettle3 = new HashMap<String, String>();
				mapLettle3.put("id", StringUtils.getString(msg.obj));
				HashMap<String, Object> map3 = new HashMap<String, Object>();
				map3.put("client", "" + App.isTabletDevice());
				map3.put("method", "public/getCarStyle");
				map3.put("parameters", mapLettle3);
				handleHttp(StringUtils.getString(Json.toJson(map3)), mHandler,
						"", "正在获取车辆数据", false, b);

				break;
			}
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					// The reply Bundle is read for the raw JSON under "net" and the step under
					// "flag".
					Bundle bun = (Bundle) msg.obj;
					String netString = StringUtils.getString(bun
							.getString("net")).trim();
					int flag = bun.getInt("flag");
					@SuppressWarnings("unchecked")
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					// checkState decides from the "result" field whether the data is used or only
					// the message is shown.
					if (checkState(StringUtils.getString(netHashMap
							.get("result")))) {
						// Flag 0 handles the brand list; request 1 sets no flag of its own.
						if (flag == 0) {// list 接口
							Toast(StringUtils.getString(netHashMap
									.get("message")));
							@SuppressWarnings("unchecked")
							HashMap<String, Object> map = (HashMap<String, Object>) ((HashMap<String, Object>) netHashMap
									.get("data")).get("list");
							// Group order follows the key order of the parsed map.
							handleValue(map, true);
							adapter = new ExpandableAdapter<HashMap<String, Object>>(
									mapsArray, ActivityWeizChooseCar.this);
							ex_list.setAdapter(adapter);
							// All groups are opened at once, and with group clicks consumed they
							// stay open.
							for (int i = 0; i < mapsArray.size(); i++) {
								ex_list.expandGroup(i);
							}
						} else if (flag == 2) {
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, Object>> map = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) netHashMap
									.get("data")).get("list");
							handleValueDetail(map);
							// The drawer adapter is created once and afterwards refreshed with the
							// rebuilt mapsArrayDetail.
							if (adapterDetail == null) {
								adapterDetail = new ExpandableAdapter<HashMap<String, Object>>(
										mapsArrayDetail, myOnExpandableView);
								list.setAdapter(adapterDetail);
							} else {
								adapterDetail.refresh(mapsArrayDetail);
							}
							for (int i = 0; i < mapsArrayDetail.size(); i++) {
								list.expandGroup(i);
							}
						} else {// 选择
							// Any other flag, here 3, forwards the whole reply and the gathered
							// selections to ActivityWeizChooseCarDetail.
							Intent mIntent = new Intent(
									ActivityWeizChooseCar.this,
									ActivityWeizChooseCarDetail.class);
							mIntent.putExtra("net", netHashMap);
							mIntent.putExtra("valueMap", valueMap);
							startActivity(mIntent);

						}
					} else {
						// On a failed result only the server message is shown.
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally {
					dismissDialog();
				}
				// falls through

			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}

		};
	};

	@SuppressWarnings("unused")
	private class ViewHolder {
		@ViewInject(R.id.activity_weiz_choose_car_img)
		private ImageView img_icon;
		@ViewInject(R.id.activity_weiz_choose_go_img)
		private ImageView img_go;
		@ViewInject(R.id.activity_weiz_choose_car_title)
		private TextView tv_title;
		@ViewInject(R.id.activity_weiz_choose_car_item)
		private TextView tv_ABC;
		@ViewInject(R.id.activity_weiz_choose_car_contain)
		private LinearLayout lin_contain;
		@ViewInject(R.id.activity_weiz_choose_ABC_contain)
		private LinearLayout lin_abc_contain;
		@ViewInject(R.id.activity_weiz_choose_car_line)
		private View line;

		@OnClick({ R.id.activity_weiz_choose_car_title,
				R.id.activity_weiz_choose_car_img })
		public void onClick(View view) {
			// A ValuePO tag means a drawer (model) row; any other tag is taken as a TagPo from the
			// brand list.
			if (view.getTag() instanceof ValuePO) {
				ValuePO valuePo = (ValuePO) view.getTag();
				if (Strings.equals("1", valuePo.parent)) {// 有下一层才继续下一层
					String id = valuePo.id;
					String logo = valuePo.logo;
					String nameDetail = valuePo.name;
					// These keys are added next to the brand keys already in valueMap, so the
					// detail screen receives both.
					valueMap.put("logo", logo);
					valueMap.put("nameDetail", nameDetail);
					valueMap.put("detailId", id);
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					msg.obj = id;
					mHandler.sendMessage(msg);
				}
			} else {
				// Brand tap: stores the brand, toggles the drawer and asks for the brand's models.
				TagPo tagPo = (TagPo) view.getTag();
				String id = tagPo.id;
				String ABC = tagPo.ABC;
				String name = tagPo.name;
				valueMap.put("ABC", ABC);
				valueMap.put("name", name);
				valueMap.put("Id", id);
				mSlidingDrawer.toggleMenu();
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.obj = id;
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Values of a brand row, attached to its views as a tag.
	 */
	private class TagPo {
		private String ABC;
		private String name;
		private String id;

		public TagPo(String ABC, String name, String id) {
			this.ABC = ABC;
			this.name = name;
			this.id = id;
		}
	}

	/**
	 * Values of a model row, attached to its views as a tag; parent decides whether a tap
	 * continues to the next level.
	 */
	private class ValuePO {
		private String name;
		private String logo;
		private String id;
		private String parent;

		public ValuePO(String id, String name, String logo, String parent) {
			this.name = name;
			this.logo = logo;
			this.id = id;
			this.parent = parent;
		}
	}

	/**
	 * Child row of the brand list, showing logo and name and tagged with a TagPo; this activity is
	 * the row builder that the brand adapter receives.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ActivityWeizChooseCar.this)
					.inflate(R.layout.activity_weiz_choose_car_list_item, null);
			ViewHolder mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		mHolder.lin_contain.setVisibility(View.VISIBLE);
		mHolder.line.setVisibility(View.VISIBLE);
		mHolder.lin_abc_contain.setVisibility(View.GONE);

		String id = StringUtils.getString(mapsArray.get(groupPosition)
				.get(childPosition).get("id"));

		String ABC = StringUtils.getString(mapsArray.get(groupPosition)
				.get(childPosition).get("ABC"));
		String name = StringUtils.getString(mapsArray.get(groupPosition)
				.get(childPosition).get("name"));
		mHolder.tv_title.setText(name);
		String imgUrl = StringUtils.getString(((HashMap<String, Object>) mapsArray
				.get(groupPosition).get(childPosition).get("logo")).get("url"));
		showImage(mHolder.img_icon, imgUrl);

		mHolder.tv_title.setTag(new TagPo(ABC, name, id));
		mHolder.img_icon.setTag(new TagPo(ABC, name, id));
		mHolder.img_go.setTag(new TagPo(ABC, name, id));
		if (childPosition == mapsArray.get(groupPosition).size() - 1) {
			mHolder.line.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Group header of the brand list, showing the letter stored on the group's first brand.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ActivityWeizChooseCar.this)
					.inflate(R.layout.activity_weiz_choose_car_list_item, null);
			ViewHolder mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		mHolder.lin_abc_contain.setVisibility(View.VISIBLE);
		mHolder.line.setVisibility(View.GONE);
		mHolder.lin_contain.setVisibility(View.GONE);
		mHolder.tv_ABC.setText(StringUtils.getString(mapsArray.get(groupPosition)
				.get(0).get("ABC")));
		return convertView;
	}

	/**
	 * Moves the brand list to the group whose letter matches the touched one. The loop does not
	 * stop at a match, so with duplicate letters the last one is selected; before brands are
	 * loaded nothing happens.
	 */
	@Override
	public void onTouchingLetterChanged(String s) {
		if (mapsArray == null || mapsArray.size() < 1) {
			return;
		}
		for (int i = 0; i < mapsArray.size(); i++) {
			if (Strings.equals(
					StringUtils
							.getString(mapsArray.get(i).get(0).get("ABC")), s)) {
				ex_list.setSelectedGroup(i);
			}
		}
	}

	/**
	 * Turns the letter-keyed brand map into groups: each non-empty list becomes one group. isFirst
	 * chooses mapsArray over mapsArrayDetail, and the call here passes true. Groups are appended
	 * to what is already there, not replacing it.
	 */
	private void handleValue(HashMap<String, Object> map, boolean isFirst) {
		if (map == null || map.size() <= 0) {
			return;
		}
		Iterator<String> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> map1 = (ArrayList<HashMap<String, Object>>) map
					.get(key);
			if (map1 == null || map1.size() <= 0) {// 以防万一为空的
				continue;
			}
			// The key is written into the first brand, e.g. key "B" with [b1, b2] gives b1 an
			// "ABC" of "B", which the header and side bar then read.
			map1.get(0).put("ABC", key);
			if (isFirst) {
				mapsArray.add(map1);
			} else {
				mapsArrayDetail.add(map1);
			}
		}
		return;
	}

	/**
	 * list 详情数据
	 * 
	 * @param mapList
	 */
	private void handleValueDetail(ArrayList<HashMap<String, Object>> mapList) {
		// Old groups are removed so a later brand tap shows only the new brand's models.
		if (!mapsArrayDetail.isEmpty()) {
			mapsArrayDetail.clear();
		}
		if (mapList != null && mapList.size() > 0) {
			for (int i = 0; i < mapList.size(); i++) {
				HashMap<String, Object> map = mapList.get(i);
				String name = StringUtils.getString(map.get("name"));
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> mapArray = (ArrayList<HashMap<String, Object>>) map
						.get("model");
				// A series without models is skipped, so every group has a first entry for its header.
				if (mapArray != null && mapArray.size() > 0) {
					// The series name goes on the first model for the header; a series "X" with
					// models [m1, m2] becomes the group [m1 with names = "X", m2].
					mapArray.get(0).put("names", name);
					mapsArrayDetail.add(mapArray);
				}
			}
		}
	}
}
