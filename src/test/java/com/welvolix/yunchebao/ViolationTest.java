/*
 * Robolectric tests that drive the vehicle-violation screens end to end against a backend cleared
 * before each test. The screens covered are the car summary list, the add/edit car form with its
 * plate keyboard and its model and city pickers, and the per-car detail pager with one page per
 * query city. Each test seeds cars through signed backend calls (addCar), opens screens and clicks
 * views by resource name. It then checks toasts, dialog text, the flattened text of the top window
 * (screen), and the cars and cities the backend has stored. The helpers pickModel and pickCity
 * assert that they end back on the car form, and openDetail reuses the list when it is already on
 * top.
 */
package com.welvolix.yunchebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.ui.ActivityChangeCar;
import com.welvolix.yunchebao.ui.ActivityWebDetail;
import com.welvolix.yunchebao.ui.ActivityWeizChooseCar;
import com.welvolix.yunchebao.ui.ActivityWeizChooseCarDetail;
import com.welvolix.yunchebao.ui.ActivityWeizSearchDetail;
import com.welvolix.yunchebao.ui.ActivityWeizSearchList;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J23–J28: the violation screens (car list, car form, per-city detail). */
@RunWith(RobolectricTestRunner.class)
public class ViolationTest {

	/**
	 * JUnit builds a new test object for each test method, so this field starts fresh in every
	 * test. Backend state is reached statically, so it is cleared explicitly in setUp.
	 */
	private final Driver d = new Driver();

	@Before
	public void setUp() {
		// Cleared first so cars added by an earlier test never show up here; the login then runs
		// against the cleared state.
		Driver.backend().reset();
		d.user = Driver.loginAs("13900000023");
	}

	@Test
	public void j23_listShowsMyCarsAndOfflineTheStoredOnes() {
		addCar("京A12345", "101");
		d.start(ActivityWeizSearchList.class);
		assertEquals("查违章", d.text("common_head_right_img_title"));
		assertTrue(screen().contains("京A12345"));
		// Unbinds the car on the server without the screen knowing, so the list still shows it
		// until the refresh below.
		d.signedCall("member/setUnMemberCar", "id", cars().get(0).get("id"));
		d.click("common_head_right_img_right"); // a refresh that finds no car empties the rows shown
		assertEquals("数据暂无", ShadowToast.getTextOfLatestToast());
		assertFalse(screen().contains("京A12345"));
		addCar("京A12345", "101");
		d.click("common_head_right_img_right");
		assertTrue(screen().contains("京A12345"));
		d.stack.get(0).pause().stop(); // leaving the screen stores the rows
		// The restarted list must show the rows saved on stop. The totals 2/400/3 are city 101's
		// record for this plate, the same numbers j25 shows for 北京市.
		Driver.offline();
		d.start(ActivityWeizSearchList.class);
		assertTrue(screen().contains("京A12345"));
		assertTrue(screen().contains("违章 2 罚款 400 扣分 3"));
	}

