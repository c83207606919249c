/*
 * Lets the user pick a province and then a city from area lists returned by the server, and stores
 * the choice for other screens. Each row click changes the shared parentId and level, then posts
 * message 1 to mHandler, which requests the children of parentId. The reply returns to the same
 * handler and fills provinceArray or cityArray, depending on the level that was sent. getView
 * draws rows for both lists and tags each row with a ProvincePo. Picking a city copies valueMap
 * into Const.map, then opens ActivityChangeCar or closes. isWeiz selects the violation or general
 * endpoint and the JSON keys read from each row.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.utils.TDevice;

import java.util.ArrayList;
import java.util.HashMap;

import net.simonvt.menudrawer.OverlayDrawer;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * Builds the rows for both CommonBaseAdapter instances. The flag passed to getView tells it which
 * array to read: 1 for provinces, 2 for cities.
 */
public class ActivityWeizPronvinceList extends MyBaseActivity implements
		CommonBaseAdapter.GetView {

	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;

	@ViewInject(R.id.weiz_pronvice_list_city)
	private ListView list_city;

	@ViewInject(R.id.weiz_pronvice_list_pronvince)
	private ListView list_province;

	// 侧滑控件
	@ViewInject(R.id.drawer)
	private OverlayDrawer mSlidingDrawer;

	@ViewInject(R.id.common_head_right_img_right)
	private ImageView img_more;

	private ArrayList<HashMap<String, String>> addrArray;

	/**
	 * Rows from the last province reply. The array is cleared and refilled in place because
	 * provinceAdapter keeps this same instance.
	 */
	private ArrayList<HashMap<String, String>> provinceArray;

	private ArrayList<HashMap<String, String>> cityArray;

	// 省份列表
	private CommonBaseAdapter<HashMap<String, String>> provinceAdapter;

	// 城市列表
	private CommonBaseAdapter<HashMap<String, String>> cityAdapter;

	// 地址列表
	private CommonBaseAdapter<HashMap<String, String>> addrAdapter;

	/**
	 * Id whose children the next request asks for. "0" together with level "1" selects the
	 * top-level province list.
	 */
	private String parentId = "0";

	/**
	 * Depth of the next request: "1" for provinces, "2" for cities, and "3" after a city is
	 * picked.
	 */
	private String level = "1";

	// 是否为违章界面
	private boolean isWeiz;

	/**
	 * Collects the chosen province under p_* keys and the chosen city under c_* keys until both
	 * are published through Const.map.
	 */
	private HashMap<String, String> valueMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_weiz_province_list);
		super.onCreate(savedInstanceState);
		// init() uses the @ViewInject fields, so it runs after setContentView and super.onCreate.
		init();
	}

	private void init() {
		tv_title.setText("省份列表");
		isWeiz = getIntent().getBooleanExtra("isWeiz", false);
		valueMap = new HashMap<String, String>();
		provinceArray = new ArrayList<>();
		cityArray = new ArrayList<>();
		addrArray = new ArrayList<>();
		img_more.setImageDrawable(getResources().getDrawable(R.drawable.wzupdate));
		// The drawer menu is two thirds of the screen width; for example, 1080 px gives 720.
		mSlidingDrawer.setMenuSize((int) (TDevice.getScreenWidth(this) * 2f / 3));
		mHandler.sendEmptyMessage(1);
	}

	@OnClick({ R.id.common_head_right_img_back, R.id.common_head_right_img_right })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_img_back:
			finish();
			break;
		// The right header image reloads from the top: it resets to the province level, closes the
		// menu and requests again.
		case R.id.common_head_right_img_right:
			parentId = "0";
			level = "1";
			mSlidingDrawer.closeMenu();
			mHandler.sendEmptyMessage(1);
		default:
			break;
		}
	}

	/**
	 * Bound by ViewUtils.inject in getView. onClick reads the ProvincePo tag from whichever view
	 * was tapped.
	 */
	private class ViewHolder {

		@ViewInject(R.id.activity_weiz_pronvince_list_text)
		private TextView tv_title;

		@ViewInject(R.id.activity_weiz_choose_go_img)
		private ImageView img_go;

		@OnClick({ R.id.activity_weiz_pronvince_list_text,
				R.id.activity_weiz_choose_go_img })
		public void onClick(View v) {
			mSlidingDrawer.toggleMenu();
			if (v.getTag() != null && v.getTag() instanceof ProvincePo) {
				ProvincePo mProvincePo = (ProvincePo) v.getTag();
				// A row counts as a province when StringUtils.checkNull accepts its ab and ab is
				// not "0"; any other tagged row is treated as a city.
				if (StringUtils.checkNull(mProvincePo.ab) && !Strings.equals("0", mProvincePo.ab)) {
					// 点击的是省份
					valueMap.put("p_id", mProvincePo.id);
					valueMap.put("p_ab", mProvincePo.ab);
					valueMap.put("p_isParent", mProvincePo.isParent);
					valueMap.put("p_title", mProvincePo.title);
					// short_name comes from the raw row at the stored index, because ProvincePo
					// does not carry it.
					valueMap.put("short_name", provinceArray.get(mProvincePo.postion).get("short_name"));
					parentId = mProvincePo.id;
					level = "2";
					String isParent = StringUtils.getString((provinceArray.get(mProvincePo.postion).get("isParent")));
					// In violation mode the city list is always requested; otherwise it is
					// requested only when the raw row's isParent is "true".
					if (isWeiz || Strings.equals(isParent, "true")) {
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = mProvincePo;
						mHandler.sendMessage(msg);
					}
				} else {
					// 点击的是市级
					ProvincePo mCityPO = (ProvincePo) v.getTag();
					valueMap.put("c_id", mCityPO.id);
					valueMap.put("c_ab", mCityPO.ab);
					valueMap.put("c_isParent", mCityPO.isParent);
					valueMap.put("c_title", mCityPO.title);
					parentId = mCityPO.id;
					level = "3";
					Const.map.putAll(valueMap);
					// When Const.ModelName is "CHOOSECAR", the car screen is started and this one
					// stays open; otherwise the activity finishes.
					if(Strings.equals("CHOOSECAR", Const.ModelName)){
						startActivity(new Intent(ActivityWeizPronvinceList.this,ActivityChangeCar.class));
					}else{
						finish();
					}
					// A city whose raw isParent is "true" still posts another request, now with
					// level "3".
					String isParent = StringUtils.getString((cityArray.get(mCityPO.postion).get("isParent")));
					if (Strings.equals(isParent, "true")) {
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = mCityPO;
						mHandler.sendMessage(msg);
					}
				}
			} else {
				// 点击的是地址
				if (Strings.equals(level, "3")) {

				}
			}
		}

	}

	@Override
	public View getView(int postion, View convertView, int flag) {
		// Rows are inflated once and then recycled, with the ViewHolder kept as the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.activity_weiz_pronvince_list_item, null);
			ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// 省份/市/地址
		String id;
		String title;
		String ab;
		String isParent;
		// Province rows show the arrow and tag both the title and the arrow, so either can be
		// tapped. City rows hide the arrow and tag only the title.
		if (flag == 1) {
			holder.img_go.setVisibility(View.VISIBLE);
			id = StringUtils.getString(provinceArray.get(postion).get("id"));
			// With isWeiz, the row's name, short_name and classno fill title, ab and isParent;
			// otherwise the keys title, ab and isParent are read directly.
			title = StringUtils.getString(provinceArray.get(postion).get(isWeiz ? "name" : "title"));
			ab = StringUtils.getString(provinceArray.get(postion).get(isWeiz ? "short_name" : "ab"));
			isParent = StringUtils.getString(provinceArray.get(postion).get(isWeiz ? "classno" : "isParent"));
			holder.tv_title.setText(title);
			// A new ProvincePo is made on every bind, so a recycled view carries the current row's
			// data and index.
			holder.img_go.setTag(new ProvincePo(id, title, ab, isParent,postion));
			holder.tv_title.setTag(new ProvincePo(id, title, ab, isParent,postion));
		} else if (flag == 2) {
			holder.img_go.setVisibility(View.GONE);
			id = StringUtils.getString(cityArray.get(postion).get("id"));
			title = StringUtils.getString(cityArray.get(postion).get(isWeiz ? "name" : "title"));
			ab = StringUtils.getString(cityArray.get(postion).get(isWeiz ? "short_name" : "ab"));
			isParent = StringUtils.getString(cityArray.get(postion).get(isWeiz ? "classno" : "isParent"));
			holder.tv_title.setText(title);
			holder.tv_title.setTag(new ProvincePo(id, title, ab,isParent,postion));
		} else if (flag == 3) {
			holder.tv_title.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds one row's shown values and its index in its source array, so click handlers can go
	 * back to the raw row.
	 */
	private class ProvincePo {
		private String id;
		private String title;
		private String ab;
		private String isParent;
		private int postion;

		public ProvincePo(String id, String title, String ab,String isParent,int postion) {
			this.id = id;
			this.title = title;
			this.ab = ab;
			this.isParent = isParent;
			this.postion = postion;
		}
	}

	/**
	 * Applies the same province and city handling as ViewHolder.onClick, but takes isParent from
	 * the arrays at the clicked position.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		super.onItemClick(adapter, view, position, id);
		TextView tv_content = (TextView) view.getTag();
		mSlidingDrawer.toggleMenu();
		if (tv_content.getTag() instanceof ProvincePo) {
			// 点击的是省份
			ProvincePo mProvincePo = (ProvincePo) tv_content.getTag();
			if (StringUtils.checkNull(mProvincePo.ab) && !Strings.equals("0", mProvincePo.ab)) {
				valueMap.put("p_id", mProvincePo.id);
				valueMap.put("p_ab", mProvincePo.ab);
				valueMap.put("p_isParent", mProvincePo.isParent);
				valueMap.put("p_title", mProvincePo.title);
				// 省份id
				parentId = mProvincePo.id;
				level = "2";
				String isParent = StringUtils.getString((provinceArray.get(position).get("isParent")));
				if (isWeiz || Strings.equals(isParent, "true")) {
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = mProvincePo;
					mHandler.sendMessage(msg);
				}
			} else {
				// 点击的是市级
				ProvincePo mCityPO = (ProvincePo) tv_content.getTag();
				valueMap.put("c_id", mCityPO.id);
				valueMap.put("c_ab", mCityPO.ab);
				valueMap.put("c_isParent", mCityPO.isParent);
				valueMap.put("c_title", mCityPO.title);
				// 城市id
				parentId = mCityPO.id;
				level = "3";
				Const.map.putAll(valueMap);
				if(Strings.equals("CHOOSECAR", Const.ModelName)){
					startActivity(new Intent(ActivityWeizPronvinceList.this,ActivityChangeCar.class));
				}else{
					finish();
				}
				String isParent = StringUtils.getString((cityArray.get(position).get("isParent")));
				if (Strings.equals(isParent, "true")) {
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = mCityPO;
					mHandler.sendMessage(msg);
				}
			}
		} else {
			// 点击的是地址
			if (Strings.equals(level, "3")) {

			}
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bun = new Bundle();
				// The level is stored under "flage", the key the reply case reads to choose which
				// list to fill.
				bun.putString("flage", level);
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("parentId", parentId);
				// The violation endpoint receives only parentId; the general endpoint also
				// receives level.
				if (!isWeiz) {
					mapLettle.put("level", level);
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Sent as "2" for a tablet or "1" for a phone.
				map.put("client", App.isTabletDevice() + "");
				// For example, general mode with parentId "5" and level "2" sends method
				// public/getAreaList with parameters parentId "5" and level "2".
				map.put("method", isWeiz ? "violation/getAreaList":"public/getAreaList");
				map.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler,
						"", "正在获取数据", false, bun);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bunData = (Bundle) msg.obj;
					// The raw reply text is read from "net" and parsed into a map; its result,
					// message and data.list entries are used.
					String strNet = StringUtils.getString(
							bunData.getString("net")).trim();
					String flag = bunData.getString("flage");
					@SuppressWarnings("unchecked")
					HashMap<String, Object> mapSuccess = (HashMap<String, Object>) Json.fromJson(strNet);
					// checkState judges the result field, and the server's message is toasted in
					// both outcomes.
					if (checkState(StringUtils.getString(mapSuccess
							.get("result")))) {
						// 状态正解析 省份列表
						@SuppressWarnings("unchecked")
						HashMap<String, Object> mDataMap = (HashMap<String, Object>) mapSuccess
								.get("data");
						if (Strings.equals(flag, "1")) {
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, String>> mapArray = (ArrayList<HashMap<String, String>>) mDataMap
									.get("list");
							// Clearing first means a missing or empty list empties the province
							// list instead of leaving old rows.
							provinceArray.clear();
							if (mapArray != null && mapArray.size() > 0) {
								provinceArray.addAll(mapArray);
							}
							// The adapter is created on the first reply and refreshed on later
							// ones.
							if (provinceAdapter == null) {
								provinceAdapter = new CommonBaseAdapter<HashMap<String, String>>(
										provinceArray, 1, ActivityWeizPronvinceList.this);
								list_province.setAdapter(provinceAdapter);
							} else {
								provinceAdapter.refresh(provinceArray);
							}
						} else if (Strings.equals(flag, "2")) {
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, String>> mapArray = (ArrayList<HashMap<String, String>>) mDataMap
									.get("list");
							// Uses the same clear, refill and create-or-refresh steps as the
							// province branch, feeding list_city.
							cityArray.clear();
							if (mapArray != null && mapArray.size() > 0) {
								cityArray.addAll(mapArray);
							}
							if (cityAdapter == null) {
								cityAdapter = new CommonBaseAdapter<HashMap<String, String>>(
										cityArray, 2, ActivityWeizPronvinceList.this);
								list_city.setAdapter(cityAdapter);
							} else {
								cityAdapter.refresh(cityArray);
							}
						} else if (Strings.equals(flag, "3")) {

						}
						Toast(StringUtils.getString(mapSuccess.get("message")));
					} else {
						Toast(StringUtils.getString(mapSuccess.get("message")));
					}
				} finally {
					// dismissDialog also runs when parsing or a cast throws.
					dismissDialog();
				}
				// falls through
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;

			default:
				break;
			}
		};
	};
}
