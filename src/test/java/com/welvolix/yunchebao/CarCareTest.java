/*
 * Robolectric tests that drive the car-care screens through a shared Driver: each test starts a
 * screen, clicks views by id name or by visible text, follows the screens they start, and checks
 * texts, toasts and intents. Before each test the backend is reset and stored car records are
 * deleted, so no test depends on another's leftovers. Helpers log in an owner with a stored car,
 * walk the model picker, set mileage through its dialog, and post costs straight to the backend.
 * Tests that need a car call ownerWithCar before starting the manager. One-shot replies are queued
 * with replyOnce just before the click that sends the matching request, so that order matters.
 */
package com.welvolix.yunchebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.PoiData;
import com.welvolix.yunchebao.ui.AcitivityAicGuide;
import com.welvolix.yunchebao.ui.ActivityAiCShopDetail;
import com.welvolix.yunchebao.ui.ActivityAicGuideDetail;
import com.welvolix.yunchebao.ui.ActivityAicLearn;
import com.welvolix.yunchebao.ui.ActivityAicManage;
import com.welvolix.yunchebao.ui.ActivityAicNote;
import com.welvolix.yunchebao.ui.ActivityAicNoteDetail;
import com.welvolix.yunchebao.ui.ActivityAicPrice;
import com.welvolix.yunchebao.ui.ActivityAicPriceAdd;
import com.welvolix.yunchebao.ui.ActivityAicYuYue;
import com.welvolix.yunchebao.ui.ActivityMapNavi;
import com.welvolix.yunchebao.ui.ActivityNoteSeconde;
import com.welvolix.yunchebao.ui.ActivityWeizChooseCar;
import com.welvolix.yunchebao.ui.ActivityWeizChooseCarDetail;
import com.welvolix.yunchebao.ui.ActivityWeizSearchList;
import com.welvolix.yunchebao.ui.LoginActivity;
import com.welvolix.yunchebao.po.WeizCarPO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nutz.json.Json;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J29–J36: car model picker, car manager, running costs, 4S shops, shop detail, warning lights, knowledge, manual. */
@RunWith(RobolectricTestRunner.class)
public class CarCareTest {

	/**
	 * A new Driver for each test instance; tests read its stack to pause, resume or discard the
	 * screens it started.
	 */
	private final Driver d = new Driver();