	@Test
	public void j24_addCarWithKeyboardPickerAndCity() {
		d.start(ActivityWeizSearchList.class);
		d.click("weiz_detail_circle_contain1");
		d.follow();
		assertEquals("添加车辆", d.text("common_head_right_txt_title"));
		d.click("weiz_change_car_no");
		Driver.tap(d.onTop("keybroad_sh"));
		assertEquals("沪", d.text("weiz_change_car_no"));
		// Typed in lower case; the checks below expect the plate and the engine number upper-cased
		// (沪B67890, EA2110).
		d.type("weiz_change_car_no_input", "b67890");
		pickModel();
		assertEquals("大众 朗逸", d.text("weiz_change_car_name"));
		pickCity("上海", "上海市");
		assertEquals("上海市", d.text("weiz_change_car_addr"));
		d.type("weiz_change_car_engine", "ea2110").type("weiz_change_car_no_jia", "lsval1");
		d.click("common_head_right_txt_right");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 正在提交数据 closes with the form
		d.showBelow();
		assertTrue(screen().contains("沪B67890 违章 1 罚款 100 扣分 2"));
		// The backend was empty after setUp, so index 0 is the car just added through the form.
		Map<String, Object> car = cars().get(0);
		assertEquals("EA2110", car.get("engineNum"));
		// 31 is the model id the picker gives for 朗逸, the same id addCar sends and the style reply
		// below is fetched for.
		assertEquals("31", car.get("modelId"));

		// a series the model reply lists without models shows no group; the others show
		ActivityWeizChooseCar choose = d.start(ActivityWeizChooseCar.class);
		d.tap("大众");
		Bundle reply = new Bundle();
		reply.putInt("flag", 2);
		reply.putString("net", "{\"result\":\"0\",\"message\":\"获取成功\",\"data\":{\"list\":[{\"name\":\"上汽大众\",\"model\":[]},"
				+ "{\"name\":\"进口大众\"},{\"name\":\"一汽-大众\",\"model\":[{\"id\":\"32\",\"name\":\"速腾\",\"logo\":{\"url\":\"\"},\"parent\":\"1\"}]}]}}");
		// The reply is posted straight to the screen's handler under message code 1008611 with
		// flag 2, so the model list is built from this JSON rather than from the backend.
		choose.mHandler.obtainMessage(1008611, reply).sendToTarget();
		Driver.settle();
		ExpandableListView models = (ExpandableListView) d.view("weiz_pronvice_list_city");
		// Of the three series only 一汽-大众 has models; an empty model array (上汽大众) and a missing one
		// (进口大众) both give no group, so the count is 1.
		assertEquals(1, models.getExpandableListAdapter().getGroupCount());
		assertEquals("一汽-大众", Driver.text(Driver.rowView(models, 0), "activity_weiz_choose_car_item"));
		// Row 0 is the group header and row 1 its first child, so the group is shown expanded.
		assertEquals("速腾", Driver.text(Driver.rowView(models, 1), "activity_weiz_choose_car_title"));
		// the style list opened without a selection still takes the chosen style
		Const.ModelName = "CHOOSECAR";
		// The extra carries the backend's own getCarStyle reply for model 31, as if handed over by
		// the model picker.
		d.start(ActivityWeizChooseCarDetail.class, new Intent(RuntimeEnvironment.getApplication(), ActivityWeizChooseCarDetail.class)
				.putExtra("net", (Serializable) Driver.call("public/getCarStyle", Driver.params("id", "31"))));
		d.tap("1.6L 手动风尚版");
		assertEquals("1.6L 手动风尚版", Const.map.get("detail_name"));
		assertTrue(d.follow() instanceof ActivityChangeCar);
	}

	@Test
	public void j25_detailShowsEachCitysViolationsAndPayPage() {
		// Cities 101 and 201 show as 北京市 and 上海市, so the detail pager gets one page per city.
		addCar("京A12345", "101,201");
		openDetail("京A12345");
		assertEquals("查违章详情", d.text("common_head_right_img_title"));
		assertEquals(2, pager().getAdapter().getCount());
		assertTrue(screen().contains("查询城市：北京市 违章 2 罚款 400 扣分 3"));
		assertTrue(screen().contains("地点：北京市朝阳区建国路与东三环路口"));
		View second = pager().getChildAt(1); // its refresh, tapped before the page was ever selected
		second.findViewById(Driver.id("weiz_search_detail_refresh")).performClick();
		Driver.settle();
		// The second page loads its own record on refresh even though it is not the current item.
		assertEquals("地点：上海市延安高架路", Driver.text(second, "fragment_search_detail_item2"));
		pager().setCurrentItem(1);
		Driver.settle();
		assertTrue(screen().contains("查询城市：上海市 违章 1 罚款 200 扣分 3"));
		// This button on the detail opens the web page titled 违章缴费.
		d.click("login_go");
		assertTrue(d.follow() instanceof ActivityWebDetail);
		assertEquals("违章缴费", d.text("common_head_right_txt_title"));
	}

	@Test
	public void j26_addQueryCityThenEditCar() {
		addCar("京A12345", "101");
		openDetail("京A12345");
		assertEquals(1, pager().getAdapter().getCount());
		// The head's right image opens a menu: weiz_item2 adds a query city, weiz_item1 edits the
		// car, and weiz_item3 (j27) deletes the shown city.
		d.click("common_head_right_img_right");
		Driver.tap(d.onTop("weiz_item2"));
		d.follow();
		assertEquals("添加查询城市", d.text("common_head_right_txt_title"));
		pickCity("上海", "上海市");
		d.click("common_head_right_txt_right");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		d.showBelow();
		assertEquals(2, pager().getAdapter().getCount());
		// 上海市 was just added, 广州市 never was.
		assertTrue(((ActivityWeizSearchDetail) d.top()).containCatch("上海市", 0));
		assertFalse(((ActivityWeizSearchDetail) d.top()).containCatch("广州市", 0));

		d.click("common_head_right_img_right");
		Driver.tap(d.onTop("weiz_item1"));
		d.follow();
		assertEquals("修改车辆信息", d.text("common_head_right_txt_title"));
		// The input holds only the part after the province character, which sits in its own view
		// (as 沪 did in j24).
		assertEquals("A12345", d.text("weiz_change_car_no_input"));
		d.type("weiz_change_car_engine", "NEW999");
		d.click("common_head_right_txt_right");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// NEW999 is already upper case, so it comes back from the backend exactly as typed.
		assertEquals("NEW999", cars().get(0).get("engineNum"));
	}

