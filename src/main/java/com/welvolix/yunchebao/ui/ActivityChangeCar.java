/*
 * Edits or creates a car, or adds a query city, and then saves through a chain of steps that
 * mHandler runs. Messages 1, 2 and 3 each send one request through request(), which puts the step
 * number into the Bundle as "flag". The REQUEST_OK_1008611 branch reads that flag back to choose
 * the next step, or to refresh and finish. Const.map is a static shared with the pickers: it is
 * cleared in onCreate, after each read in onResume, and in onDestroy, so a choice is applied only
 * once.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.fragment.ContentFragment;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.view.ChooseCityPopupWindow;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * 添加车辆 / 修改车辆信息 / 添加查询城市
 * <p>
 * Started with only "title" to add a car; with "map" (the car row), "isUpdate" and
 * "cityMapsArray" (the city on screen) to edit a car; with "map" and "isChangeCity" to add a query
 * city. The car model and query-city pickers (Const.ModelName "CHOOSECAR") come back here with a
 * plain Intent and hand their choice over in Const.map, so this screen is singleTask and reads
 * Const.map in onResume; the mode of the first Intent is kept.
 * <p>
 * The query city's row (violation/getAreaList classno, "c_isParent" in Const.map) says how many
 * characters of the engine and frame numbers that city needs: N &gt; 0 asks for at least the
 * last N characters of both, 0 needs neither; without a picked city both are optional.
 * Saves through member/setMemberCar (a new car gets the picked city as cityIds) or
 * violation/setCity (query city); an edit that picks another city for the page on screen then
 * adds it (violation/setCity) and deletes the replaced entry (violation/deleteCity). Afterwards
 * it sends the refresh broadcasts of the violation list, its detail and the home page.
 */
public class ActivityChangeCar extends MyBaseActivity {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_right;
	@ViewInject(R.id.weiz_change_car_no)
	private TextView tv_no;// 车牌省份简称
	@ViewInject(R.id.weiz_change_car_no_input)
	private EditText edit_no;// 车牌号
	@ViewInject(R.id.weiz_change_car_icon)
	private ImageView img_icon;// 车标
	@ViewInject(R.id.weiz_change_car_name)
	private TextView tv_name;// 车型
	@ViewInject(R.id.weiz_change_car_addr)
	private TextView tv_addr;// 查询城市
	@ViewInject(R.id.weiz_change_car_engine)
	private EditText edit_engine;// 发动机号
	@ViewInject(R.id.weiz_change_car_no_jia)
	private EditText edit_frame;// 车架号
	@ViewInject(R.id.weiz_change_car_car_contain)
	private View lin_car;// 车牌、车型
	@ViewInject(R.id.weiz_change_car_engine_contain)
	private View lin_engine;
	@ViewInject(R.id.weiz_change_car_frame_contain)
	private View lin_frame;
	@ViewInject(R.id.weiz_agreement)
	private CheckBox check_agreement;// 服务条款

	/**
	 * 车牌省份简称，由ChooseCityPopupWindow写入
	 */
	public String ProJian = "京";

	private boolean isUpdate;// 修改车辆信息
	private boolean isChangeCity;// 添加查询城市
	private HashMap<String, Object> map;// 车辆信息
	private HashMap<String, Object> cityMap;// 当前页卡的城市

	private String carId = "";
	private String brandId = "";
	private String modelId = "";
	private String styleId = "";
	private String carName = "";
	private String logo = "";
	/**
	 * Stays empty until a city is picked; checkUpload and isCityReplaced treat empty as no choice.
	 */
	private String cityId = "";// 选择的查询城市(地区id)
	/**
	 * Also set to -1 when the picker's value is not an integer; showNeed then shows both fields
	 * with plain hints.
	 */
	private int needCount = -1;// 城市要求的发动机号/车架号位数，-1未知