	@Before
	public void setUp() throws Exception {
		// Resets the backend so replies queued and data written by earlier tests do not reach this
		// one.
		Driver.backend().reset();
		// withoutACarTheManagerAsksForAModelFirst depends on this, since it expects a user with no
		// stored car.
		App.getDbUtils().deleteAll(WeizCarPO.class); // the app's database file outlives a test
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in the stored owner of 京A12345 (大众 朗逸 1.6L 自动舒适版); the violation list stores the car as the app does. */
	private void ownerWithCar() {
		// The login comes before the violation list starts, because that screen stores the car for
		// whoever is logged in.
		Driver.loginAs("13800000001");
		// The list screen is started only for that side effect.
		d.start(ActivityWeizSearchList.class);
		// Removing it from index 0 and taking it through pause, stop and destroy leaves the next
		// started screen at index 0, which j30 relies on when it calls d.stack.get(0).
		d.stack.remove(0).pause().stop().destroy();
	}

	/** Picks 大众 → 朗逸 → 1.6L 自动舒适版 on the picker the top screen opened. */
	private Intent pickLavida() {
		// follow asserts that the top screen started the picker and makes the picker the top.
		assertTrue(d.follow() instanceof ActivityWeizChooseCar);
		d.tap("大众");
		// The sub-brand heading must appear after the brand tap before the series can be chosen.
		d.shown("上汽大众");
		d.tap("朗逸");
		assertTrue(d.follow() instanceof ActivityWeizChooseCarDetail);
		assertEquals("朗逸", d.text("wei_choose_car_detail_car"));
		// Tapping a style closes the picker chain; the intent it sends back to the opener is
		// returned rather than followed, so the caller can check its target and pass it to
		// bringBack.
		d.tap("1.6L 自动舒适版");
		return shadowOf(d.top()).getNextStartedActivity();
	}

	/**
	 * With year 0 the purchase date is left as it is and only the mileage changes; callers use (0,
	 * 0, 0, km) for that.
	 */
	private void setMileage(int year, int month, int day, String km) {
		d.click("aic_type_edit");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (year > 0) {
			dialog.findViewById(Driver.id("mange_car_go_yh")).performClick();
			// The date picker is the newest dialog, opened on top of the mileage dialog, which
			// stays open for the km field.
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePickerDialog months are zero-based, so setMileage(2014, 2, 7, ...) sets 7 March
			// 2014; the tests expect 2015-03-07 for insurance from that date.
			picker.updateDate(year, month, day);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		((EditText) dialog.findViewById(Driver.id("mange_car_go_yh1"))).setText(km);
		// The positive button saves, and settle runs the pending work so the screen shows the new
		// values before the caller asserts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Driver.settle();
	}

	private static Map<String, Object> user() {
		// The logged-in user's parameters, which signedParams folds into each signed backend call.
		return App.getUserPar();
	}

	private static void cost(String cost, String type, String day) {
		// Posts a cost record directly, bypassing the form. The cost tests show type 1 listed as
		// 油费, 3 as 保养 and 4 as 维修; createdTime is a yyyy-MM-dd day.
		Driver.call("mycar/setCarCost", Driver.signedParams(user(), "cost", cost, "createdTime", day, "type", type));
	}

	// ---------------------------------------------------------------- one test per job

	@Test
	public void j29PickedModelIsReadByTheOpenerWhenItResumes() {
		// No login and no car yet, so the name field starts empty.
		d.start(ActivityAicNote.class);
		assertEquals("", d.text("weiz_change_car_name"));
		d.click("weiz_change_car_name");
		// The opener is the note screen itself, so the picker's reply intent must target
		// ActivityAicNote.
		Intent back = pickLavida();
		assertEquals(ActivityAicNote.class.getName(), back.getComponent().getClassName());
		// bringBack hands the reply to the screen at index 0, which reads the model on resume.
		// Only brand and series are shown, not the style, and the chapters load once the model is
		// known.
		d.bringBack(0, back);
		assertEquals("大众 朗逸", d.text("weiz_change_car_name"));
		d.shown("车辆概述");
		d.shown("保养维护");
	}

	@Test
	public void j30CarManagerShowsThePlanAndResendsOnPush() {
		// A fresh owner has mileage 0, so the next service is the full 5000 KM and the plan starts
		// at the first service.
		ownerWithCar();
		d.start(ActivityAicManage.class);
		assertEquals("大众 朗逸 1.6L 自动舒适版", d.text("aic_type_no"));
		assertEquals("当前仪表里程 0 KM", d.text("aic_type_long"));
		assertEquals("距下次保养 5000 KM", d.text("aic_type_time"));
		assertEquals("第1次保养5000KM保养项目", d.text("ex_but_1"));
		assertEquals("第2次保养10000KM保养项目", d.text("ex_but_2"));
		// Opening the second entry expands its list. Its first child row joins the check items
		// with 、 and shows the entry's reference price.
		d.click("ex_but_2");
		assertEquals(View.VISIBLE, d.view("ex_list_2").getVisibility());
		d.shown("参考价:80元");
		assertEquals("更换机油、更换机油滤清器、更换空气滤清器、更换空调滤清器", d.rowText("ex_list_2", 0, "aic_mange_ex_child_tv2"));
		// mange_car_go_yh toggles the whole plan container: the first click hides it and the
		// second shows it again.
		d.click("mange_car_go_yh");
		assertEquals(View.GONE, d.view("ex_contain_all").getVisibility());
		d.click("mange_car_go_yh");
		assertEquals(View.VISIBLE, d.view("ex_contain_all").getVisibility());
		CheckBox push = (CheckBox) d.view("forget_pw_check");
		boolean was = push.isChecked();
		// Toggling push flips the checkbox and also requests the plan again, as the waits below
		// show.
		d.click("forget_pw_check");
		assertEquals(!was, push.isChecked());
		// the plan came again: the lists are drawn anew, all closed
		Driver.waitFor(() -> d.view("ex_list_2").getVisibility() == View.GONE);
		assertEquals("第3次保养15000KM保养项目", d.text("ex_but_3"));
		// a plan of one entry: the lists and buttons of the earlier second and third go
		Driver.backend().replyOnce("mycar/getGuideList", reply(Driver.params("list", List.of(Driver.params("num", "0", "max", "5000",
				"checkContent", "更换机油", "checkItem", List.of(Driver.params("name", "更换机油", "price", "300")))))));
		d.click("forget_pw_check");
		// With a one-entry plan, containers 2 and 3 are hidden rather than left showing the
		// earlier entries.
		Driver.waitFor(() -> d.view("ex_contain_2").getVisibility() == View.GONE);
		assertEquals(View.GONE, d.view("ex_contain_3").getVisibility());
		assertEquals("第1次保养5000KM保养项目", d.text("ex_but_1"));
		// a reply without its data is a failed request, the screen stays
		Driver.backend().replyOnce("mycar/getGuideList", "{\"result\":\"0\",\"message\":\"获取成功\"}");
		d.click("forget_pw_check");
		assertEquals("数据请求失败", Driver.toast());
		// shown again, the screen is resumed (not paused) for the app
		final List<Activity> resumed = new ArrayList<Activity>();
		Application.ActivityLifecycleCallbacks watch = new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) { resumed.add(a); }
			public void onActivityPaused(Activity a) { resumed.remove(a); }
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		};
		// Registered on the Robolectric application, and unregistered in finally so a failed
		// assert cannot leave the callback running in later tests.
		org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(watch);
		try {
			// Index 0 is the manager, because ownerWithCar removed the violation list. After pause
			// and resume, the top screen should be the only one resumed.
			d.stack.get(0).pause().resume();
			assertEquals(List.of(d.top()), resumed);
		} finally {
			org.robolectric.RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(watch);
		}
	}

