/*
 * Robolectric tests of the home screen's content modules: link lists and single-link tiles that
 * open web pages, the emergency-phone list with drag-and-sort, cookies kept for a web page, and
 * coupons split by status. Expected values are read from the backend with Driver.call rather than
 * written into the tests, so the tests follow its data. The tile helper waits for a home tile to
 * start a screen and follows it. row maps an adapter position to a laid-out child, so tests
 * needing every row use the tall h1600dp screen.
 */
package com.welvolix.yunchebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.welvolix.yunchebao.ui.ActivityWebActivities;
import com.welvolix.yunchebao.ui.ActivityWebDetail;
import com.welvolix.yunchebao.ui.ActivityWebEmerPhone;
import com.welvolix.yunchebao.ui.ActivityWebModel;
import com.welvolix.yunchebao.ui.HomepageActivity;
import com.welvolix.yunchebao.util.ShareUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J43 (home service modules), J44 (emergency numbers), J45 (coupons and promotions). */
@RunWith(RobolectricTestRunner.class)
public class ContentModulesTest {

	private final Driver d = new Driver();

	@Before
	public void setUp() {
		// Clears backend state left by other tests.
		Driver.backend().reset();
	}

	@Test
	public void moduleListOpensARowInTheWebPage() {
		d.start(HomepageActivity.class);
		// The rental tile has several links, so it opens the link list, whose header has no
		// right-hand action.
		assertTrue(tile("content_chewei_icon") instanceof ActivityWebModel);
		assertEquals("租车", d.text("common_head_right_txt_title"));
		assertEquals("", d.text("common_head_right_txt_right"));
		// modelId "2" is the module of the tile above; its link list supplies the expected rows.
		List<Map<String, Object>> links = links("2");
		ListView list = (ListView) d.view("web_model");
		assertEquals(links.size(), list.getAdapter().getCount());
		assertEquals(links.get(1).get("description"), rowText(list, 1, "web_model_item_txt"));
		// The module has exactly one ad.
		assertEquals(1, rows(Driver.call("link/getADList", Driver.params("modelId", "2"))).size());
		// The tap waits until the ad pager has its adapter.
		Driver.waitFor(() -> ((ViewPager) d.view("home_pager")).getAdapter() != null);
		row(list, 1).findViewById(Driver.id("web_model_item_txt")).performClick();
		Activity web = d.follow();
		assertTrue(web instanceof ActivityWebDetail);
		assertEquals(links.get(1).get("name"), d.text("common_head_right_txt_title"));
		// The detail page loads the tapped row's own link and shows the web toolbar.
		assertEquals(links.get(1).get("link"), shadowOf((WebView) d.view("aic_note_detail_web")).getLastLoadedUrl());
		assertEquals(View.VISIBLE, d.view("web_tool_contain").getVisibility());
	}

