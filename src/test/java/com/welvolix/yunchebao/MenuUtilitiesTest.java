/*
 * Robolectric tests of the homepage's menu features: daily sign-in with its calendar, the lottery
 * wheel and its prize records, pushed messages and their unread badge, the push switch, feedback,
 * image cache clearing, update check, about page and sharing, followed by tests of the rules
 * behind them. Tests start screens through the Driver field and compare what they show with
 * replies fetched straight from the backend through Driver.call, so expected values come from the
 * same data. Helpers at the end read the sign-in calendar's cells and ticks, log accounts in and
 * close screens, resuming the one below by hand.
 */
package com.welvolix.yunchebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.po.PushPo;
import com.welvolix.yunchebao.ui.ActivityCatchManage;
import com.welvolix.yunchebao.ui.ActivityCheck;
import com.welvolix.yunchebao.ui.ActivityFeedBack;
import com.welvolix.yunchebao.ui.ActivityJiang;
import com.welvolix.yunchebao.ui.ActivityMsgCenter;
import com.welvolix.yunchebao.ui.HomepageActivity;
import com.welvolix.yunchebao.view.LotteryView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nutz.json.Json;
import org.nutz.lang.Times;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J13–J22 (menu utilities), then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MenuUtilitiesTest {

	/**
	 * Expected wheel labels in drawing order; j14 also counts a draw as finished only when the
	 * toast names one of these.
	 */
	private static final List<String> PRIZES = Arrays.asList("1元话费", "再抽一次", "20积分", "100积分", "5元话费", "1Q币",
			"未中奖", "洗车券一张", "10分积分");

	/**
	 * One Driver per test; its stack is the list of started screens, popped by closeTopOnly.
	 */
	private final Driver d = new Driver();

	@Before
	public void setUp() throws Exception {
		// Resets the backend's data so points, sign-ins and prize counts start from the data file.
		Driver.backend().reset();
		// Const fixes the database folder once per run, so the messages table outlives the test's Application.
		App.getDbUtils().deleteAll(PushPo.class);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void j13SignInTicksTodayAndMenuShowsStreak() {
		Driver.loginAs("13900000013");
		d.start(HomepageActivity.class);
		d.click("setting_check_name");
		d.follow();
		// Opening the calendar signs in; the reward toast is checked before anything on the
		// calendar is read.
		assertEquals("签到成功，获得10积分", ShadowToast.getTextOfLatestToast());
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so the header adds 1: March shows as 3.
		assertEquals(now.get(Calendar.YEAR) + " - " + (now.get(Calendar.MONTH) + 1), d.text("check_show"));
		assertEquals("本月签到1天，已连续签到1天", d.text("check_text"));
		// Only today's day number carries the tick.
		assertEquals(Arrays.asList("" + now.get(Calendar.DAY_OF_MONTH)), ticked());
		// closeTop resumes the menu so its streak label reloads.
		closeTop();
		assertEquals("已连续签到1天", d.text("setting_already"));
		// a broken sign-in reply leaves the calendar open; a refused session loads the month once
		server.Backend.start().replyOnce("signin/setSignIn", "");
		d.click("setting_check_name");
		d.follow();
		closeTop();
		App.saveUserPar("sign", "expired");
		// Counts the toasts so far; the expired session must add exactly two, the latest being
		// 请先登录.
		int toasts = ShadowToast.shownToastCount();
		d.click("setting_check_name");
		d.follow();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
	}

	@Test
	public void j14SpinTheLottery() {
		// The data file's account has points for a draw; its login data is kept for the signed
		// backend calls below.
		Map<String, Object> user = loginExisting("13800000001");
		d.start(HomepageActivity.class);
		d.click("setting_check_name");
		d.follow();
		d.click("common_head_right_txt_right");
		d.follow();
		assertEquals("在线抽奖", d.text("common_head_right_txt_title"));
		assertEquals("您通过连续签到获得1次抽奖机会", d.text("jiang_huode"));
		assertEquals("您当前积分: 110", d.text("jiang_jifen"));
		assertEquals("中奖记录0次", d.text("jiang_time"));
		LotteryView wheel = (LotteryView) d.view("slyderView1");
		// the wheel shows the backend's prizes, the ones the draw's index points into
		List<String> drawn = new ArrayList<String>();
		// Renders the wheel onto a Canvas whose drawText only records each string, giving the
		// prize labels in the order drawn; the bitmap takes the wheel's laid-out size.
		wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		assertEquals(PRIZES, drawn);
		d.click("jiang_go");
		// The wheel spins right after the click; the result toast comes after the delays, and only
		// then does the wheel stop.
		assertTrue(wheel.isRotateEnabled());
		Driver.later(3);
		Driver.waitFor(() -> PRIZES.contains(ShadowToast.getTextOfLatestToast()));
		Driver.later(4);
		assertFalse(wheel.isRotateEnabled());
		// Reads score and prize count straight from the backend to check that both labels were
		// refreshed after the draw.
		Map<String, Object> state = Driver.data(Driver.call("lottery/getLotteryList", Driver.signedParams(user)));
		assertEquals("您当前积分: " + state.get("score"), d.text("jiang_jifen"));
		assertEquals("中奖记录" + state.get("prizeCount") + "次", d.text("jiang_time"));
		// a refused draw, a prize not on the wheel and a broken reply each stop the wheel
		for (String reply : new String[] { "{\"result\":\"1\",\"message\":\"抽奖失败\"}",
				"{\"result\":\"0\",\"data\":{\"score\":\"60\",\"prizeCount\":\"0\",\"name\":\"神秘大奖\"}}", "" }) {
			// The reply text is also the assertion message, so a failure names the case that left
			// the wheel spinning.
			server.Backend.start().replyOnce("lottery/getLotteryItem", reply);
			d.click("jiang_go");
			assertTrue(wheel.isRotateEnabled());
			Driver.later(4);
			assertFalse(reply, wheel.isRotateEnabled());
		}
		d.click("common_head_right_txt_back");
		assertTrue(d.top().isFinishing());
	}

	@Test
	public void j15PrizeRecords() {
		// loginWithPrize returns only after a prize was won, so the rows below are checked against
		// a non-empty log.
		Map<String, Object> user = loginWithPrize();
		// Fetches up to 20 records straight from the backend to compare with the screen's rows one
		// by one.
		List<Map<String, Object>> logs = Driver.dataList(Driver.call("lottery/getLotteryLogList",
				Driver.signedParams(user, "updateTime", "", "direction", "prev", "count", "20")));
		d.start(ActivityJiang.class);
		d.click("jiang_time");
		d.follow();
		assertEquals("中奖记录", d.text("common_head_right_txt_title"));
		ListView list = (ListView) d.view("jiang_list");
		// Lets the list lay out so getChildCount counts the shown rows.
		frame();
		assertEquals(logs.size(), list.getChildCount());
		for (int i = 0; i < logs.size(); i++) {
			View row = list.getChildAt(i);
			assertEquals(logs.get(i).get("name"), Driver.text(row, "jiang_list_item_2"));
			// Status 0 means open: 未处理 in red; any other status shows 已处理 in another colour.
			boolean open = "0".equals(logs.get(i).get("status"));
			assertEquals(open ? "未处理" : "已处理", Driver.text(row, "jiang_list_item_4"));
			assertEquals(open, ((TextView) row.findViewById(Driver.id("jiang_list_item_4"))).getCurrentTextColor()
					== d.top().getResources().getColor(R.color.red));
		}
		// Pulling up for more finds nothing new: a 暂无数据 toast and an unchanged adapter count.
		Driver.pullUp(list);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(logs.size(), list.getAdapter().getCount());
		d.click("common_head_right_txt_back");
		// Back on the lottery screen, the record label counts the same logs.
		d.follow();
		assertEquals("中奖记录" + logs.size() + "次", d.text("jiang_time"));
	}

	@Test
	public void j16ReadAndDeleteMessages() throws Exception {
		// Taken before the pushes, so the row time may be the minute they arrived or the current
		// one, in case the minute rolled over.
		long from = System.currentTimeMillis();
		Driver.push("保养提醒-您的爱车该保养了");
		Driver.push("违章提醒-您有一条新的违章记录");
		// Opening the notification starts an activity on the application; its intent is replayed
		// into ActivityMsgCenter.
		Driver.pushOpened();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		d.start(ActivityMsgCenter.class, open);
		assertEquals("消息中心", d.text("common_head_right_txt_title"));
		ListView list = (ListView) d.view("weiz_search_list");
		Driver.waitFor(() -> list.getAdapter() != null);
		frame();
		// Newest first: the second push is row 0.
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		// Text before the first hyphen is the title, the rest the content.
		assertEquals("违章提醒", Driver.text(first, "msg_list_title"));
		assertEquals("您有一条新的违章记录", Driver.text(first, "msg_list_content"));
		String time = Driver.text(first, "msg_list_time");
		assertTrue(time, time.equals(Times.format("MM-dd HH:mm", new Date(from)))
				|| time.equals(Times.format("MM-dd HH:mm", new Date())));
		// Swiping moves the row sideways to show its second child, whose first child is the button
		// that deletes the row below.
		Driver.swipeLeft(list, first);
		assertTrue(first.getScrollX() > 0);
		((ViewGroup) ((ViewGroup) first).getChildAt(1)).getChildAt(0).performClick();
		Driver.settle();
		frame();
		assertEquals(1, list.getChildCount());
		assertEquals("保养提醒", Driver.text(list.getChildAt(0), "msg_list_title"));
		// The deletion also removes the PushPo row, leaving only 保养提醒.
		List<PushPo> rows = App.getDbUtils().findAll(PushPo.class);
		assertEquals(1, rows.size());
		assertEquals("保养提醒", rows.get(0).getTitle());
		// an alert without a hyphen is all content; one with two keeps the rest as content
		Driver.push("您的爱车年检即将到期");
		Driver.push("油价提醒-92号汽油-今晚下调");
		Map<String, String> titleByContent = new HashMap<String, String>();
		for (PushPo p : App.getDbUtils().findAll(PushPo.class))
			titleByContent.put(p.getContent(), p.getTitle());
		assertTrue(titleByContent.toString(), titleByContent.containsKey("您的爱车年检即将到期"));
		assertEquals("油价提醒", titleByContent.get("92号汽油-今晚下调"));
	}

	@Test
	public void j17PushSwitch() {
		d.start(HomepageActivity.class);
		CheckBox box = (CheckBox) d.view("forget_pw_check");
		// The switch starts on; unchecking stops JPush and checking again resumes it.
		assertTrue(box.isChecked());
		d.click("forget_pw_check");
		assertFalse(box.isChecked());
		assertTrue(JPushInterface.isPushStopped(App.getContext()));
		d.click("forget_pw_check");
		assertFalse(JPushInterface.isPushStopped(App.getContext()));
	}

	@Test
	public void j18SendFeedback() {
		d.start(HomepageActivity.class);
		d.click("setting_pw2");
		d.follow();
		assertEquals("意见反馈", d.text("common_head_right_txt_title"));
		assertEquals("完成", d.text("common_head_right_txt_right"));
		d.type("setting_change_name_input", "希望增加洗车预约");
		d.click("common_head_right_txt_right");
		// Sending shows a thanks toast and closes the feedback screen.
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(d.top().isFinishing());
	}

	@Test
	public void j19ClearTheImageCache() throws Exception {
		File dir = new File(Const.BASE_IMG_CATCH_DIR + "imgcatch");
		// Two 150 KB files; if only they are in the cache folder, 307200 bytes / 1024 gives 缓存大小:
		// 300.00KB.
		fill(new File(dir, "a"), 150 * 1024);
		fill(new File(dir, "b"), 150 * 1024);
		d.start(ActivityCatchManage.class);
		assertEquals("缓存管理", d.text("common_head_right_txt_title"));
		// The expected label sums the whole cache folder recursively, so any other files there
		// count too.
		assertEquals("缓存大小: " + String.format("%.2fKB", size(new File(Const.BASE_IMG_CATCH_DIR)) / 1024d), d.text("catch_manage_count"));
		d.click("catch_manage_clear");
		Driver.later(1);
		// After clearing, the label reads 0B and the imgcatch folder is empty but still present,
		// since list() returns an array.
		assertEquals("缓存大小: 0B", d.text("catch_manage_count"));
		assertEquals(0, dir.list().length);
	}

	@Test
	public void j20CheckForUpdate() {
		HomepageActivity home = d.start(HomepageActivity.class);
		d.click("setting_pw222");
		// At the installed version the check only toasts.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// Lowering the installed versionName to 0.9 makes the same check offer a download.
		shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionName = "0.9";
		d.click("setting_pw222");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否下载更新？", shadowOf(dialog).getMessage().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("下载", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The download button hands the package link to an ACTION_VIEW intent.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Driver.settle();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://carservice.example/static/download/yunchebao.apk", browser.getDataString());
	}

	@Test
	public void j21AboutAndWebsite() {
		HomepageActivity home = d.start(HomepageActivity.class);
		d.click("setting_pw22");
		d.follow();
		assertEquals("关于云车宝", d.text("common_head_right_txt_title"));
		closeTop();
		// The website button opens an ACTION_VIEW intent rather than a screen of the app.
		d.click("setting_pw22222");
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.baidu.com", browser.getDataString());
	}

	@Test
	public void j22ShareTheApp() {
		d.start(HomepageActivity.class);
		d.click("setting_pw2222");
		// The share panel is a PopupWindow, found through the application's shadow.
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		GridView grid = (GridView) panel.getContentView().findViewById(Driver.id("share_gridview"));
		frame();
		assertEquals("QQ", Driver.text(grid.getChildAt(0), "share_title"));
		assertEquals("微信", Driver.text(grid.getChildAt(1), "share_title"));
		int toasts = ShadowToast.shownToastCount();
		// Choosing 微信 closes the panel and shows no toast, proven by the unchanged toast count.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Driver.settle();
		assertFalse(panel.isShowing());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	// ---------------------------------------------------------------- rules

	@Test
	@SuppressWarnings("unchecked")
	public void signInCountsOncePerDay() {
		Map<String, Object> user = Driver.loginAs("13900000031");
		d.start(ActivityCheck.class);
		// Closes the first calendar without resuming anything, then opens it again on the same
		// day.
		closeTopOnly();
		d.start(ActivityCheck.class);
		assertEquals("今天已签到", ShadowToast.getTextOfLatestToast());
		assertEquals("本月签到1天，已连续签到1天", d.text("check_text"));
		assertEquals(1, ticked().size());
		// The backend agrees: one sign-in worth 10 points and a one-day streak.
		Map<String, Object> state = Driver.data(Driver.call("signin/getMemberSignInItem", Driver.signedParams(user)));
		assertEquals("10", state.get("score"));
		assertEquals("1", state.get("runningDay"));
	}

	@Test
	public void monthButtonsWalkAcrossTheYearWithRightGrids() {
		Driver.loginAs("13900000032");
		d.start(ActivityCheck.class);
		Calendar c = Calendar.getInstance();
		// Day 1 keeps add from clamping the day, which a 31st would do, and makes DAY_OF_WEEK the
		// weekday of the month's first.
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Thirteen steps forward always cross a year end; thirteen back return to the current
		// month, where today's single tick must still show.
		for (int i = 0; i < 13; i++) {
			c.add(Calendar.MONTH, 1);
			d.click("check_add");
			assertMonth(c);
		}
		for (int i = 0; i < 13; i++) {
			c.add(Calendar.MONTH, -1);
			d.click("check_jian");
			assertMonth(c);
		}
		assertEquals(1, ticked().size());
	}

	@Test
	public void lotteryRefusesWithTooFewPointsAndWhileSpinning() {
		Driver.loginAs("13900000033");
		d.start(ActivityJiang.class);
		// This fresh account lacks points, so the draw is refused and the wheel stays still.
		d.click("jiang_go");
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		assertFalse(((LotteryView) d.view("slyderView1")).isRotateEnabled());

		App.unLogin();
		loginExisting("13800000001");
		d.start(ActivityJiang.class);
		// While the wheel spins, both back and the record label only toast 正在抽奖: the screen stays
		// and nothing is started.
		d.click("jiang_go");
		d.click("common_head_right_txt_back");
		assertEquals("正在抽奖", ShadowToast.getTextOfLatestToast());
		d.click("jiang_time");
		assertEquals("正在抽奖", ShadowToast.getTextOfLatestToast());
		assertFalse(d.top().isFinishing());
		assertEquals(null, shadowOf(d.top()).getNextStartedActivity());
	}

	@Test
	public void feedbackRefusesEmptyContent() {
		d.start(ActivityFeedBack.class);
		d.click("common_head_right_txt_right");
		assertEquals("请输入意见内容", ShadowToast.getTextOfLatestToast());
		assertFalse(d.top().isFinishing());
	}

	@Test
	public void unreadBadgeCountsPushesAndClearsInMessageCentre() {
		HomepageActivity home = d.start(HomepageActivity.class);
		TextView badge = (TextView) home.findViewById(Driver.id("setting_pw"));
		assertEquals(View.INVISIBLE, badge.getVisibility());
		d.click("mine_message_center");
		d.follow();
		// Waits until the empty message centre reports 暂无数据 before closing it.
		Driver.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		closeTop();
		Driver.push("保养提醒-您的爱车该保养了");
		Driver.push("违章提醒-您有一条新的违章记录");
		// Each push raises the badge on the resumed homepage.
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		d.click("setting_pw");
		d.follow();
		// Opening the centre from the badge hides it; the next push starts the count again at 1.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		Driver.push("油价提醒-油价下调");
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in an account of the backend's data file (password 123456) and stores it as LoginActivity does. */
	private static Map<String, Object> loginExisting(String mobile) {
		// The reply's data map is stored as JSON user data and also returned for signed backend
		// calls.
		Map<String, Object> data = Driver.data(Driver.accountLogin(mobile, "123456"));
		App.setUserPar(Json.toJson(data));
		return data;
	}

	/** The data file's account after draws at the backend that won a prize (a fresh start when points run out). */
	private static Map<String, Object> loginWithPrize() {
		// Each round logs the account in afresh and draws at the backend while draws are accepted
		// (result 0); after every accepted draw a non-zero prizeCount ends the search. When draws
		// stop, the backend is reset to restore points and the next round tries again; 30 rounds
		// without a prize fail the test.
		for (int i = 0; i < 30; i++) {
			App.unLogin();
			Map<String, Object> user = loginExisting("13800000001");
			while ("0".equals(Driver.call("lottery/getLotteryItem", Driver.signedParams(user)).get("result")))
				if (!"0".equals(Driver.data(Driver.call("lottery/getLotteryList", Driver.signedParams(user))).get("prizeCount")))
					return user;
			Driver.backend().reset();
		}
		throw new AssertionError("no prize won");
	}

	/** Closes the top screen with its back button and resumes the one below (Robolectric does not). */
	private void closeTop() {
		closeTopOnly();
		// Pausing and resuming the new top runs its resume work, so labels refreshed there, such
		// as the streak, show the latest state.
		d.stack.get(d.stack.size() - 1).pause().resume();
		Driver.settle();
	}

	private void closeTopOnly() {
		// Closes through the screen's own back button and checks it finishes, then pops it from
		// the stack and drives pause, stop and destroy on it.
		d.click("common_head_right_txt_back");
		assertTrue(d.top().isFinishing());
		d.stack.remove(d.stack.size() - 1).pause().stop().destroy();
	}

	/** Lets the windows lay out (list rows appear). */
	private static void frame() {
		Driver.later(1);
	}

	/** The calendar's 42 cells as shown ("" for a hidden one). */
	private List<String> cells() {
		List<String> out = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) d.view("check_contain");
		for (int r = 0; r < rows.getChildCount(); r++)
			for (int c = 1; c <= 7; c++) {
				TextView t = (TextView) rows.getChildAt(r).findViewById(Driver.id("check_item_txt" + c));
				// A cell counts as shown only when its row and the cell itself are visible; hidden
				// ones still add an entry so the list index equals the cell's place in the grid.
				boolean shown = rows.getChildAt(r).getVisibility() == View.VISIBLE && t.getVisibility() == View.VISIBLE;
				out.add(shown ? t.getText().toString() : "");
			}
		return out;
	}

	/** The day numbers shown with the signed-in tick. */
	private List<String> ticked() {
		List<String> out = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) d.view("check_contain");
		for (int r = 0; r < rows.getChildCount(); r++)
			for (int c = 1; c <= 7; c++) {
				ImageView img = (ImageView) rows.getChildAt(r).findViewById(Driver.id("check_item_img" + c));
				// A cell is ticked when its image was created from R.drawable.iqiandao1; its day
				// number is then read from the text view of the same column.
				if (shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.iqiandao1)
					out.add(Driver.text(rows.getChildAt(r), "check_item_txt" + c));
			}
		return out;
	}

	private void assertMonth(Calendar c) {
		assertEquals(c.get(Calendar.YEAR) + " - " + (c.get(Calendar.MONTH) + 1), d.text("check_show"));
		List<String> cells = cells();
		// DAY_OF_WEEK runs from 1 for Sunday, so the first of the month must sit at cell
		// DAY_OF_WEEK - 1: a month starting on Wednesday (4) puts 1 at cell 3.
		assertEquals(c.get(Calendar.DAY_OF_WEEK) - 1, cells.indexOf("1"));
		List<String> days = new ArrayList<String>();
		for (String s : cells)
			if (!s.isEmpty()) days.add(s);
		// The shown numbers, in order, must be exactly 1 up to the month's length, for example 1
		// to 29 for a leap February.
		List<String> want = new ArrayList<String>();
		for (int i = 1; i <= c.getActualMaximum(Calendar.DAY_OF_MONTH); i++)
			want.add("" + i);
		assertEquals(want, days);
	}

	private static void fill(File f, int bytes) throws Exception {
		// Creates the folders first; the file holds the given number of zero bytes.
		f.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(f);
		os.write(new byte[bytes]);
		os.close();
	}

	private static long size(File f) {
		// A directory adds no length of its own and listFiles returns null for a plain file, so
		// only file lengths are summed, through every level.
		long n = f.isFile() ? f.length() : 0;
		File[] kids = f.listFiles();
		if (kids != null)
			for (File k : kids)
				n += size(k);
		return n;
	}
}