	@Test
	public void j31AddARunningCostAndSeeItListed() {
		// A new user with no costs, so the list starts at 共 0 笔.
		Driver.loginAs("13900000031");
		d.start(ActivityAicManage.class);
		d.click("car_manage_price");
		assertTrue(d.follow() instanceof ActivityAicPrice);
		assertEquals("共 0 笔", d.text("aic_price_count"));
		d.click("common_head_right_txt_right");
		assertTrue(d.follow() instanceof ActivityAicPriceAdd);
		// The add form defaults to today, written as 今天(MM月dd日).
		assertEquals("今天(" + new SimpleDateFormat("MM月dd日").format(new java.util.Date()) + ")", d.text("aic_price_time"));
		d.type("aic_price_add_input", "200");
		// aic_price_add3 picks the 保养 kind, which the list then shows.
		d.click("aic_price_add3");
		d.click("login_go");
		assertEquals("添加成功", Driver.toast());
		// Returns to the cost list underneath, which must show the new record without being
		// restarted.
		d.showBelow();
		assertEquals("共 1 笔", d.text("aic_price_count"));
		assertEquals("合计：200元", d.text("aic_price_total"));
		d.shown("保养");
		d.shown("200元");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		d.shown(today);
		// Cross-checks the server's total for today, so the saved amount is known to have reached
		// the backend and not just the screen.
		Map<String, Object> reply = Driver.call("mycar/getCarCostList", Driver.signedParams(user(), "costDateTime", today));
		assertEquals("200", ((Map<?, ?>) reply.get("data")).get("total"));
		// an empty reply to a save is a failed request: the form stays
		d.click("common_head_right_txt_right");
		assertTrue(d.follow() instanceof ActivityAicPriceAdd);
		d.type("aic_price_add_input", "100");
		d.click("aic_price_add1");
		// An empty body is queued for the next save only; the form must stay open, not finish.
		Driver.backend().replyOnce("mycar/setCarCost", "");
		d.click("login_go");
		assertEquals("数据请求失败", Driver.toast());
		assertFalse(d.top().isFinishing());
	}

