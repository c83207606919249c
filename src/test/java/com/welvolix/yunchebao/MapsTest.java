/*
 * Robolectric tests of the map screens: nearby search, offline map download, gas stations,
 * parking, typed navigation and route ends, then rule tests for categories, search area, empty
 * results, no network and download limits. Each test drives screens through the shared Driver
 * field and reads the result markers of an AMap MapView through found and names. Started screens
 * are entered with follow. The backend is reset before every test and the device place is cleared
 * after it, so a placeDeviceAt call in one test does not carry into the next.
 */
package com.welvolix.yunchebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.TextView;
import android.webkit.WebView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.welvolix.yunchebao.ui.ActivityAiCShopDetail;
import com.welvolix.yunchebao.ui.ActivityAicNoteDetail;
import com.welvolix.yunchebao.ui.ActivityGuideMap;
import com.welvolix.yunchebao.ui.ActivityMap;
import com.welvolix.yunchebao.ui.ActivityMapNavi;
import com.welvolix.yunchebao.ui.ActivityNear;
import com.welvolix.yunchebao.ui.ActivityOilMap;
import com.welvolix.yunchebao.ui.ActivityStopMap;
import com.welvolix.yunchebao.ui.OfflineMapActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	/**
	 * One Driver per test instance; its stack field lists the started screens, the last being the
	 * top one that j37 removes and destroys by hand.
	 */
	private final Driver d = new Driver();

	@Before
	public void setUp() {
		// Every test starts from the backend's reset data, so the result lists and counts asserted
		// below do not depend on test order.
		Driver.backend().reset();
	}

	@After
	public void tearDown() {
		// noResults places the device and never clears it itself; this call runs even when an
		// assertion fails.
		Driver.clearDevicePlace();
	}

	/**
	 * Callers look the map up again after each navigation rather than keeping it, since the top
	 * screen changes.
	 */
	private MapView map(String id) {
		return (MapView) d.view(id);
	}

	/** Search-result (titled) markers of the map. */
	private static List<Marker> found(MapView map) {
		// Markers with a null title are left out; the screens add one such marker for the device's
		// own place (see j39), so the rest are search results in the map's marker order.
		List<Marker> l = new ArrayList<Marker>();
		for (Marker m : map.getMap().getMapScreenMarkers())
			if (m.getTitle() != null) l.add(m);
		return l;
	}

	/** The names the info windows of all result markers show. */
	private static List<String> names(MapView map) {
		// Opens each result marker's info window through Driver.window and reads its title view in
		// the order of found, so index 0 here matches found(map).get(0).
		List<String> l = new ArrayList<String>();
		for (Marker m : found(map))
			l.add(Driver.text(Driver.window(map, m), "title"));
		return l;
	}

	@Test
	public void j37NearbyRepairShopFromMarker() {
		Driver.loginAs("13800000037");
		d.start(ActivityNear.class);
		assertEquals("周边搜索", d.text("common_head_right_txt_title"));
		assertEquals("列表", d.text("common_head_right_txt_right"));
		Driver.later(1);
		List<String> names = names(map("map"));
		assertEquals(9, names.size());
		assertTrue(names.contains("解放碑驰诚汽车维修中心"));
		// 10 markers in all minus 9 named results leaves exactly one untitled marker, the own
		// place.
		assertEquals(1, map("map").getMap().getMapScreenMarkers().size() - names.size());
		// Keeps the first result's title and snippet so the shop detail screen can be checked
		// against them after the window is clicked.
		View w = Driver.window(map("map"), found(map("map")).get(0));
		String name = Driver.text(w, "title"), addr = Driver.text(w, "snippet");
		w.performClick();
		Driver.settle();
		assertTrue(d.follow() instanceof ActivityAiCShopDetail);
		assertEquals("商家详情", d.text("common_head_right_txt_title"));
		assertEquals(name, d.text("aic_shopdetail_title"));
		assertEquals(addr, d.text("aic_shopdetail_addr"));
		assertTrue(d.text("aic_shopdetail_tell").startsWith("联系电话：023-"));

		// closed before its first fix: the fix no longer reaches the screen
		ActivityNear closed = d.start(ActivityNear.class);
		// Pops the just-started screen and walks it through pause, stop and destroy before its
		// delayed work runs; a latitude still at 0.0 afterwards shows the fix was dropped.
		d.stack.remove(d.stack.size() - 1).pause().stop().destroy();
		Driver.later(1);
		assertEquals(0.0, closed.getLatitude(), 0);
		// a second nearby screen leaves the first one's own list and map to switch
		ActivityNear first = d.start(ActivityNear.class);
		d.start(ActivityNear.class);
		// Clicks through the first screen's own view, not through d, which now addresses the
		// second screen on top.
		first.findViewById(Driver.id("common_head_right_txt_right")).performClick();
		Driver.settle();
		assertTrue(first.findViewById(Driver.id("list")).isShown());
		assertFalse(first.findViewById(Driver.id("map")).isShown());
		// the older nearby map shows a result marker's info window
		d.start(ActivityMap.class);
		Driver.later(1);
		// map_view1 is a category box; after its search the results must again contain the repair
		// shop.
		d.click("map_view1");
		Driver.later(1);
		assertTrue(names(map("map")).contains("解放碑驰诚汽车维修中心"));
	}

	@Test
	public void j38DownloadOfflineMap() {
		d.start(ActivityNear.class);
		d.click("map_view7");
		assertTrue(d.follow() instanceof OfflineMapActivity);
		assertEquals("离线地图", d.text("common_head_right_txt_title"));
		AbsListView list = (AbsListView) d.view("map_city_list");
		// Row 0 is the group header; clicking it expands the group, so row 1 becomes the city row
		// read next.
		assertEquals("重庆市", Driver.text(list.getChildAt(0), "group_text"));
		Driver.clickRow(list, 0);
		View city = list.getChildAt(1);
		assertEquals("重庆市", Driver.text(city, "city_name"));
		assertEquals("39.3M", Driver.text(city, "city_size"));
		assertEquals("下载", Driver.text(city, "city_down"));
		Driver.clickRow(list, 1);
		assertEquals("重庆市离线地图下载完成", Driver.toast());
		// After the header's right button and expanding the group again, the same city row shows
		// 已下载 instead of 下载.
		d.click("map_city_list_right");
		Driver.clickRow(list, 0);
		assertEquals("重庆市", Driver.text(list.getChildAt(1), "city_name"));
		assertEquals("已下载", Driver.text(list.getChildAt(1), "city_down"));
	}

	@Test
	public void j39GasStationsAndOilCard() {
		d.start(ActivityOilMap.class);
		assertEquals("附近加油站", d.text("common_head_right_txt_title"));
		Driver.later(1);
		assertEquals(2, found(map("map")).size());
		for (Marker m : map("map").getMap().getMapScreenMarkers())
			if (m.getTitle() == null) assertEquals(null, Driver.window(map("map"), m)); // the own place: no window
		// The first result is the one at 2812米; clicking its window opens navigation with it as
		// the end.
		View w = Driver.window(map("map"), found(map("map")).get(0));
		assertEquals("中国石化加油站(两路口站)", Driver.text(w, "title"));
		assertEquals("2812米", Driver.text(w, "snippet"));
		w.performClick();
		Driver.settle();
		assertTrue(d.follow() instanceof ActivityMapNavi);
		assertEquals("终点：中国石化加油站(两路口站)", d.text("naviendtext"));
		d.back();
		// Back on the gas-station screen, the oil card entry opens a web page screen, checked
		// through the URL last loaded into its WebView.
		d.click("oil_tv_111");
		assertTrue(d.follow() instanceof ActivityAicNoteDetail);
		assertEquals("中石油加油卡充值", d.text("common_head_right_txt_title"));
		assertEquals("http://carservice.example/static/oilcard/petrochina.html",
				shadowOf((WebView) d.view("aic_note_detail_web")).getLastLoadedUrl());
	}

	@Test
	public void j40NearbyParking() {
		d.start(ActivityStopMap.class);
		assertEquals("附近停车场", d.text("common_head_right_txt_title"));
		// The parking screen keeps both gas-card rows hidden.
		assertEquals(View.GONE, d.view("oil_contain1").getVisibility());
		assertEquals(View.GONE, d.view("oil_contain2").getVisibility());
		Driver.later(1);
		List<String> names = names(map("map"));
		assertEquals("解放碑地下停车场", names.get(0));
		assertTrue(names.contains("南坪万达广场停车场"));
		// Takes the second result, so the window click is shown to navigate to its own marker
		// rather than the first one.
		View w = Driver.window(map("map"), found(map("map")).get(1));
		assertEquals("大都会广场停车场", Driver.text(w, "title"));
		assertEquals("156米", Driver.text(w, "snippet"));
		w.performClick();
		Driver.settle();
		assertTrue(d.follow() instanceof ActivityMapNavi);
		assertEquals("终点：大都会广场停车场", d.text("naviendtext"));
		d.back();
		// map_view9 turns on the traffic layer of the same map.
		d.click("map_view9");
		assertTrue(map("map").getMap().isTrafficEnabled());
	}

	/** Picks the first suggestion shown; navigation opens with it as the end. */
	private void navigateToFirstTip(AutoCompleteTextView input) {
		// Settling between steps lets the drop-down and its selection take effect before the next
		// call; completing with row 0 must open ActivityMapNavi.
		input.showDropDown();
		Driver.settle();
		input.setListSelection(0);
		Driver.settle();
		input.performCompletion();
		Driver.settle();
		assertTrue(d.follow() instanceof ActivityMapNavi);
		assertEquals("终点：洪崖洞停车场", d.text("naviendtext"));
	}

	@Test
	public void j41NavigateToTypedPlace() {
		d.start(ActivityGuideMap.class);
		assertEquals("导航", d.text("common_head_right_txt_title"));
		Driver.later(1);
		AutoCompleteTextView input = (AutoCompleteTextView) d.view("guide_input");
		d.type("guide_input", "洪崖");
		Driver.settle();
		// Typing 洪崖 must narrow the suggestions to exactly one entry, the parking lot
		// navigateToFirstTip expects.
		assertEquals(1, input.getAdapter().getCount());
		assertEquals("洪崖洞停车场", input.getAdapter().getItem(0));
		navigateToFirstTip(input);

		// a suggestion picked from the list as the field filtered it is the one navigated to
		d.start(ActivityGuideMap.class);
		Driver.later(1);
		input = (AutoCompleteTextView) d.view("guide_input");
		d.type("guide_input", "停车");
		Driver.settle();
		assertTrue(input.getAdapter().getCount() > 1);
		((Filterable) input.getAdapter()).getFilter().filter("洪崖");
		// Effectively final copy for the lambda, since input is reassigned above.
		AutoCompleteTextView field = input;
		// Filter.filter runs asynchronously, so the test waits for the count to drop to one before
		// picking.
		Driver.waitFor(() -> field.getAdapter().getCount() == 1);
		navigateToFirstTip(input);
	}

	@Test
	public void j42NavigationShowsBothEnds() {
		Driver.loginAs("13800000042");
		ActivityNear near = d.start(ActivityNear.class);
		Driver.later(1);
		// Switches to the list view; the same button then reads 地图 as the way back.
		d.click("common_head_right_txt_right");
		assertEquals("地图", d.text("common_head_right_txt_right"));
		AbsListView list = (AbsListView) d.view("list");
		View row = list.getChildAt(0);
		String name = Driver.text(row, "yuyue_list_name");
		// The first row shows the screen's first result and its distance in kilometres with one
		// decimal, for example 2.8公里.
		assertEquals(near.getValue().get(0).getTitle(), name);
		assertTrue(Driver.text(row, "yuyue_list_long").matches("\\d+\\.\\d公里"));
		row.findViewById(Driver.id("yuyue_list_name")).performClick();
		Driver.settle();
		d.follow();
		d.click("aic_shopdetail_guide");
		assertTrue(d.follow() instanceof ActivityMapNavi);
		assertEquals("导航", d.text("common_head_right_txt_title"));
		assertEquals("终点：" + name, d.text("naviendtext"));
		// The navigation map holds exactly two markers: index 0 at the fixed start coordinate,
		// index 1 at the chosen shop's point.
		List<Marker> ends = map("simplenavimap").getMap().getMapScreenMarkers();
		assertEquals(2, ends.size());
		assertEquals(29.5575, ends.get(0).getPosition().latitude, 1e-6);
		assertEquals(106.5774, ends.get(0).getPosition().longitude, 1e-6);
		assertEquals(near.getValue().get(0).getLatLonPoint().getLatitude(), ends.get(1).getPosition().latitude, 1e-6);
		assertEquals(near.getValue().get(0).getLatLonPoint().getLongitude(), ends.get(1).getPosition().longitude, 1e-6);
		// The end marker's window names the shop, with 终点 as snippet.
		View w = Driver.window(map("simplenavimap"), ends.get(1));
		assertEquals(name, Driver.text(w, "title"));
		assertEquals("终点", Driver.text(w, "snippet"));
	}

	/** Each category box searches its own keyword and the boxes act as one choice. */
	@Test
	public void nearCategoriesSearchTheirKeywords() {
		d.start(ActivityNear.class);
		Driver.later(1);
		// Each case holds a box id, a name its search must show and one it must not.
		String[][] cases = { { "map_view2", "七星岗车之道汽车保养", "较场口快修汽修厂" },
				{ "map_view3", "解放碑车美人汽车美容", "渝中车仆汽车保养" }, { "map_view4", "菜园坝佳洁洗车场", "两路口驰骋汽车改装" },
				{ "map_view5", "两路口驰骋汽车改装", "解放碑驰诚汽车维修中心" }, { "map_view6", "宝马4S店(石桥铺)", "大坪渝安汽车维修" },
				{ "map_view1", "大坪渝安汽车维修", "渝中车仆汽车保养" } };
		// Boxes are clicked in this order, ending with map_view1 to show switching back from
		// another box.
		for (String[] c : cases) {
			d.click(c[0]);
			List<String> names = names(map("map"));
			assertTrue(c[0], names.contains(c[1]));
			assertFalse(c[0], names.contains(c[2]));
			// After each click only the clicked box among map_view1 to map_view6 is checked; the
			// message c[0] + i names the box that failed.
			for (int i = 1; i <= 6; i++)
				assertEquals(c[0] + i, c[0].equals("map_view" + i), ((CheckBox) d.view("map_view" + i)).isChecked());
		}
	}

	/** Parking: 10 km around the device; gas stations: the device's district only. */
	@Test
	public void searchArea() {
		d.start(ActivityStopMap.class);
		Driver.later(1);
		// At the default place this parking lot lies outside the search area.
		assertFalse(names(map("map")).contains("三峡广场停车场"));
		Driver.placeDeviceAt("29.5580", "106.4570");
		// map_view8 searches again, now from the placed device, and the lot becomes the first
		// result.
		d.click("map_view8");
		Driver.later(1);
		assertEquals("三峡广场停车场", names(map("map")).get(0));
		// Cleared before the gas-station screen starts, so its search runs at the default place,
		// where 北滨路站 stays out.
		Driver.clearDevicePlace();
		d.start(ActivityOilMap.class);
		Driver.later(1);
		List<String> names = names(map("map"));
		assertEquals(2, names.size());
		assertFalse(names.contains("中国石化加油站(北滨路站)"));
	}

	/** Navigation: nonsense gives the screen's message; parking far from any data: no result markers; no fix: 定位失败. */
	@Test
	public void noResults() {
		d.start(ActivityGuideMap.class);
		Driver.later(1);
		d.type("guide_input", "火星基地");
		((TextView) d.view("guide_input")).onEditorAction(EditorInfo.IME_ACTION_DONE);
		Driver.settle();
		assertEquals("没有查询到相关数据", Driver.toast());
		assertEquals(null, shadowOf(d.top()).getNextStartedActivity());
		Driver.placeDeviceAt("39.9087", "116.3975");
		d.start(ActivityStopMap.class);
		Driver.later(1);
		// With the device far from the data, the parking map shows no results, yet its camera
		// still moves to the device's latitude.
		assertEquals(0, found(map("map")).size());
		assertEquals(39.9087, map("map").getMap().getCameraPosition().target.latitude, 1e-6);
		System.setProperty("amap.lat", "");
		d.start(ActivityOilMap.class);
		Driver.later(1);
		// The gas-station screen must report 定位失败 and place no result markers.
		assertEquals("定位失败", Driver.toast());
		assertEquals(0, found(map("map")).size());
	}

	/** No network: the near search says 网络异常, the gas stations their search's network message, typing suggests nothing. */
	@Test
	public void searchesWithoutNetwork() {
		// Called once; all three screens below run without network.
		Driver.offline();
		d.start(ActivityNear.class);
		Driver.later(1);
		assertEquals("网络异常", Driver.toast());
		assertEquals(0, found(map("map")).size());
		d.start(ActivityOilMap.class);
		Driver.later(1);
		assertEquals("搜索失败请检查网络连接", Driver.toast());
		assertEquals(0, found(map("map")).size());
		d.start(ActivityGuideMap.class);
		d.type("guide_input", "洪崖");
		Driver.settle();
		// The field gets no adapter at all, not an empty one.
		assertEquals(null, ((AutoCompleteTextView) d.view("guide_input")).getAdapter());
	}

	/** One download at a time; a downloaded city is not downloaded again. */
	@Test
	public void offlineMapDownloadRules() {
		d.start(OfflineMapActivity.class);
		AbsListView list = (AbsListView) d.view("map_city_list");
		// Expanding row 1 puts 成都市 at row 2.
		Driver.clickRow(list, 1);
		View chengdu = list.getChildAt(2);
		assertEquals("成都市", Driver.text(chengdu, "city_name"));
		// The two item clicks run back to back without settling, so the second arrives while 成都市
		// is still downloading and is refused with a toast naming it.
		list.performItemClick(chengdu, 2, 0);
		list.performItemClick(list.getChildAt(3), 3, 0);
		assertEquals("正在下载成都市，请稍候", Driver.toast());
		Driver.settle();
		assertEquals("成都市离线地图下载完成", Driver.toast());
		// Clicking the row again after completion gives the already-downloaded toast instead of a
		// second download.
		Driver.clickRow(list, 1);
		Driver.clickRow(list, 2);
		assertEquals("成都市离线地图已下载", Driver.toast());
	}

	@Test
	public void sinopecCardOpensSinopecPage() {
		d.start(ActivityOilMap.class);
		d.click("oil_img_2");
		// The card click starts the next screen later, so the test waits until one is queued
		// before following it.
		Driver.waitFor(() -> shadowOf(d.top()).peekNextStartedActivity() != null);
		d.follow();
		assertEquals("中石化加油卡充值", d.text("common_head_right_txt_title"));
		assertEquals("http://carservice.example/static/oilcard/sinopec.html",
				shadowOf((WebView) d.view("aic_note_detail_web")).getLastLoadedUrl());
	}
}