	@SuppressWarnings("unchecked")
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_weiz_change_car);
		super.onCreate(savedInstanceState);
		// 清掉其他页面留下的选择
		Const.map.clear();
		setBitmap2FileDir("imgcatch");
		Intent intent = getIntent();
		isUpdate = intent.getBooleanExtra("isUpdate", false);
		isChangeCity = intent.getBooleanExtra("isChangeCity", false);
		map = (HashMap<String, Object>) intent.getSerializableExtra("map");
		cityMap = (HashMap<String, Object>) intent
				.getSerializableExtra("cityMapsArray");
		String title = intent.getStringExtra("title");
		// Falls back to 添加车辆 when the "title" extra is missing or empty.
		tv_title.setText(StringUtils.checkNull(title) ? title : "添加车辆");
		tv_right.setText("完成");
		init();
	}

	private void init() {
		// map is null when adding, so carId stays "" and is sent that way to member/setMemberCar.
		if (map != null) {
			carId = StringUtils.getString(map.get("id"));
			brandId = StringUtils.getString(map.get("brandId"));
			modelId = StringUtils.getString(map.get("modelId"));
			styleId = StringUtils.getString(map.get("styleId"));
			carName = StringUtils.getString(map.get("modelName"));
			// The logo is read only when picUrl is a nested map with a url; any other shape leaves
			// logo empty and no image is loaded.
			Object picUrl = map.get("picUrl");
			if (picUrl instanceof Map) {
				logo = StringUtils.getString(((Map<?, ?>) picUrl).get("url"));
			}
			String carNum = StringUtils.getString(map.get("carNum"));
			// The first character is the province short name. For example "京A12345" gives ProJian
			// "京" and the field "A12345". A plate of one character or none keeps the default and
			// leaves the field blank.
			if (carNum.length() > 1) {
				ProJian = carNum.substring(0, 1);
				edit_no.setText(carNum.substring(1));
			}
			edit_engine.setText(StringUtils.getString(map.get("engineNum")));
			edit_frame.setText(StringUtils.getString(map.get("frameNum")));
			tv_name.setText(StringUtils.getString(map.get("brandName")) + " "
					+ carName);
			if (StringUtils.checkNull(logo)) {
				showImage(img_icon, logo);
			}
		}
		if (cityMap != null) {
			tv_addr.setText(StringUtils.getString(cityMap.get("cityName")));
		}
		// Runs after map has been read, so a car's own province prefix replaces the default.
		setProJian();
		if (isChangeCity) {
			// 只选择城市
			lin_car.setVisibility(View.GONE);
			lin_engine.setVisibility(View.GONE);
			lin_frame.setVisibility(View.GONE);
		} else {
			// needCount is still -1 at this point, so both fields show plain hints until a city is
			// picked.
			showNeed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 选车/选城市页面返回，结果在Const.map里（onResume读取），保留原来的页面模式
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on each resume so the pickers started from here see CHOOSECAR, whatever the shared
		// static held before.
		Const.ModelName = "CHOOSECAR";
		if (Const.map.size() > 0) {
			// 车型
			if (StringUtils.checkNull(StringUtils.getString(Const.map.get("Id")))
					&& StringUtils.checkNull(StringUtils.getString(Const.map
							.get("detail_id")))) {
				// modelId comes from the "detailId" key and styleId from "detail_id"; these are
				// two different keys in the picker's map.
				brandId = StringUtils.getString(Const.map.get("Id"));
				modelId = StringUtils.getString(Const.map.get("detailId"));
				styleId = StringUtils.getString(Const.map.get("detail_id"));
				carName = StringUtils.getString(Const.map.get("nameDetail"));
				logo = StringUtils.getString(Const.map.get("logo"));
				tv_name.setText(StringUtils.getString(Const.map.get("name"))
						+ " " + carName);
				showImage(img_icon, logo);
			}
			// 查询城市
			if (StringUtils.checkNull(StringUtils.getString(Const.map
					.get("c_id")))) {
				cityId = StringUtils.getString(Const.map.get("c_id"));
				tv_addr.setText(StringUtils.getString(Const.map.get("c_title")));
				// The new city's count replaces any earlier one, so picking a city that needs no
				// numbers also relaxes the checks in checkUpload.
				needCount = parseCount(StringUtils.getString(Const.map
						.get("c_isParent")));
				// In city-only mode the fields stay hidden whatever the count is.
				if (!isChangeCity) {
					showNeed();
				}
			}
		}
		// Cleared after reading, so the same choice is not applied again on a later resume.
		Const.map.clear();
	}

	/**
	 * 显示省份简称
	 */
	public void setProJian() {
		tv_no.setText(ProJian);
	}

	/**
	 * 按城市要求显示发动机号、车架号
	 */
	private void showNeed() {
		// Only exactly 0 hides the fields; -1 (unknown) and positive counts keep them visible.
		int visibility = needCount == 0 ? View.GONE : View.VISIBLE;
		lin_engine.setVisibility(visibility);
		lin_frame.setVisibility(visibility);
		if (needCount > 0) {
			edit_engine.setHint("请输入发动机号后" + needCount + "位");
			edit_frame.setHint("请输入车架号后" + needCount + "位");
		} else {
			edit_engine.setHint("请输入发动机号");
			edit_frame.setHint("请输入车架号");
		}
	}

	private int parseCount(String value) {
		try {
			// Examples: "6" gives 6, "-2" gives 0 through Math.max, and "" or "x" give -1.
			return Math.max(0, Integer.parseInt(value.trim()));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@OnClick({ R.id.common_head_right_txt_back,
			R.id.common_head_right_txt_right, R.id.weiz_change_car_no,
			R.id.weiz_change_car_name, R.id.weiz_change_car_icon,
			R.id.weiz_change_car_addr })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.common_head_right_txt_right:// 完成
			checkUpload();
			break;
		case R.id.weiz_change_car_no:// 省份简称键盘
			// The soft keyboard is hidden first so it does not cover the province sheet at the
			// bottom.
			hideInput();
			new ChooseCityPopupWindow(this).showAtLocation(
					(View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.weiz_change_car_name:// 选择车型
		case R.id.weiz_change_car_icon:
			Const.ModelName = "CHOOSECAR";
			startActivity(new Intent(this, ActivityWeizChooseCar.class));
			break;
		case R.id.weiz_change_car_addr:// 选择查询城市
			Const.ModelName = "CHOOSECAR";
			Intent mIntent = new Intent(this, ActivityWeizPronvinceList.class);
			mIntent.putExtra("isWeiz", true);
			startActivity(mIntent);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * 检查并提交
	 */
	private void checkUpload() {
		if (isChangeCity) {
			// City-only mode checks only that a city was picked and then goes straight to message
			// 2 (violation/setCity).
			if (!StringUtils.checkNull(cityId)) {
				Toast("请选择查询城市");
				return;
			}
			mHandler.sendEmptyMessage(2);
			return;
		}
		String carNo = StringUtils.getString(edit_no.getText()).trim();
		// "A12345" (6 characters) and "a123456" (7) pass, and lower case is upper-cased when
		// saved; "123456" fails because the first character must be a letter, and "A1234" is too
		// short.
		if (!StringUtils.checkNull(ProJian)
				|| !carNo.matches("[A-Za-z][A-Za-z0-9]{5,6}")) {
			Toast("请输入正确的车牌号");
			return;
		}
		if (!StringUtils.checkNull(brandId)) {
			Toast("请选择车型");
			return;
		}
		// An edit may keep its current city, so only a new car must pick one.
		if (!isUpdate && !StringUtils.checkNull(cityId)) {
			Toast("请选择查询城市");
			return;
		}
		// Only the trimmed length is checked. With needCount 6, "123456" or anything longer passes
		// and "12345" fails.
		if (needCount > 0) {
			if (StringUtils.getString(edit_engine.getText()).trim().length() < needCount) {
				Toast("请输入发动机号后" + needCount + "位");
				return;
			}
			if (StringUtils.getString(edit_frame.getText()).trim().length() < needCount) {
				Toast("请输入车架号后" + needCount + "位");
				return;
			}
		}
		if (!check_agreement.isChecked()) {
			Toast("请先同意违章查询服务条款");
			return;
		}
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * 修改车辆时是否把当前页卡的城市换成新选的城市
	 */
	private boolean isCityReplaced() {
		// Example: if the page's cityId is "10", picking "12" gives true and picking "10" gives
		// false; with no pick, cityId is empty and the result is false.
		return isUpdate && cityMap != null && StringUtils.checkNull(cityId)
				&& !Strings.equals(cityId, StringUtils.getString(cityMap.get("cityId")));
	}

	/**
	 * 发送请求，what: 1保存车辆 2添加查询城市 3删除被替换的城市
	 */
	private void request(int what, HashMap<String, String> mapLettle, String method) {
		Bundle bun = new Bundle();
		// The flag comes back in the reply Bundle and tells the handler which step answered.
		bun.putInt("flag", what);
		mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method", method);
		map.put("parameters", mapLettle);
		handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "",
				"正在提交数据", false, bun);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			HashMap<String, String> mapLettle;
			switch (msg.what) {
			case 1:// 保存车辆（修改时查询城市另行处理）
				mapLettle = new HashMap<String, String>();
				mapLettle.put("id", carId);
				mapLettle.put("carNumber", (ProJian + StringUtils.getString(
						edit_no.getText()).trim()).toUpperCase(Locale.US));
				mapLettle.put("carEngine", StringUtils
						.getString(edit_engine.getText()).trim()
						.toUpperCase(Locale.US));
				mapLettle.put("carFrame", StringUtils
						.getString(edit_frame.getText()).trim()
						.toUpperCase(Locale.US));
				mapLettle.put("brandId", brandId);
				mapLettle.put("modelId", modelId);
				mapLettle.put("styleId", styleId);
				mapLettle.put("carName", carName);
				mapLettle.put("logo", logo);
				// Edits send an empty cityIds; a changed city is handled by messages 2 and 3 after
				// this save succeeds.
				mapLettle.put("cityIds", isUpdate ? "" : cityId);
				request(1, mapLettle, "member/setMemberCar");
				break;
			case 2:// 添加查询城市
				mapLettle = new HashMap<String, String>();
				mapLettle.put("carId", carId);
				mapLettle.put("cityId", cityId);
				request(2, mapLettle, "violation/setCity");
				break;
			case 3:// 删除被替换的城市
				mapLettle = new HashMap<String, String>();
				// Sends the page entry's "id" field, not its "cityId", to deleteCity.
				mapLettle.put("id", StringUtils.getString(cityMap.get("id")));
				request(3, mapLettle, "violation/deleteCity");
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun = (Bundle) msg.obj;
					int flag = bun.getInt("flag");
					String netString = StringUtils.getString(bun.getString("net")).trim();
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					boolean success = checkState(StringUtils.getString(netHashMap
							.get("result")));
					// 修改车辆时提示保存结果，换城市只提示失败
					if (flag == 1 || !isUpdate || !success) {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
					// An edit that picks another city runs 1, then 2, then 3, then refreshes and
					// finishes; an edit that keeps its city runs 1 and finishes. When adding a car
					// or a city, isCityReplaced is false, so the first success finishes.
					if (success && flag == 1 && isCityReplaced()) {
						// 车辆已保存，再把当前城市换成新选的城市
						sendEmptyMessage(2);
					} else if (success && flag == 2 && isCityReplaced()) {
						sendEmptyMessage(3);
					} else if (success || (isUpdate && flag > 1)) {
						// 修改车辆时车辆已保存，换城市失败也刷新并关闭
						sendRefresh();
						dismissDialog();
						finish();
					}
				} finally {
					// This also runs when the next step has only been queued; that step's request
					// opens its own dialog.
					dismissDialog();
				}
				break;
			case MyRequestCallBack.REQUEST_ERROR_10086:
				// A network failure at any step stops the chain with the screen open, and during
				// an edit the car may already be saved.
				dismissDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 通知违章列表、违章详情和首页刷新
	 */
	private void sendRefresh() {
		Intent mIntent = new Intent();
		mIntent.setAction(ActivityWeizSearchList.LOGIN_REFRESH);
		sendBroadcast(mIntent);
		Intent mIntent1 = new Intent();
		mIntent1.setAction(ActivityWeizSearchDetail.LOGIN_REFRESH);
		sendBroadcast(mIntent1);
		Intent mIntent2 = new Intent();
		mIntent2.setAction(ContentFragment.LOGIN_REFRESH);
		sendBroadcast(mIntent2);
	}

	@Override
	protected void onDestroy() {
		// Clears any choice a picker left, so the next screen that reads Const.map does not pick
		// it up.
		Const.map.clear();
		super.onDestroy();
	}
}