	@Test
	public void j27_deleteShownCityKeepsTheLastOne() {
		// Added first so that 京A12345 is not the list's first row.
		addCar("沪B67890", "201");
		Object carId = addCar("京A12345", "101,201");
		openDetail("京A12345"); // the list's second row: the shown page, not the row, names the city
		d.click("common_head_right_img_right");
		Driver.tap(d.onTop("weiz_item3"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(d.top().isFinishing());
		// The first page, 北京市 (101), was the one shown, so it is the city removed and 201 remains.
		assertEquals("201", cities(carId).get(0).get("cityId"));
		assertEquals(1, cities(carId).size());
		// Back on the list, reopening gives a detail with only the remaining city.
		d.back();
		openDetail("京A12345");
		d.click("common_head_right_img_right");
		Driver.tap(d.onTop("weiz_item3"));
		// With one city left, the delete is refused and the backend still holds that city.
		assertEquals("至少保留一个城市的违章信息", ShadowToast.getTextOfLatestToast());
		assertEquals(1, cities(carId).size());
	}

	@Test
	public void j28_swipeDeleteUnbindsCar() {
		addCar("京A12345", "101");
		addCar("沪B67890", "201");
		d.start(ActivityWeizSearchList.class);
		ListView list = (ListView) d.view("weiz_search_list");
		// Row 0 is 京A12345, the first car added; after the swipe the backend keeps only the other
		// car.
		Driver.swipeDelete(list, 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(screen().contains("京A12345"));
		assertTrue(screen().contains("沪B67890"));
		assertEquals(1, cars().size());
		assertEquals("沪B67890", cars().get(0).get("carNum"));
	}

	/** Car form: plate, model and city are required; engine/frame numbers as the query city's classno says. */
	@Test
	public void carFormRequiresFieldsPerArea() {
		// Each click checks one more field in this order: plate, model, city, engine and frame
		// numbers, terms. The toast names the first check that fails.
		d.start(ActivityChangeCar.class);
		d.click("common_head_right_txt_right");
		assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
		d.type("weiz_change_car_no_input", "12345").click("common_head_right_txt_right");
		// An empty plate and 12345 are both refused; A54321 passes on to the model check.
		assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
		d.type("weiz_change_car_no_input", "A54321").click("common_head_right_txt_right");
		assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
		pickModel();
		d.click("common_head_right_txt_right");
		assertEquals("请选择查询城市", ShadowToast.getTextOfLatestToast());
		pickCity("上海", "上海市"); // classno 6
		// classno 6 asks for the last six characters. The hint says so, 12345 (five) is refused
		// for the engine, and 123456 passes on to the frame check, where 12345 is refused again.
		assertEquals("请输入发动机号后6位", ((TextView) d.view("weiz_change_car_engine")).getHint().toString());
		d.type("weiz_change_car_engine", "12345").click("common_head_right_txt_right");
		assertEquals("请输入发动机号后6位", ShadowToast.getTextOfLatestToast());
		d.type("weiz_change_car_engine", "123456").type("weiz_change_car_no_jia", "12345").click("common_head_right_txt_right");
		assertEquals("请输入车架号后6位", ShadowToast.getTextOfLatestToast());
		pickCity("北京", "北京市"); // classno 0: neither is asked for
		assertEquals(View.GONE, d.view("weiz_change_car_engine_contain").getVisibility());
		d.view("weiz_agreement").performClick(); // unticks the terms
		d.click("common_head_right_txt_right");
		assertEquals("请先同意违章查询服务条款", ShadowToast.getTextOfLatestToast());
		d.view("weiz_agreement").performClick();
		d.click("common_head_right_txt_right");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// No province was picked on the keyboard, so the plate is stored with 京 in front: 京A54321.
		assertEquals("京A54321", cars().get(0).get("carNum"));
	}

	/** Summary rows total the server's records over all the car's query cities; no car, no login. */
	@Test
	public void summaryTotalsPerCar() {
		addCar("京A12345", "101,201");
		addCar("沪B67890", "101"); // its record is in 上海市 only
		addCar("浙C11111", "401");
		d.start(ActivityWeizSearchList.class);
		String s = screen();
		// 京A12345 sums its two cities: 北京市 2/400/3 plus 上海市 1/200/3 gives 3 violations, 600 fine
		// and 6 points.
		assertTrue(s.contains("京A12345 违章 3 罚款 600 扣分 6"));
		assertTrue(s.contains("沪B67890 违章 0 罚款 0 扣分 0"));
		assertTrue(s.contains("浙C11111 违章 0 罚款 0 扣分 0"));
		// Unbinding every car leaves the refresh nothing to show, hence the 数据暂无 toast.
		for (Map<String, Object> c : cars()) {
			d.signedCall("member/setUnMemberCar", "id", c.get("id"));
		}
		d.click("common_head_right_img_right");
		assertEquals("数据暂无", ShadowToast.getTextOfLatestToast());
		// Logged out, opening the list shows a login dialog instead of the cars.
		App.unLogin();
		d.start(ActivityWeizSearchList.class);
		assertTrue(dialogText().contains("该操作需要您先登录帐号"));
	}

	// ---------------------------------------------------------------- helpers

	private Object addCar(String plate, String cityIds) {
		// Binds a car straight on the backend with fixed engine, frame, brand 3, model 31 (朗逸) and
		// style 311. cityIds is a comma list such as "101,201", giving one query city each.
		// Returns the new car's id from the reply's data.
		return Driver.data(d.signedCall("member/setMemberCar", "id", "", "carNumber", plate, "carEngine", "E1", "carFrame",
				"F1", "brandId", "3", "modelId", "31", "styleId", "311", "carName", "朗逸", "logo", "", "cityIds", cityIds)).get("id");
	}

	private List<Map<String, Object>> cars() {
		// The backend's cars for the logged-in user, as maps read by keys such as id, carNum and
		// engineNum.
		return d.listOf("violation/getViolationList");
	}

	private List<Map<String, Object>> cities(Object carId) {
		// The query cities stored for one car, each read by cityId.
		return d.listOf("violation/getViolationAreaList", "carId", carId);
	}

	private void openDetail(String plate) {
		// Starts the list only when it is not already on top, so j27 can call this again right
		// after going back to the list.
		if (d.stack.isEmpty() || !(d.top() instanceof ActivityWeizSearchList)) {
			d.start(ActivityWeizSearchList.class);
		}
		d.tap(plate);
		d.follow();
	}

	private ViewPager pager() {
		return (ViewPager) d.view("weiz_detail_pager");
	}

	/** Visible texts of the top screen, whitespace folded. */
	private String screen() {
		StringBuilder sb = new StringBuilder();
		texts(d.top().getWindow().getDecorView(), sb);
		// Folding whitespace turns the line breaks between TextViews into single spaces, so a row
		// split over several views matches one string such as "京A12345 违章 2 罚款 400 扣分 3".
		return sb.toString().replaceAll("\\s+", " ");
	}

	private String dialogText() {
		android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		StringBuilder sb = new StringBuilder();
		// Reads the most recent dialog, which is an earlier one if none opened since; its text is
		// not folded, so match within one view.
		texts(dlg.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// isShown also checks the parents, so texts inside hidden groups are visited but add
		// nothing. Depth-first child order keeps the texts in layout order.
		if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Picker → 大众 → 朗逸 → 2015款 1.6L 自动舒适版, back to the car form. */
	private void pickModel() {
		d.click("weiz_change_car_name");
		// Follow only after taps that open a new screen; 大众 and 朗逸 are picked on the same screen.
		d.follow();
		d.tap("大众");
		d.tap("朗逸");
		d.follow();
		d.tap("1.6L 自动舒适版");
		assertTrue(d.follow() instanceof ActivityChangeCar);
	}

	private void pickCity(String province, String city) {
		// Province and city are picked on one screen, which then returns to the form; the city
		// name is what the form shows in weiz_change_car_addr.
		d.click("weiz_change_car_addr");
		d.follow();
		d.tap(province);
		d.tap(city);
		assertTrue(d.follow() instanceof ActivityChangeCar);
	}

}
