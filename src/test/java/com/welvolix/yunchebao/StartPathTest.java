/*
 * Checks the launch path from the splash ad screen to the home dashboard, then the dashboard's
 * cards, side menu and entry points. Timed steps are advanced with Driver.later and asynchronous
 * replies are awaited with Driver.waitFor, so assertions run only after the data has arrived.
 * Where a card shows backend data, the test asks the backend for the same data and compares,
 * instead of fixing the values. setUp resets the backend and tearDown clears any device place a
 * test set.
 */
package com.welvolix.yunchebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.welvolix.yunchebao.ui.ActivityGuideMap;
import com.welvolix.yunchebao.ui.ActivityMsgCenter;
import com.welvolix.yunchebao.ui.ActivityOilMap;
import com.welvolix.yunchebao.ui.ActivityWebDetail;
import com.welvolix.yunchebao.ui.ActivityWeizSearchList;
import com.welvolix.yunchebao.ui.GuideActivity;
import com.welvolix.yunchebao.ui.HomepageActivity;
import com.welvolix.yunchebao.ui.LoginActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 (launch: splash ad → home) and J2 (home dashboard and side menu). */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	private final Driver d = new Driver();

	@Before
	public void setUp() {
		Driver.backend().reset();
	}

	@After
	public void tearDown() {
		Driver.clearDevicePlace();
	}

	@Test
	public void launchShowsOneAdThenOpensHomeAfterThreeSeconds() {
		// The ad pager gets its adapter only after the ad reply, hence the wait; the count of 1 is
		// the one launch ad the backend serves.
		GuideActivity guide = d.start(GuideActivity.class);
		assertEquals(View.GONE, d.view("guide_nonets").getVisibility());
		Driver.waitFor(() -> ((ViewPager) d.view("viewpager")).getAdapter() != null);
		assertEquals(1, ((ViewPager) d.view("viewpager")).getAdapter().getCount());
		// Nothing has started after 2 seconds; home opens only once the third second passes.
		Driver.later(2);
		assertNull(shadowOf(guide).getNextStartedActivity());
		Driver.later(1);
		assertTrue(d.follow() instanceof HomepageActivity);
		// Logged out, the violation card shows 未绑定车辆.
		assertEquals("未绑定车辆", d.text("content_daijiao_car"));
	}

	@Test
	public void tappingTheAdOpensItsPageAndBackGoesHome() {
		GuideActivity guide = d.start(GuideActivity.class);
		Driver.waitFor(() -> ((ViewPager) d.view("viewpager")).getChildCount() > 0);
		((ViewPager) d.view("viewpager")).getChildAt(0).performClick();
		Activity web = d.follow();
		assertTrue(web instanceof ActivityWebDetail);
		// The page title and URL must match the first ad the backend serves for modelId 100.
		Map<String, Object> ad = rows(Driver.call("link/getADList", Driver.params("modelId", "100"))).get(0);
		assertEquals(ad.get("name"), d.text("common_head_right_txt_title"));
		assertEquals(ad.get("link"), shadowOf((WebView) d.view("aic_note_detail_web")).getLastLoadedUrl());
		assertEquals(View.GONE, d.view("web_tool_contain").getVisibility());
		// the header back waits until the page has loaded
		d.click("common_head_right_txt_back");
		assertFalse(web.isFinishing());
		// Once the page has loaded, back finishes the web screen and starts home rather than
		// returning to the splash screen.
		d.loadPages();
		d.click("common_head_right_txt_back");
		assertTrue(web.isFinishing());
		assertEquals(HomepageActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		// the tap on the ad stopped the timed jump
		Driver.later(3);
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void offlineShowsNoNetViewAndSkipOpensHomeOnce() {
		// Offline, the splash shows its no-net view and a toast, and no ad adapter is set.
		Driver.offline();
		GuideActivity guide = d.start(GuideActivity.class);
		assertEquals(View.VISIBLE, d.view("guide_nonets").getVisibility());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertNull(((ViewPager) d.view("viewpager")).getAdapter());
		// Skip opens home at once, and the later timed jump does not open it a second time.
		d.click("guide");
		assertEquals(HomepageActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		Driver.later(3);
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void homeShowsPlaceOilPricesViolationsAndTheMenu() {
		Map<String, Object> user = Driver.loginAs("13800000001");
		d.start(HomepageActivity.class);
		homeLoaded();
		assertEquals("渝中区", d.text("content_addr_txt"));
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the +1; the line starts with month and day, then 星期.
		assertTrue(d.text("content_aiche_txt").startsWith((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日\t星期"));
		// The province id from geocoding these coordinates keys the oil price request the test
		// compares against.
		Map<String, Object> geo = Driver.data(Driver.call("public/getGeocode", Driver.params("lng", "106.5774", "lat", "29.5575")));
		String provinceId = (String) ((Map<?, ?>) ((Map<?, ?>) geo.get("list")).get("province")).get("id");
		Map<String, Object> oil = Driver.data(Driver.call("card/getOilPrice", Driver.params("provinceId", provinceId)));
		assertEquals(oil.get("o90"), d.text("content_jiayou_price1"));
		assertEquals(oil.get("o93"), d.text("content_jiayou_price2"));
		assertEquals(oil.get("o97"), d.text("content_jiayou_price3"));
		assertEquals(oil.get("o0"), d.text("content_jiayou_price4"));
		assertTrue(d.text("content_weather_des").contains("℃"));
		// Calendar counts Sunday as 1, so day is 0 on Sunday and maps to W7; Monday gives 1 and
		// W1.
		int day = c.get(Calendar.DAY_OF_WEEK) - 1;
		String limit = (String) Driver.data(Driver.call("link/getLimitLineInfo", Driver.params("cityName", "重庆市"))).get("W" + (day == 0 ? 7 : day));
		// A 不限行 day shows one text; otherwise the two tail numbers sit in two views, joined here
		// with a comma to match the backend's value.
		if (limit.equals("不限行")) {
			assertEquals("限行尾号\t不限行", d.text("content_aiche_txt1"));
		} else {
			assertEquals(limit, d.text("content_aiche_txt2") + "," + d.text("content_aiche_txt22"));
		}
		// The card shows the first car in this user's violation list.
		Map<String, Object> car = rows(Driver.data(Driver.call("violation/getViolationList", Driver.signedParams(user)))).get(0);
		assertEquals(car.get("carNum"), d.text("content_daijiao_car"));
		assertEquals(" " + car.get("total"), d.text("content_daijiao_count"));
		assertEquals("违章" + car.get("total") + "次\t扣分" + car.get("score") + "分\t罚款" + car.get("money") + "元", d.text("content_daijiao_txt"));
		MenuDrawer drawer = (MenuDrawer) d.view("homepage_drawer");
		assertFalse(drawer.isMenuVisible());
		d.click("content_toggle");
		// Lets the drawer open before it is checked.
		Driver.later(1);
		assertTrue(drawer.isMenuVisible());
		assertEquals("车主小王", d.text("setting_head_name"));
		assertEquals(car.get("carNum"), d.text("setting_head_car_name"));
		assertEquals("退出当前账号", d.text("login_go"));
		assertEquals("剩余1次抽奖机会", d.text("setting_luck"));
		// Back closes the open menu rather than leaving home.
		d.top().onBackPressed();
		Driver.later(1);
		assertFalse(drawer.isMenuVisible());
	}

	@Test
	public void violationCardFollowsTheAccount() {
		Driver.loginAs("13900000009");
		d.start(HomepageActivity.class);
		homeLoaded();
		// This account has no car, so the card shows zeroes and 未绑定.
		assertEquals(" 0", d.text("content_daijiao_count"));
		assertEquals("未绑定", d.text("content_daijiao_car"));
		assertEquals("违章0次\t扣分0分\t罚款0元", d.text("content_daijiao_txt"));
		assertEquals("未绑定", d.text("setting_head_car_name"));
		// log out from the menu
		d.click("login_go");
		assertEquals("登录", d.text("login_go"));
		assertEquals("未登录", d.text("setting_head_name"));
		assertEquals("未绑定车辆", d.text("content_daijiao_car"));
		assertEquals("未查询到违章信息", d.text("content_daijiao_txt"));
		assertEquals("", d.text("content_daijiao_count"));
		d.click("login_go");
		assertTrue(d.follow() instanceof LoginActivity);
	}

	@Test
	public void anotherPlaceShowsItsWeatherAndPrices() {
		// At these coordinates the backend serves a fixed weather, and the 93 price is province
		// 1's.
		Driver.placeDeviceAt("39.9042", "116.4074");
		d.start(HomepageActivity.class);
		homeLoaded();
		assertEquals("晴", d.text("content_weather_text"));
		assertEquals("28 ~ 18℃ 适宜洗车 ", d.text("content_weather_des"));
		assertEquals(Driver.data(Driver.call("card/getOilPrice", Driver.params("provinceId", "1"))).get("o93"), d.text("content_jiayou_price2"));
	}

	@Test
	public void noLocationFixToastsAndLoadsNoPrices() {
		// An empty amap.lat leaves no location fix: the weather request fails with a toast, the
		// place stays empty and the oil price block is hidden.
		System.setProperty("amap.lat", "");
		d.start(HomepageActivity.class);
		Driver.later(1);
		assertEquals("天气请求失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", d.text("content_addr_txt"));
		assertEquals(View.GONE, d.view("content_oil_price_ccontain").getVisibility());
	}

	@Test
	public void tilesAndMenuEntriesOpenTheirScreens() {
		HomepageActivity home = d.start(HomepageActivity.class);
		homeLoaded();
		// The unread badge stays hidden until a push arrives.
		assertEquals(View.INVISIBLE, d.view("setting_pw").getVisibility());
		d.click("content_weiz_icon");
		assertNext(home, ActivityWeizSearchList.class);
		d.click("content_daohang_icon");
		assertNext(home, ActivityGuideMap.class);
		d.click("content_jiayou_price1");
		assertNext(home, ActivityOilMap.class);
		// banner ads with one dot each
		List<Map<String, Object>> ads = rows(Driver.call("link/getADList", Driver.params("modelId", "0")));
		assertEquals(ads.size(), ((ViewGroup) d.view("home_guide_contain")).getChildCount());
		ViewPager banner = (ViewPager) d.view("home_pager");
		// A banner tap opens the web page in browse mode for one of those ads; which ad is not
		// fixed, so the test only checks that it is one of them.
		banner.getChildAt(0).performClick();
		Intent ad = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityWebDetail.class.getName(), ad.getComponent().getClassName());
		assertEquals("1", ad.getStringExtra("isBrowse"));
		boolean known = false;
		for (Map<String, Object> a : ads)
			known |= a.get("name").equals(ad.getStringExtra("name")) && a.get("link").equals(ad.getStringExtra("link"));
		assertTrue(known);
		// logged out: 爱车 and 我的车辆 ask to log in first
		d.click("content_aiche_icon");
		AlertDialog ask = lastAsk();
		assertEquals("该操作需要您先登录帐号", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Driver.settle();
		assertNext(home, LoginActivity.class);
		d.click("mine_car_manage");
		assertTrue(lastAsk() != ask && lastAsk().isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
		// a push notification shows the unread badge; 消息中心 opens without login
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(home.getPackageName())
				.setPackage(home.getPackageName()).putExtra(JPushInterface.EXTRA_ALERT, "保养提醒-该做保养了");
		// The push is sent to the app's own package so home's receiver gets it and raises the
		// badge to 1.
		home.sendBroadcast(push);
		Driver.settle();
		assertEquals(View.VISIBLE, d.view("setting_pw").getVisibility());
		assertEquals("1", d.text("setting_pw"));
		d.click("mine_message_center");
		assertNext(home, ActivityMsgCenter.class);
	}

	@Test
	public void j2BrokenAdReplyLeavesTheRestOfTheDashboard() {
		// An empty body for the ad list, served once: no banner dots appear, but the weather still
		// loads.
		Driver.backend().replyOnce("link/getADList", "");
		d.start(HomepageActivity.class);
		homeLoaded();
		assertEquals(0, ((ViewGroup) d.view("home_guide_contain")).getChildCount());
		assertTrue(d.text("content_weather_des").contains("℃"));
	}

	/** Lets the location fix come and waits for the dashboard chain's last step (plate limit) and, when logged in, the violation card. */
	private void homeLoaded() {
		Driver.later(1);
		// Done when the limit text has left its placeholder 限行尾号 or the tail-number view is shown.
		Driver.waitFor(() -> !d.text("content_aiche_txt1").equals("限行尾号") || d.view("content_aiche_txt2").getVisibility() == View.VISIBLE);
		// When logged in, waits also until the violation card has its 违章 line.
		if (App.isLogin()) Driver.waitFor(() -> d.text("content_daijiao_txt").startsWith("违章"));
	}

	private static void assertNext(Activity from, Class<?> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
	}

	/** The login question (the last shown dialog that is not a progress dialog). */
	private static AlertDialog lastAsk() {
		// Walks back from the newest dialog; ProgressDialog is itself an AlertDialog, so it is
		// skipped to reach the login question.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) return (AlertDialog) shown.get(i);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Map<String, Object> replyOrData) {
		// A whole reply keeps its rows under data, while reply data keeps them under list, so both
		// kinds can be passed in.
		Object v = replyOrData.containsKey("list") ? replyOrData.get("list") : replyOrData.get("data");
		return (List<Map<String, Object>>) v;
	}
}