	@Test
	public void j32FindA4SShopInTheListAndOnTheMap() {
		// The shop list is for the stored car's brand, so the link reads 大众 4S店养护预约.
		ownerWithCar();
		d.start(ActivityAicManage.class);
		assertEquals("大众 4S店养护预约", d.text("aic_type_time1"));
		d.click("aic_type_time1");
		assertTrue(d.follow() instanceof ActivityAicYuYue);
		assertEquals("大众4S店", d.text("common_head_right_txt_title"));
		// Driver.later(1) runs before checking rows, so that the list has loaded.
		Driver.later(1);
		d.shown("重庆一汽-大众江北4S店");
		// A dealer of another brand must not appear.
		assertNull(Driver.findShownText(d.top().getWindow().getDecorView(), "重庆奥迪南岸4S店"));
		// The first child is expected to be the 渝中 shop; distances show two decimals followed by
		// 公里.
		View nearest = ((ListView) d.view("list")).getChildAt(0);
		assertEquals("重庆上汽大众渝中4S店", Driver.text(nearest, "yuyue_list_name"));
		assertTrue(Driver.text(nearest, "yuyue_list_long").matches("\\d+\\.\\d\\d公里"));
		assertEquals(View.VISIBLE, nearest.findViewById(Driver.id("yuyue_rating_img_1")).getVisibility()); // 4 stars
		assertEquals(View.VISIBLE, nearest.findViewById(Driver.id("yuyue_rating_img_5")).getVisibility());
		// The call button starts a dial intent with the shop's number as a tel: URI.
		nearest.findViewById(Driver.id("yuyue_list_call")).performClick();
		assertEquals("tel:02363000006", shadowOf(d.top()).getNextStartedActivity().getDataString());
		// the map shows the loaded shops; a marker's window opens the shop
		d.click("common_head_right_txt_right");
		// Once the map is showing, the header button reads 列表 and switches back to the list.
		assertEquals("列表", d.text("common_head_right_txt_right"));
		AMap map = ((MapView) d.view("map")).getMap();
		List<com.amap.api.maps.model.Marker> shops = new java.util.ArrayList<com.amap.api.maps.model.Marker>();
		// Only markers with an all-digit title count as shops; exactly two are expected, the
		// loaded dealers.
		for (com.amap.api.maps.model.Marker m : map.getMapScreenMarkers())
			if (m.getTitle() != null && m.getTitle().matches("\\d+")) shops.add(m);
		assertEquals(2, shops.size());
		// Clicking a marker opens its info window, and tapping the shop name there starts the
		// detail screen with moduleId "5" and the shop's row.
		map.clickMarker(shops.get(0));
		d.tap("重庆上汽大众渝中4S店");
		Intent detail = shadowOf(d.top()).getNextStartedActivity();
		assertEquals(ActivityAiCShopDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("moduleId"));
		assertEquals("重庆上汽大众渝中4S店", ((Map<?, ?>) detail.getSerializableExtra("map")).get("name"));
		// a broken reply to the list is a failed request
		Driver.backend().replyOnce("repair/getRepairList", "");
		Intent yuyue = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityAicYuYue.class)
				.putExtra("brandId", "3").putExtra("name", "大众");
		d.start(ActivityAicYuYue.class, yuyue);
		Driver.later(1);
		assertEquals("数据请求失败", Driver.toast());
		// in a prefecture of 四川省 the list is that province's: no dealer of 重庆 or 北京
		PoiData.Place aba = new PoiData.Place();
		aba.name = "马尔康汽车站";
		aba.type = "交通设施";
		aba.address = "马尔康市达萨街";
		aba.tel = "";
		aba.lat = 31.9050;
		aba.lng = 102.2060;
		aba.province = "四川省";
		aba.city = "阿坝藏族羌族自治州";
		aba.cityCode = "0837";
		aba.district = "马尔康市";
		aba.adCode = "513201";
		PoiData.places().add(aba);
		Driver.placeDeviceAt("31.9050", "102.2060");
		try {
			d.start(ActivityAicYuYue.class, yuyue);
			Driver.later(1);
			// No dealer for the brand in that province, so the screen toasts 暂无数据 and shows none
			// of the 重庆 shops.
			assertEquals("暂无数据", Driver.toast());
			assertNull(Driver.findShownText(d.top().getWindow().getDecorView(), "重庆上汽大众渝中4S店"));
		} finally {
			PoiData.places().remove(aba);
			Driver.clearDevicePlace();
		}
	}

	@Test
	public void j33ShopDetailFavouriteCallAndNavigate() {
		ownerWithCar();
		// Takes the first shop straight from the backend with the parameters used for 重庆 and brand
		// 3. It then builds the intent the list would send: the shop's row, the shop position (2)
		// and the device position (1).
		Map<String, Object> row = Driver.dataList(Driver.call("repair/getRepairList", Driver.params("page", "1", "count", "20",
				"lng", "106.5774", "lat", "29.5575", "radius", "1000", "type", "1", "provinceName", "重庆", "brandId", "3"))).get(0);
		Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityAiCShopDetail.class);
		in.putExtra("map", new HashMap<String, Object>(row));
		// lat and lng come back as strings, so they are parsed to double for the extras.
		in.putExtra("Latitude2", Double.parseDouble((String) row.get("lat")));
		in.putExtra("Longitude2", Double.parseDouble((String) row.get("lng")));
		in.putExtra("moduleId", "5");
		in.putExtra("Latitude1", 29.5575);
		in.putExtra("Longitude1", 106.5774);
		d.start(ActivityAiCShopDetail.class, in);
		String name = (String) row.get("name");
		assertEquals(name, d.text("aic_shopdetail_title"));
		assertEquals("联系电话：" + row.get("telphone"), d.text("aic_shopdetail_tell"));
		assertTrue(d.text("aic_shopdetail_long").matches("\\d+\\.\\d\\d公里"));
		assertEquals("收藏", d.text("common_head_right_txt_right"));
		// Favouriting flips the button between 收藏 and 取消收藏. Each state is checked against the
		// server's favourite list for moduleId "5", not only against the screen.
		d.click("common_head_right_txt_right");
		assertEquals("收藏成功", Driver.toast());
		assertEquals("取消收藏", d.text("common_head_right_txt_right"));
		Map<String, Object> favParams = Driver.signedParams(user(), "moduleId", "5");
		assertEquals(name, Driver.dataList(Driver.call("shop/getFavouriteList", favParams)).get(0).get("name"));
		d.click("common_head_right_txt_right");
		assertEquals("已取消收藏", Driver.toast());
		assertEquals("收藏", d.text("common_head_right_txt_right"));
		assertTrue(Driver.dataList(Driver.call("shop/getFavouriteList", favParams)).isEmpty());
		d.click("aic_shopdetail_tellgo");
		assertEquals("tel:" + row.get("telphone"), shadowOf(d.top()).getNextStartedActivity().getDataString());
		// Navigation opens the map screen with the shop's name as the destination.
		d.click("aic_shopdetail_guide");
		assertTrue(d.follow() instanceof ActivityMapNavi);
		assertEquals("终点：" + name, d.text("naviendtext"));
	}

	@Test
	public void j34WarningLightGuide() {
		ownerWithCar();
		d.start(ActivityAicManage.class);
		// The warning-light guide opens for the stored car.
		d.click("aic_type_time1212");
		assertTrue(d.follow() instanceof AcitivityAicGuide);
		assertEquals("仪表指示灯", d.text("common_head_right_txt_title"));
		d.shown("机油压力警示灯");
		d.tap("水温警示灯");
		assertTrue(d.follow() instanceof ActivityAicGuideDetail);
		assertEquals("水温警示灯", d.text("common_head_right_txt_title"));
		// The detail text loads asynchronously, so the test polls until the content arrives.
		Driver.waitFor(() -> d.text("aic_guide_detail_content").startsWith("冷却液温度过高"));
		// a light without a picture still shows its text
		d.back();
		// The next detail request gets a reply with only id, title and content; the page must
		// still show the content.
		Driver.backend().replyOnce("mycar/getDashboardItem", reply(Driver.params("id", "1", "title", "机油压力警示灯",
				"content", "机油压力过低时亮起。")));
		d.tap("机油压力警示灯");
		assertTrue(d.follow() instanceof ActivityAicGuideDetail);
		Driver.waitFor(() -> d.text("aic_guide_detail_content").equals("机油压力过低时亮起。"));
		// six lights: the short last row, drawn on a recycled full row, shows only its own two
		List<Map<String, Object>> lights = new ArrayList<Map<String, Object>>(Driver.dataList(Driver.call("mycar/getDashboardList",
				Driver.params("brandId", "3", "modelId", "", "styleId", ""))));
		lights.add(light(lights.get(0), "5", "安全气囊警示灯"));
		lights.add(light(lights.get(1), "6", "胎压警示灯"));
		Driver.backend().replyOnce("mycar/getDashboardList", reply(Driver.params("list", lights)));
		d.start(AcitivityAicGuide.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AcitivityAicGuide.class)
				.putExtra("brandId", "3"));
		ListView rows = d.list("list");
		assertEquals(2, rows.getAdapter().getCount());
		// Row 0's view is passed as the convertView for row 1, so the adapter must clear the slots
		// row 1 does not fill. No earlier title may remain, and the fourth image must be
		// INVISIBLE.
		View last = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
		assertEquals("胎压警示灯", Driver.text(last, "guide_list_tv2"));
		assertNull(Driver.findShownText(last, "发动机故障灯"));
		assertNull(Driver.findShownText(last, "手刹指示灯"));
		assertEquals(View.INVISIBLE, last.findViewById(Driver.id("guide_list_img4")).getVisibility());
	}

	private static Map<String, Object> light(Map<String, Object> like, String id, String title) {
		// A copy of like with only id and title replaced, so it keeps every other field of the
		// original light.
		Map<String, Object> m = new HashMap<String, Object>(like);
		m.put("id", id);
		m.put("title", title);
		return m;
	}

	/** A backend reply body: success with this data. */
	private static String reply(Map<String, Object> data) {
		// Serialised with Nutz Json into the result, message and data shape that replyOnce hands
		// back in place of the backend's body.
		return Json.toJson(Driver.params("result", "0", "message", "获取成功", "data", data));
	}

	@Test
	public void j35KnowledgeArticlesByCategory() {
		// No login: the knowledge screen needs no car.
		d.start(ActivityAicManage.class);
		d.click("aic_type_time124");
		assertTrue(d.follow() instanceof ActivityAicLearn);
		d.shown("新车磨合期注意事项");
		d.click("aic_learn_title");
		// The category picker is a popup window, so its list is found in the newest popup's
		// content view rather than in the screen.
		ListView categories = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(Driver.id("aic_learn_item_list"));
		// Position 2 is the third category, 驾驶技巧, whose articles replace the first category's.
		categories.performItemClick(null, 2, 0);
		Driver.settle();
		assertEquals("驾驶技巧", d.text("aic_learn_title"));
		d.shown("坡道起步不溜车");
		assertNull(Driver.findShownText(d.top().getWindow().getDecorView(), "新车磨合期注意事项"));
		// more of the chosen category: it has no older article (the first category has one)
		Driver.pullUp(d.view("list"));
		assertEquals("暂无数据", Driver.toast());
		assertNull(Driver.findShownText(d.top().getWindow().getDecorView(), "车内异味如何去除"));
		d.tap("雨天行车技巧");
		assertTrue(d.follow() instanceof ActivityAicNoteDetail);
		assertEquals("雨天行车技巧", d.text("common_head_right_txt_title"));
	}

	@Test
	public void j36CarManualChaptersDrawerSecondLevelAndPage() {
		ownerWithCar();
		d.start(ActivityAicManage.class);
		// Opened from the manager with a stored car, the manual shows the full model, style
		// included, unlike the bare brand and series after the picker in j29.
		d.click("aic_type_time122");
		assertTrue(d.follow() instanceof ActivityAicNote);
		assertEquals("大众 朗逸 1.6L 自动舒适版", d.text("weiz_change_car_name"));
		// Tapping a chapter expands it in place, with its sections shown below it.
		d.tap("车辆概述");
		d.shown("仪表盘");
		d.tap("驾驶操作");
		d.shown("变速箱操作");
		// A section opens the second-level screen, and an item there opens the page.
		d.tap("启动与熄火");
		assertTrue(d.follow() instanceof ActivityNoteSeconde);
		d.tap("一键启动");
		assertTrue(d.follow() instanceof ActivityAicNoteDetail);
		assertEquals("一键启动", d.text("common_head_right_txt_title"));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void maintenancePlanFollowsMileageAndPurchaseDate() {
		ownerWithCar();
		d.start(ActivityAicManage.class);
		// Purchase date 7 March 2014 and 12300 km. The next service is at 15000, so 15000 − 12300
		// = 2700 remains; insurance ends one year after purchase and the inspection two years
		// after.
		setMileage(2014, 2, 7, "12300");
		assertEquals("当前仪表里程 12300 KM", d.text("aic_type_long"));
		assertEquals("距下次保养 2700 KM", d.text("aic_type_time"));
		assertEquals("保险到期时间 2015-03-07 ", d.text("aic_type_long3"));
		assertEquals("年审截止时间 2016-03-07 ", d.text("aic_type_long1"));
		// The plan now starts at the next service: button 1 is the 3rd service at 15000 and button
		// 3 the 5th at 25000.
		Driver.waitFor(() -> d.text("ex_but_1").equals("第3次保养15000KM保养项目"));
		assertEquals("第5次保养25000KM保养项目", d.text("ex_but_3"));
		// an exact multiple of 5000 leaves a whole cycle
		setMileage(0, 0, 0, "10000");
		// 10000 is an exact multiple, so a full 5000 remains, not 0.
		assertEquals("距下次保养 5000 KM", d.text("aic_type_time"));
		// the values are kept with the car and shown on the next visit
		d.stack.remove(0).pause().stop().destroy();
		d.start(ActivityAicManage.class);
		assertEquals("当前仪表里程 10000 KM", d.text("aic_type_long"));
		assertEquals("距下次保养 5000 KM", d.text("aic_type_time"));
		assertEquals("保险到期时间 2015-03-07 ", d.text("aic_type_long3"));
		assertEquals("年审截止时间 2016-03-07 ", d.text("aic_type_long1"));
	}

	@Test
	public void costsAreSummedPerKindAndForTheMonth() {
		Driver.loginAs("13900000032");
		Calendar c = Calendar.getInstance();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(c.getTime());
		// This month holds type 1 entries of 300 and 150.5 (450.5) and type 3 of 200, a total of
		// 650.5. The 999 entry is dated a month earlier and is left out.
		cost("300", "1", today);
		cost("150.5", "1", today);
		cost("200", "3", today);
		c.add(Calendar.MONTH, -1);
		cost("999", "4", day.format(c.getTime()));
		d.start(ActivityAicManage.class);
		// The manager shows the current month's total.
		assertEquals("当前费用：650.5元", d.text("car_manage_price"));
		d.click("aic_type_time23");
		assertTrue(d.follow() instanceof ActivityAicPrice);
		assertEquals("共 3 笔", d.text("aic_price_count"));
		assertEquals("合计：650.5元", d.text("aic_price_total"));
		ListView kinds = (ListView) d.view("aic_price_list");
		Driver.waitFor(() -> kinds.getChildCount() == 2);
		// Per-kind rows are expected as 450.50 for fuel and 200 for maintenance, in that order.
		assertEquals("油费 450.50元", row(kinds, 0));
		assertEquals("保养 200元", row(kinds, 1));
		// last month: only the repair
		d.click("aic_price_time");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Driver.settle();
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(c.getTime()), d.text("aic_price_time"));
		assertEquals("共 1 笔", d.text("aic_price_count"));
		assertEquals("合计：999元", d.text("aic_price_total"));
		Driver.waitFor(() -> kinds.getChildCount() == 1);
		assertEquals("维修 999元", row(kinds, 0));
	}

	private static String row(ListView list, int i) {
		// getChildAt counts only laid-out rows, so i is a visible index; the kind lists here are
		// short enough to be fully shown.
		View r = list.getChildAt(i);
		return ((TextView) r.findViewById(Driver.id("aic_price_up_list_name"))).getText() + " "
				+ ((TextView) r.findViewById(Driver.id("aic_price_up_list_price"))).getText();
	}

	@Test
	public void costFormNeedsAmountAndKindAndTheServerRefusesZero() {
		// Checks run in order: missing amount, then missing kind, then the zero amount refused by
		// the server.
		Driver.loginAs("13900000033");
		d.start(ActivityAicPriceAdd.class);
		d.click("login_go");
		assertEquals("请输入添加的费用", Driver.toast());
		d.type("aic_price_add_input", "0");
		d.click("login_go");
		assertEquals("请选择费用模块", Driver.toast());
		// The kind boxes act as a single choice: checking aic_price_add5 unchecks aic_price_add1.
		d.click("aic_price_add1");
		d.click("aic_price_add5");
		assertFalse(((CheckBox) d.view("aic_price_add1")).isChecked());
		assertTrue(((CheckBox) d.view("aic_price_add5")).isChecked());
		d.click("login_go");
		assertEquals("请输入正确的费用", Driver.toast());
		// After the refusal the form is still open.
		assertFalse(d.top().isFinishing());
	}

	@Test
	public void withoutACarTheManagerAsksForAModelFirst() {
		// A user with no car still gets the 5000 KM baseline.
		Driver.loginAs("13900000034");
		d.start(ActivityAicManage.class);
		assertEquals("距下次保养 5000 KM", d.text("aic_type_time"));
		d.click("mange_car_go_yh");
		assertEquals("请先选择车型", Driver.toast());
		// Toasts are reset between clicks, so each assert sees the toast of its own click and not
		// an earlier one.
		ShadowToast.reset();
		d.click("aic_type_time1");
		assertEquals("请先选择车型", Driver.toast());
		ShadowToast.reset();
		d.click("aic_type_time12");
		assertEquals("请先选择车型", Driver.toast());
		// None of the guarded buttons started a screen.
		assertNull(shadowOf(d.top()).getNextStartedActivity());
		// Saving mileage without a model is refused with its own toast.
		setMileage(0, 0, 0, "5000");
		assertEquals("请选择爱车型号", Driver.toast());
		// choosing the model on the picker makes the manager load the plan when it comes back
		d.click("aic_type_no");
		Intent back = pickLavida();
		assertEquals(ActivityAicManage.class.getName(), back.getComponent().getClassName());
		// The picker's reply goes to the manager at index 0, which loads the plan on resume.
		d.bringBack(0, back);
		assertEquals("大众 朗逸", d.text("aic_type_no"));
		Driver.waitFor(() -> d.text("ex_but_1").equals("第2次保养10000KM保养项目"));
		d.click("aic_type_time1");
		// With a model chosen, the shop link now starts the booking screen.
		assertTrue(d.started().endsWith("ActivityAicYuYue"));
	}

	@Test
	public void shopDetailWithoutPhoneDialsNothingAndAsksAGuestToLogIn() {
		// A shop row with an empty phone, opened by a guest: no loginAs, and the backend was
		// reset.
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("name", "北京上汽大众4S店");
		row.put("telphone", "");
		d.start(ActivityAiCShopDetail.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityAiCShopDetail.class)
				.putExtra("map", row).putExtra("moduleId", "5"));
		// An empty phone is shown as 暂无.
		assertEquals("联系电话：暂无", d.text("aic_shopdetail_tell"));
		assertEquals("收藏", d.text("common_head_right_txt_right"));
		d.click("aic_shopdetail_tellgo");
		// Dialling with no number starts nothing.
		assertNull(shadowOf(d.top()).getNextStartedActivity());
		// The newest alert dialog is the login prompt.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该操作需要您先登录帐号", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Driver.settle();
		// Accepting the prompt opens the login screen. After logging in and going back,
		// favouriting succeeds.
		assertTrue(d.follow() instanceof LoginActivity);
		Driver.loginAs("13900000033");
		d.back();
		d.click("common_head_right_txt_right");
		assertEquals("收藏成功", Driver.toast());
	}
}