	@Test
	public void singleLinkModulesOpenTheirPageDirectly() {
		HomepageActivity home = d.start(HomepageActivity.class);
		// the start-up check of 车资讯 (a real link) keeps the lower section and opens nothing
		Driver.waitFor(() -> !ShareUtils.getAuditType(home));
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(View.VISIBLE, d.view("ll_other").getVisibility());
		assertTrue(tile("content_zixun_icon") instanceof ActivityWebDetail);
		assertEquals(links("6").get(0).get("name"), d.text("common_head_right_txt_title"));
		// Dropping the web page from the stack makes the home screen the top again for the next
		// tile.
		d.stack.remove(d.stack.size() - 1);
		Activity web = tile("content_daijiao_icon");
		assertEquals(links("1").get(0).get("name"), d.text("common_head_right_txt_title"));
		assertEquals(View.VISIBLE, d.view("web_tool_contain").getVisibility());
		// header back only after the page has loaded
		d.click("common_head_right_txt_back");
		// Back is ignored while the page is still loading.
		assertFalse(web.isFinishing());
		WebView w = (WebView) d.view("aic_note_detail_web");
		// Progress 100 through the chrome client marks the page loaded, after which back finishes
		// the screen.
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
		d.click("common_head_right_txt_back");
		assertTrue(web.isFinishing());
		// The web page is dropped again before the next tile.
		d.stack.remove(d.stack.size() - 1);
		// 音乐电台 has isBrowse "0": no web toolbar
		tile("content_ershou_icon");
		assertEquals(links("5").get(0).get("name"), d.text("common_head_right_txt_title"));
		// The toolbar is hidden for a module whose isBrowse is "0".
		assertEquals(View.GONE, d.view("web_tool_contain").getVisibility());
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void emergencyPhoneDialsTheTappedNumber() {
		d.start(HomepageActivity.class);
		assertTrue(tile("content_baoxian_icon") instanceof ActivityWebModel);
		assertEquals("保险理赔", d.text("common_head_right_txt_title"));
		assertEquals("应急电话", d.text("common_head_right_txt_right"));
		d.click("common_head_right_txt_right");
		Activity phone = d.follow();
		assertTrue(phone instanceof ActivityWebEmerPhone);
		assertEquals("应急电话", d.text("common_head_right_txt_title"));
		d.click("web_erem_title1");
		// The header number dials 110.
		assertEquals("tel:110", shadowOf(phone).getNextStartedActivity().getData().toString());
		ListView list = (ListView) d.view("list");
		assertEquals("平安车险免费救援", rowText(list, 0, "section_div_img_title"));
		row(list, 0).findViewById(Driver.id("section_div_img_call_go")).performClick();
		// The rescue row dials its number, extension text included.
		assertEquals("tel:95511转5转2", shadowOf(phone).getNextStartedActivity().getData().toString());
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void insuranceLinesSitBelowTheDividerAndDragWithinIt() {
		Activity phone = d.start(ActivityWebEmerPhone.class);
		DragSortListView list = (DragSortListView) d.view("list");
		assertEquals(25, list.getInputAdapter().getCount());
		// Row 4 is the divider; its view is a group, so unwrap follows first children down to the
		// TextView.
		assertEquals("保险公司电话", unwrap(row(list, 4)).getText().toString());
		assertEquals("平安汽车保险", rowText(list, 5, "section_div_img_title"));
		assertEquals("95512", rowText(list, 5, "section_div_img_phone"));
		// The icon is hidden on rescue rows and shown on insurance rows.
		assertEquals(View.GONE, row(list, 0).findViewById(Driver.id("section_div_img_icon")).getVisibility());
		assertEquals(View.VISIBLE, row(list, 5).findViewById(Driver.id("section_div_img_icon")).getVisibility());
		// drag 平安汽车保险 two rows down
		list.moveItem(5, 7);
		Driver.later(1);
		assertEquals("中国人保汽车保险", rowText(list, 5, "section_div_img_title"));
		assertEquals("平安汽车保险", rowText(list, 7, "section_div_img_title"));
		// The moved row still dials its own number.
		row(list, 7).findViewById(Driver.id("section_div_img_call_go")).performClick();
		assertEquals("tel:95512", shadowOf(phone).getNextStartedActivity().getData().toString());
	}

	@Test
	public void j43WebPageGetsBackEverySavedCookie() {
		d.start(HomepageActivity.class);
		tile("content_daijiao_icon");
		String link = (String) links("1").get(0).get("link");
		// the page sets two cookies; they are saved when it has loaded
		CookieManager.getInstance().setCookie(link, "sid=abc123");
		CookieManager.getInstance().setCookie(link, "city=023");
		d.loadPages();
		d.stack.remove(d.stack.size() - 1);
		// a new session starts without them, and the page's next opening sets both again
		CookieManager.getInstance().removeAllCookie();
		tile("content_daijiao_icon");
		String cookies = CookieManager.getInstance().getCookie(link);
		assertTrue(cookies, cookies.contains("sid=abc123") && cookies.contains("city=023"));
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void j44DraggedRescueLineStopsAboveTheDivider() throws Exception {
		d.start(ActivityWebEmerPhone.class);
		DragSortListView list = (DragSortListView) d.view("list");
		// The float view manager is private, so it is read by reflection.
		Field manager = DragSortListView.class.getDeclaredField("mFloatViewManager");
		manager.setAccessible(true);
		DragSortListView.FloatViewManager drag = (DragSortListView.FloatViewManager) manager.get(list);
		// the first rescue line dragged far down stops just above the 保险公司电话 divider
		View floating = drag.onCreateFloatView(0);
		Point at = new Point(10, 5000);
		// Dragging the first rescue row to y 5000 must be clamped: at.y is moved to the divider's
		// top, minus the list divider height, minus the float view's height.
		drag.onDragFloatView(floating, at, new Point(10, 5000));
		assertEquals(row(list, 4).getTop() - list.getDividerHeight() - floating.getHeight(), at.y);
	}

	@Test
	public void couponsAreSplitIntoRunningAndEnded() {
		d.start(HomepageActivity.class);
		d.click("content_youhui_icon");
		FragmentActivity a = (FragmentActivity) d.follow();
		assertTrue(a instanceof ActivityWebActivities);
		assertEquals("优惠活动", d.text("common_head_right_txt_title"));
		// The list is filled once the 获取成功 toast appears.
		Driver.waitFor(() -> "获取成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, Object>> running = new ArrayList<>(), ended = new ArrayList<>();
		// Status "1" marks a running coupon; any other status counts as ended.
		for (Map<String, Object> c : rows(Driver.call("link/getCouponList", Driver.params())))
			("1".equals(c.get("status")) ? running : ended).add(c);
		assertEquals(running.size(), couponList(a, "fragment_1").getAdapter().getCount());
		// Only the running fragment shows at first; web_youhui_right switches to the ended one.
		assertFalse(couponList(a, "fragment_2").isShown());
		d.click("web_youhui_right");
		assertTrue(couponList(a, "fragment_2").isShown());
		assertEquals(ended.size(), couponList(a, "fragment_2").getAdapter().getCount());
		// Tapping an ended coupon's image starts the web page with that coupon's name and link.
		row(couponList(a, "fragment_2"), 0).findViewById(Driver.id("activity_web_youhui_list_img")).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityWebDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(ended.get(0).get("name"), next.getStringExtra("name"));
		assertEquals(ended.get(0).get("link"), next.getStringExtra("link"));
		d.click("web_youhui_left");
		assertTrue(couponList(a, "fragment_1").isShown());
		assertEquals(running.size(), couponList(a, "fragment_1").getAdapter().getCount());
	}

	@Test
	public void couponsOfflineToastAndStayEmpty() {
		// Offline, the screen toasts 网络异常 and its running list stays empty.
		Driver.offline();
		FragmentActivity a = d.start(ActivityWebActivities.class);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		d.click("web_youhui_left");
		assertEquals(0, couponList(a, "fragment_1").getAdapter().getCount());
	}

	/** Taps a home tile whose links come from the backend and opens the screen it starts. */
	private Activity tile(String id) {
		// The home screen is taken before the click so the wait can check what it starts.
		Activity home = d.top();
		d.click(id);
		// The tile's links arrive from the backend asynchronously, so the test waits until the
		// home screen has started a screen.
		Driver.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return d.follow();
	}

	private static ListView couponList(FragmentActivity a, String fragment) {
		// The fragment's view must already exist; a missing view fails the assert instead of
		// throwing later.
		View v = a.getSupportFragmentManager().findFragmentById(Driver.id(fragment)).getView();
		assertNotNull(v);
		return (ListView) v.findViewById(Driver.id("list"));
	}

	/** The view of adapter position pos (after the list's header rows). */
	private static View row(ListView list, int pos) {
		// The child index adds the header rows and subtracts the first visible position. With one
		// header and the list at the top, position 3 is child 4; a row off screen fails the
		// assert.
		View v = list.getChildAt(pos + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertNotNull("row " + pos + " not laid out", v);
		return v;
	}

	private static TextView unwrap(View v) {
		while (!(v instanceof TextView)) v = ((android.view.ViewGroup) v).getChildAt(0);
		return (TextView) v;
	}

	private static String rowText(ListView list, int pos, String id) {
		return Driver.text(row(list, pos), id);
	}

	private static List<Map<String, Object>> links(String modelId) {
		return rows(Driver.call("link/getLinkDataList", Driver.params("modelId", modelId)));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Map<String, Object> reply) {
		Object data = reply.get("data");
		// data is either a map holding the rows under "list" or the list itself; both give the row
		// list.
		return (List<Map<String, Object>>) (data instanceof Map ? ((Map<String, Object>) data).get("list") : data);
	}
}
