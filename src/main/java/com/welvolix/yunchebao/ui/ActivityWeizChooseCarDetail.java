/*
 * Shows a car's sub-models in an expandable list, grouped under titles, with a header describing
 * the car passed in. init reads two serializable intent extras: "valueMap" fills the header, and
 * "net" holds a response whose data.list becomes mapsArray, one inner list per group. The adapter
 * calls back into getGroupView and getChildView to draw rows. Tapping a child's name or gearbox
 * adds the choice to valueMap and the shared Const.map. It then either closes this screen and the
 * chooser, or opens a screen picked by Const.ModelName.
 */
package com.welvolix.yunchebao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.ExpandableAdapter;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.lang.Strings;

public class ActivityWeizChooseCarDetail extends MyBaseActivity implements ExpandableAdapter.OnExpandableView {
	@ViewInject(R.id.wei_choose_car_detail_title)
	private TextView txt_head;

	@ViewInject(R.id.wei_choose_car_detail_car)
	private TextView txt_car;

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.weiz_pronvice_list_city)
	private ExpandableListView list;

	private HashMap<String, Object> netHashMap;
	private ArrayList<ArrayList<HashMap<String, Object>>> mapsArray;
	private ExpandableAdapter<HashMap<String, Object>> adapter;
	private HashMap<String, String> valueMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_weiz_choose_car_detail);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		setBitmap2FileDir("imgcatch");
		txt_title.setText("选车");
		// Either extra may be absent and come back null, so both are checked before use below; the
		// casts are unchecked.
		netHashMap = (HashMap<String, Object>) getIntent().getSerializableExtra("net");
		valueMap = (HashMap<String, String>) getIntent().getSerializableExtra("valueMap");
		mapsArray = new ArrayList<ArrayList<HashMap<String, Object>>>();
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// consume group clicks so groups stay expanded
				return true;
			}
		});
		// The header is added here, before handleNetValue sets the adapter, which older platform
		// versions require for addHeaderView.
		View view_head = LayoutInflater.from(this).inflate(R.layout.activity_weiz_choose_detail_headview, null);
		mHeadViewHolder = new HeadViewHolder();
		ViewUtils.inject(mHeadViewHolder, view_head);
		list.addHeaderView(view_head);
		if (valueMap != null) {
			mHeadViewHolder.tv_content.setText(StringUtils.getString(valueMap.get("nameDetail")));
			// The header title joins the "ABC" and "name" values with two tabs between them.
			mHeadViewHolder.tv_title.setText(StringUtils.getString(valueMap.get("ABC")) + "\t\t" + StringUtils.getString(valueMap.get("name")));
			showImage(mHeadViewHolder.img_car_icon, StringUtils.getString(valueMap.get("logo")));
		}
		if (netHashMap != null && netHashMap.size() > 0) {
			handleNetValue(netHashMap);
		}
	}

	private HeadViewHolder mHeadViewHolder;

	/**
	 * Holds the header's views, bound by ViewUtils.inject from the inflated header layout.
	 */
	private class HeadViewHolder {
		@ViewInject(R.id.wei_choose_car_detail_car)
		private TextView tv_content;
		@ViewInject(R.id.wei_choose_car_detail_title)
		private TextView tv_title;
		@ViewInject(R.id.activity_weiz_choose_car_img)
		private ImageView img_car_icon;

	}

	@Override
	@OnClick({R.id.common_head_right_txt_back})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Child rows use the same item layout as group rows, showing the lin_1 part with name and
	 * gearbox. The group title is read from the group's first child, where handleNetValue stored
	 * it. Each text view gets its own ViewHolders tag so the click handler knows which sub-model
	 * was tapped.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(R.layout.activity_weizchoose_detail_exlist_item, null);
			ViewHolder mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		// Views are reused from earlier calls, so every visibility is reset on each call rather
		// than only on inflation.
		mHolder.lin_1.setVisibility(View.VISIBLE);
		mHolder.line.setVisibility(View.VISIBLE);
		mHolder.lin_0.setVisibility(View.GONE);
		String name = StringUtils.getString(mapsArray.get(groupPosition).get(childPosition).get("name"));
		String gearbox = StringUtils.getString(mapsArray.get(groupPosition).get(childPosition).get("gearbox"));
		String id = StringUtils.getString(mapsArray.get(groupPosition).get(childPosition).get("id"));
		String title = StringUtils.getString(mapsArray.get(groupPosition).get(0).get("title"));
		mHolder.tv_title3.setText(name);
		mHolder.tv_title4.setText(gearbox);
		mHolder.tv_title3.setTag(new ViewHolders(id, name, gearbox, title));
		mHolder.tv_title4.setTag(new ViewHolders(id, name, gearbox, title));
		// Only the last child hides its divider: in a group of 3 children, childPosition 2 hides
		// it while 0 and 1 show it.
		if (childPosition == mapsArray.get(groupPosition).size() - 1) {
			mHolder.line.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(R.layout.activity_weizchoose_detail_exlist_item, null);
			ViewHolder mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		mHolder.lin_0.setVisibility(View.VISIBLE);
		mHolder.tv_title4.setVisibility(View.GONE);
		mHolder.lin_1.setVisibility(View.GONE);
		// The group title lives on element 0 of the group's child list, not in a separate group
		// record.
		mHolder.tv_title1.setText(StringUtils.getString(mapsArray.get(groupPosition).get(0).get("title")));
		mHolder.tv_title2.setText(StringUtils.getString("变速箱"));
		return convertView;
	}

	/**
	 * Expects "data" with a "list" of maps, each having a "title" and a "child" list. Entries
	 * whose child list is null or empty are skipped, so group indexes need not match list indexes:
	 * with three entries where the second has no children, there are two groups. The adapter is
	 * created once; later calls only add groups and expand them.
	 */
	private void handleNetValue(HashMap<String, Object> netHashMap) {
		HashMap<String, Object> data = (HashMap<String, Object>) netHashMap.get("data");
		ArrayList<HashMap<String, Object>> maps = (ArrayList<HashMap<String, Object>>) data.get("list");
		if (maps != null && maps.size() > 0) {
			for (int i = 0; i < maps.size(); i++) {
				HashMap<String, Object> map = maps.get(i);
				String title = StringUtils.getString(map.get("title"));
				ArrayList<HashMap<String, Object>> mapArray = (ArrayList<HashMap<String, Object>>) map.get("child");
				if (mapArray != null && mapArray.size() > 0) {
					// the group title is kept on the first child of each group
					mapArray.get(0).put("title", title);
					mapsArray.add(mapArray);
				}
			}
		}
		if (adapter == null) {
			adapter = new ExpandableAdapter<HashMap<String, Object>>(mapsArray, this);
			list.setAdapter(adapter);
		}
		// Combined with the group click listener consuming clicks, every group stays expanded.
		for (int i = 0; i < mapsArray.size(); i++) {
			list.expandGroup(i);
		}
	}

	/**
	 * Shared by group and child rows; each getter shows one of lin_0 or lin_1.
	 */
	private class ViewHolder {
		@ViewInject(R.id.activity_weiz_choose_car_detail_exlist_item_contain)
		private LinearLayout lin_0;
		@ViewInject(R.id.activity_weiz_choose_car_detail_exlist_item_contain1)
		private LinearLayout lin_1;
		@ViewInject(R.id.activity_weiz_choose_car_detail_exlist_title1)
		private TextView tv_title1;
		@ViewInject(R.id.activity_weiz_choose_car_detail_exlist_title2)
		private TextView tv_title2;
		@ViewInject(R.id.activity_weiz_choose_car_detail_exlist_title3)
		private TextView tv_title3;
		@ViewInject(R.id.activity_weiz_choose_car_detail_exlist_title4)
		private TextView tv_title4;
		@ViewInject(R.id.activity_weiz_choose_car_line)
		private View line;

		@OnClick({R.id.activity_weiz_choose_car_detail_exlist_title3, R.id.activity_weiz_choose_car_detail_exlist_title4
				})
		public void onClick(View view) {
			// The tag is the ViewHolders set by getChildView on both clickable text views.
			ViewHolders mHolders = (ViewHolders) view.getTag();
			// Opened without the selection extra, the choice starts from an empty one.
			if (valueMap == null) {
				valueMap = new HashMap<String, String>();
			}
			valueMap.put("detail_gearbox", mHolders.gearbox);
			valueMap.put("detail_name", mHolders.name);
			valueMap.put("detail_title", mHolders.title);
			valueMap.put("detail_id", mHolders.id);
			// Const.map is shared static state; putAll overwrites any earlier values under the
			// same keys.
			Const.map.putAll(valueMap);
			// For "ORIGINALACCESSORIES" this screen and the chooser, reached through its static
			// instance, are both closed. Otherwise "CHOOSECAR" opens ActivityChangeCar,
			// "CARMANAGE" opens ActivityAicManage, and any other value opens ActivityAicNote.
			if (Strings.equals(Const.ModelName, "ORIGINALACCESSORIES")) {
				finish();
				ActivityWeizChooseCar.instance.finish();
			} else {
				startActivity(new Intent(ActivityWeizChooseCarDetail.this,
						Strings.equals("CHOOSECAR", Const.ModelName) ? ActivityChangeCar.class : Strings.equals("CARMANAGE", Const.ModelName) ? ActivityAicManage.class : Strings.equals("ORIGINALACCESSORIES", Const.ModelName) ? OriginalAccessoriesActivity.class
								: ActivityAicNote.class));
			}
		}
	}

	/**
	 * Carries one child row's id, name, gearbox and group title from getChildView to the click
	 * handler.
	 */
	private class ViewHolders {
		private String id;
		private String name;
		private String gearbox;
		private String title;

		public ViewHolders(String id, String name, String gearbox, String title) {
			this.id = id;
			this.name = name;
			this.gearbox = gearbox;
			this.title = title;
		}
	}
}
