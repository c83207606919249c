/*
 * Robolectric tests that walk the account screens against the backend replacement, through one
 * Driver per test. The screens covered are login, third-party login, registration, password reset,
 * logout, profile edits, avatar upload, mobile and password change, and account binding, plus the
 * form-check rules. The Driver keeps the activity stack, so after a screen finishes itself,
 * closed() must run before the screen below is checked. Checks that happen before any request are
 * read straight from Driver.toast(). Messages that come with a backend reply are awaited with
 * seeToast, and logins through Driver.accountLogin confirm what the backend stored: result "0" for
 * a working password, "1" otherwise.
 */
package com.welvolix.yunchebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welvolix.yunchebao.ui.ActivityAgreement;
import com.welvolix.yunchebao.ui.ActivitySettingChangeName;
import com.welvolix.yunchebao.ui.ActivitySettingChangeOther;
import com.welvolix.yunchebao.ui.ActivitySettingChangePhone;
import com.welvolix.yunchebao.ui.ActivitySettingChangePw;
import com.welvolix.yunchebao.ui.ForgetActivity;
import com.welvolix.yunchebao.ui.HomepageActivity;
import com.welvolix.yunchebao.ui.LoginActivity;
import com.welvolix.yunchebao.ui.RegActivity;
import com.welvolix.yunchebao.ui.SettingAcountActivity;

import java.net.ServerSocket;
import java.util.Map;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * JUnit builds a new test instance for each test method, so every test starts with an empty
	 * activity stack.
	 */
	private final Driver d = new Driver();
	private server.Backend backend;

	@Before
	public void setUp() {
		// Tests change accounts that other tests use. For example, j6 gives 13800000001 a new
		// password, while j3 and the login rules test still log in with 123456. That is why the
		// backend is reset before every test.
		backend = Driver.backend();
		backend.reset();
	}

	/** Waits for a toast that comes with a backend reply, then forgets it (so the same text must show again). */
	private static void seeToast(String text) {
		try {
			// Driver.waitFor is tried first. If it fails, the assertEquals reports the text
			// actually shown instead of a bare timeout.
			Driver.waitFor(() -> text.equals(Driver.toast()));
		} catch (AssertionError e) {
			assertEquals(text, Driver.toast());
		}
		// Without the reset, a later seeToast with the same text would pass on the stale toast. j8
		// expects 修改成功 five times in a row.
		ShadowToast.reset();
	}

	/** Waits for a view's text that a backend reply sets. */
	private void see(String id, String text) {
		try {
			// No reset is needed here, since each call names its own view and the text only has to
			// be there in the end.
			Driver.waitFor(() -> text.equals(d.text(id)));
		} catch (AssertionError e) {
			assertEquals(text, d.text(id));
		}
	}

	/** The top screen closes itself: drop it and resume the screen below, as Android would. */
	private void closed() {
		Driver.waitFor(() -> d.top().isFinishing());
		// The finished screen's controller is dropped without further lifecycle calls. Only the
		// screen below is paused and resumed.
		d.stack.remove(d.stack.size() - 1);
		// Resuming the lower screen lets it show what the closed screen changed. j8, for example,
		// reads setting_name right after closed().
		d.stack.get(d.stack.size() - 1).pause().resume();
		Driver.settle();
	}

	private static Object user(String key) {
		return App.getUserPar().get(key);
	}

	/**
	 * Returns the account settings activity reached from the homepage header; j8 checks its title,
	 * 账号设置.
	 */
	private Activity settings(String mobile) {
		Driver.loginAs(mobile);
		d.start(HomepageActivity.class);
		d.click("setting_head_name");
		return d.follow();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void j3LoginWithMobileAndPassword() {
		d.start(HomepageActivity.class);
		assertEquals("登录", d.text("login_go"));
		d.click("login_go");
		d.follow();
		assertEquals("云车宝登陆", d.text("common_head_right_txt_title"));
		d.type("login_acount", "13800000001");
		assertEquals(View.VISIBLE, d.view("login_acount_ok").getVisibility());
		// The next login call gets an empty reply, so the first press must fail with 数据请求失败 and
		// the screen must stay open. The second press then reaches the backend normally.
		backend.replyOnce("member/accountLogin", "");
		d.type("login_pw", "123456").click("login_go");
		seeToast("数据请求失败");
		assertFalse(d.top().isFinishing());
		d.click("login_go");
		seeToast("登录成功");
		closed();
		assertEquals("退出当前账号", d.text("login_go"));
		// Name and email are checked at once, while car, lottery and violation texts use see()
		// because they arrive with later replies.
		assertEquals("车主小王", d.text("setting_head_name"));
		assertEquals("xiaowang@example.com", d.text("setting_head_email"));
		see("setting_head_car_name", "京A12345");
		see("setting_luck", "剩余1次抽奖机会");
		see("content_daijiao_car", "京A12345");
	}

	@Test
	public void j4LoginWithQqOrWechat() {
		// The nickname the third-party login reports comes from this property. It is cleared in
		// finally so that later tests do not inherit it.
		System.setProperty("sharesdk.user.nickname", "小Q");
		try {
			d.start(LoginActivity.class);
			d.click("login_qq");
			seeToast("登录成功");
			assertTrue(d.top().isFinishing());
			assertEquals("小Q", user("nickName"));
			String qqUid = (String) user("uid");
			App.unLogin();
			d.start(LoginActivity.class);
			d.click("login_weixin");
			seeToast("登录成功");
			assertTrue(d.top().isFinishing());
			assertEquals("小Q", user("nickName"));
			// QQ and WeChat logins with the same nickname still give two members with different
			// uids.
			assertFalse(qqUid.equals(user("uid")));
			// the same QQ account logs in to the same member again
			App.unLogin();
			d.start(LoginActivity.class);
			d.click("login_qq");
			// No toast is awaited here; only the uid matters, and it must match the first QQ
			// login.
			assertEquals(qqUid, user("uid"));
		} finally {
			System.clearProperty("sharesdk.user.nickname");
		}
	}

	@Test
	public void j5RegisterWithSmsCodeAndReadAgreement() {
		d.start(LoginActivity.class);
		d.click("login_reg");
		d.follow();
		assertEquals("注册", d.text("common_head_right_txt_title"));
		d.click("reg_agrement");
		assertTrue(d.follow() instanceof ActivityAgreement);
		assertEquals("注册协议", d.text("common_head_right_txt_title"));
		assertTrue(d.text("agreement_tv").startsWith("云车宝用户注册协议"));
		d.click("common_head_right_txt_right");
		// The agreement screen finishes itself through its header button, which returns to the
		// register form.
		closed();
		d.type("login_acount", "13911112222").click("forgetr_get_yz");
		seeToast("验证码已发送");
		// Once the code is sent, the button counts down and is disabled.
		assertTrue(d.text("forgetr_get_yz").startsWith("重新发送("));
		assertFalse(d.view("forgetr_get_yz").isEnabled());
		// Moving the clock 61 seconds ahead lets the countdown run out, so the button reads plain
		// 重新发送 again.
		Driver.later(61);
		assertEquals("重新发送", d.text("forgetr_get_yz"));
		d.click("forget_pw_check");
		// The check box switches the password field to visible text, which is the class TEXT plus
		// VISIBLE_PASSWORD input type.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) d.view("login_acount1")).getInputType());
		d.type("login_acount1", "abc123").type("login_acount2", "me@example.com")
				.type("login_pw", backend.lastMobileCode("13911112222")).click("login_go");
		seeToast("登录成功");
		assertTrue(d.top().isFinishing());
		assertTrue(d.follow() instanceof HomepageActivity);
		assertEquals("13911112222", user("mobile"));
		// A separate login with the new password shows that the backend stored the email typed in
		// the form.
		assertEquals("me@example.com", Driver.data(Driver.accountLogin("13911112222", "abc123")).get("email"));
	}

	@Test
	public void j6ResetForgottenPassword() {
		d.start(LoginActivity.class);
		d.click("login_forget");
		d.follow();
		assertEquals("忘记密码", d.text("common_head_right_txt_title"));
		d.type("login_acount", "13800000001").click("forgetr_get_yz");
		seeToast("验证码已发送");
		d.type("login_acount1", "newpass1").type("login_pw", backend.lastMobileCode("13800000001")).click("login_go");
		seeToast("登录成功");
		// A successful reset also logs the member in and opens the homepage.
		assertTrue(d.follow() instanceof HomepageActivity);
		assertEquals("车主小王", user("nickName"));
		// The old password now gives "1" and the new one "0".
		assertEquals("1", Driver.accountLogin("13800000001", "123456").get("result"));
		assertEquals("0", Driver.accountLogin("13800000001", "newpass1").get("result"));
	}

	@Test
	public void j7LogoutFromMenu() {
		Driver.loginAs("13900000007");
		d.start(HomepageActivity.class);
		assertEquals("退出当前账号", d.text("login_go"));
		d.click("login_go");
		assertFalse(App.isLogin());
		assertEquals("登录", d.text("login_go"));
		assertEquals("未登录", d.text("setting_head_name"));
		assertEquals("未登录", d.text("setting_head_email"));
		// Every counter and car text falls back to its logged-out wording, not to the last
		// member's values.
		assertEquals("已连续签到0天", d.text("setting_already"));
		assertEquals("剩余0次抽奖机会", d.text("setting_luck"));
		assertEquals("未绑定车辆", d.text("content_daijiao_car"));
		assertEquals("未查询到违章信息", d.text("content_daijiao_txt"));
	}

	@Test
	public void j8EditProfile() {
		settings("13900000008");
		assertEquals("账号设置", d.text("common_head_right_txt_title"));
		assertEquals("13900000008", d.text("setting_phone"));
		d.click("setting_name");
		assertTrue(d.follow() instanceof ActivitySettingChangeName);
		d.type("setting_change_name_input", "阿飞");
		// Two characters typed against a limit of 45 give the counter 2/45.
		assertEquals("2/45", d.text("setting_change_name_num_count"));
		d.click("common_head_right_txt_right");
		seeToast("修改成功");
		closed();
		assertEquals("阿飞", d.text("setting_name"));
		d.click("setting_email");
		d.follow();
		d.type("setting_change_name_input", "fei@example.com").click("common_head_right_txt_right");
		seeToast("修改成功");
		closed();
		assertEquals("fei@example.com", d.text("setting_email"));
		d.click("setting_brith");
		d.follow();
		// The date picker's first child holds the pickers. Children 0, 2 and 4 are set to 1990, 5
		// and 20, and the saved birthday reads 1990-05-20.
		ViewGroup row = (ViewGroup) ((ViewGroup) d.view("timePicker1")).getChildAt(0);
		((NumberPicker) row.getChildAt(0)).setValue(1990);
		((NumberPicker) row.getChildAt(2)).setValue(5);
		((NumberPicker) row.getChildAt(4)).setValue(20);
		// An HTML gateway page instead of the expected reply must count as a failed request. The
		// second press is answered normally.
		backend.replyOnce("member/setUpdateMemberInfo", "<html>502 Bad Gateway</html>");
		d.click("login_go");
		seeToast("数据请求失败");
		d.click("login_go");
		seeToast("修改成功");
		closed();
		assertEquals("1990-05-20", d.text("setting_brith"));
		d.view("setting_sex_woman").performClick();
		// The sex choice saves without opening a screen, so the test only settles and waits for
		// the toast.
		Driver.settle();
		seeToast("修改成功");
		assertEquals("1", user("sex"));
		d.click("setting_zone");
		d.follow();
		assertEquals("省份列表", d.text("common_head_right_img_title"));
		d.tap("广东省");
		d.tap("深圳市");
		closed();
		// Choosing the city closes the list screen first, so here the success toast is awaited
		// after closed().
		seeToast("修改成功");
		assertEquals("广东省-深圳市", d.text("setting_zone"));
		assertEquals("广东省-深圳市", user("areaName"));
		// A fresh login reads every edited field back from the backend, proving each change was
		// stored there and not only in App.
		Map<String, Object> data = Driver.data(Driver.accountLogin("13900000008", "123456"));
		assertEquals("阿飞", data.get("nickName"));
		assertEquals("fei@example.com", data.get("email"));
		assertEquals("1990-05-20", data.get("birthday"));
		assertEquals("1", data.get("sex"));
		assertEquals("广东省-深圳市", data.get("areaName"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void j9ChangeAvatarFromGallery() throws Exception {
		Activity s = settings("13900000009");
		d.click("setting_head_img");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择", shadowOf(dialog).getTitle().toString());
		// Item 1 of the 请选择 dialog starts a chooser for a gallery picture instead of the camera.
		shadowOf(dialog).clickOnItem(1);
		Driver.settle();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(s).peekNextStartedActivityForResult().intent.getAction());
		String port = System.getProperty("http.proxyPort");
		// ServerSocket(0) binds a free port, and try-with-resources closes it at once. Using that
		// closed port as the HTTP proxy makes the upload's connection fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			d.picture(true);
			seeToast("头像上传失败");
			// After the failure, the latest dialog, taken to be the upload's progress dialog, must
			// no longer be showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// The proxy port is put back before the retry, which must then succeed.
			System.setProperty("http.proxyPort", port);
		}
		d.click("setting_head_img");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Driver.settle();
		d.picture(true);
		seeToast("修改成功");
		String url = (String) ((Map<String, Object>) user("avatar")).get("url");
		// The url is passed as the message, so a failure prints the address that was stored.
		assertTrue(url, url.startsWith("http://carapp.example/upload/"));
		Map<String, Object> data = Driver.data(Driver.accountLogin("13900000009", "123456"));
		assertEquals(url, ((Map<String, Object>) data.get("avatar")).get("url"));
	}

	@Test
	public void j10ChangeMobile() {
		settings("13900000010");
		d.click("setting_phone");
		assertTrue(d.follow() instanceof ActivitySettingChangePhone);
		assertEquals("修改手机号码", d.text("common_head_right_txt_title"));
		d.type("setting_change_name_input1", "13900000099").click("setting_change_name_go");
		seeToast("验证码已发送");
		// Sending a code starts the same kind of countdown on this screen's button.
		assertTrue(d.text("setting_change_name_go").startsWith("重新发送("));
		d.type("setting_change_name_input", "123456").type("setting_change_name_input2", backend.lastMobileCode("13900000099"))
				.click("login_go");
		seeToast("手机号码修改成功");
		closed();
		assertEquals("13900000099", d.text("setting_phone"));
		assertEquals("0", Driver.accountLogin("13900000099", "123456").get("result"));
		// The member can now log in only with the new number; the old number gives "1".
		assertEquals("1", Driver.accountLogin("13900000010", "123456").get("result"));
	}

	@Test
	public void j11ChangePassword() {
		settings("13900000011");
		d.click("setting_pw");
		assertTrue(d.follow() instanceof ActivitySettingChangePw);
		assertEquals("修改密码", d.text("common_head_right_txt_title"));
		d.type("login_acount1", "secret77").type("login_acount2", "secret77").click("login_go");
		seeToast("密码修改成功");
		closed();
		assertEquals("0", Driver.accountLogin("13900000011", "secret77").get("result"));
		assertEquals("1", Driver.accountLogin("13900000011", "123456").get("result"));
	}

	@Test
	public void j12BindAndUnbindQqAndWechat() {
		Map<String, Object> me = Driver.loginAs("13900000012");
		d.start(SettingAcountActivity.class);
		d.click("setting_acount_other");
		assertTrue(d.follow() instanceof ActivitySettingChangeOther);
		assertEquals("第三方账号绑定", d.text("common_head_right_txt_title"));
		assertEquals("未绑定", d.text("login_qq_txt"));
		d.click("login_qq_txt");
		seeToast("绑定成功");
		assertEquals("解除绑定", d.text("login_qq_txt"));
		d.click("login_weixin_txt");
		seeToast("绑定成功");
		assertEquals("解除绑定", d.text("login_weixin_txt"));
		// The bind list read straight from the backend with the member's signed parameters must
		// hold both new bindings.
		assertEquals(2, Driver.dataList(Driver.call("member/getBindList", Driver.signedParams(me))).size());
		d.click("login_qq_txt");
		seeToast("解除绑定成功");
		assertEquals("未绑定", d.text("login_qq_txt"));
		d.click("login_weibo_txt");
		// Weibo starts unbound, and pressing it here must leave the label at 未绑定.
		assertEquals("未绑定", d.text("login_weibo_txt"));
		// a new visit reads the bindings from the backend
		d.start(ActivitySettingChangeOther.class);
		// WeChat's state arrives with a reply, so it is awaited. QQ already shows 未绑定 when that
		// reply arrives.
		see("login_weixin_txt", "解除绑定");
		assertEquals("未绑定", d.text("login_qq_txt"));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void loginFormChecksInOrderThenServerMessage() {
		d.start(LoginActivity.class);
		d.type("login_pw", "123456").click("login_go");
		// Form checks show their toast before any request, so Driver.toast() is read at once,
		// without waiting.
		assertEquals("请输入帐号", Driver.toast());
		// Ten digits are one short of a mobile number, so the account tick stays invisible.
		d.type("login_acount", "1380000000").click("login_go");
		assertEquals("请输入正确的手机号码", Driver.toast());
		assertEquals(View.INVISIBLE, d.view("login_acount_ok").getVisibility());
		d.type("login_acount", "13800000001").type("login_pw", "").click("login_go");
		assertEquals("请输入密码", Driver.toast());
		d.type("login_pw", "654321").click("login_go");
		// Only a well-formed form reaches the backend, and its wrong-password message leaves the
		// user logged out.
		seeToast("账号或密码错误");
		assertFalse(d.top().isFinishing());
		assertFalse(App.isLogin());
	}

	@Test
	public void registerFormChecksAndSmsCode() {
		d.start(RegActivity.class);
		d.click("forgetr_get_yz");
		assertEquals("请输入手机号码", Driver.toast());
		d.type("login_acount", "23911112222").click("forgetr_get_yz");
		assertEquals("请输入正确的手机号码", Driver.toast());
		d.type("login_acount", "13800000001").click("forgetr_get_yz");
		seeToast("该手机号已注册");
		// A refused number starts no countdown, so the button stays enabled.
		assertTrue(d.view("forgetr_get_yz").isEnabled());
		d.type("login_acount", "").click("login_go");
		assertEquals("请输入手机号码", Driver.toast());
		d.type("login_acount", "1391111222").click("login_go");
		assertEquals("请输入正确的手机号码", Driver.toast());
		d.type("login_acount", "13911112222").click("login_go");
		assertEquals("请输入密码", Driver.toast());
		d.type("login_acount1", "12345").click("login_go");
		assertEquals("请输入6-16的密码", Driver.toast());
		d.type("login_acount1", "abc123").click("login_go");
		assertEquals("请输入验证码", Driver.toast());
		d.type("login_pw", "123456").click("login_go");
		// No code has been sent yet, so any typed code is refused before a request.
		assertEquals("验证码错误", Driver.toast());
		d.click("forgetr_get_yz");
		seeToast("验证码已发送");
		String code = backend.lastMobileCode("13911112222");
		// The expression picks whichever of 000000 and 000001 differs from the sent code, so the
		// typed code is sure to be wrong.
		d.type("login_pw", code.equals("000000") ? "000001" : "000000").click("login_go");
		assertEquals("验证码错误", Driver.toast());
		// the code belongs to the mobile it was sent to
		d.type("login_acount", "13911113333").type("login_pw", code).click("login_go");
		// The right code typed for a different number is refused by the backend, and that number
		// stays unregistered, since its login gives "1".
		seeToast("验证码错误或已过期");
		assertFalse(d.top().isFinishing());
		assertEquals("1", Driver.accountLogin("13911113333", "abc123").get("result"));
	}

	@Test
	public void changeMobileChecks() {
		settings("13900000021");
		d.click("setting_phone");
		d.follow();
		d.click("login_go");
		assertEquals("请输入手机号码", Driver.toast());
		d.type("setting_change_name_input1", "139000000").click("login_go");
		assertEquals("请输入正确的手机号码", Driver.toast());
		d.type("setting_change_name_input1", "13800000001").click("login_go");
		// The order of checks is mobile, then code, and only then password.
		assertEquals("请输入验证码", Driver.toast());
		d.type("setting_change_name_input2", "123456").click("login_go");
		assertEquals("验证码错误", Driver.toast());
		d.click("setting_change_name_go");
		// A number already held by another member is refused when the code is requested.
		seeToast("该手机号已被使用");
		d.type("setting_change_name_input1", "13900000098").click("setting_change_name_go");
		seeToast("验证码已发送");
		// the password is checked by the backend only
		d.type("setting_change_name_input", "wrong1").type("setting_change_name_input2", backend.lastMobileCode("13900000098"))
				.click("login_go");
		seeToast("密码错误");
		// A wrong password leaves the stored mobile unchanged.
		assertEquals("13900000021", user("mobile"));
	}

	@Test
	public void profileFormChecks() {
		settings("13900000022");
		d.click("setting_name");
		d.follow();
		// The nickname field's hint shows the member's mobile number.
		assertEquals("13900000022", ((TextView) d.view("setting_change_name_input")).getHint().toString());
		d.click("common_head_right_txt_right");
		assertEquals("输入的昵称不能为空", Driver.toast());
		assertFalse(d.top().isFinishing());
		// Leaving with back instead of saving is needed because the name screen stays open after
		// its refusal.
		d.back();
		d.click("setting_email");
		d.follow();
		d.click("common_head_right_txt_right");
		assertEquals("请输入邮箱", Driver.toast());
		d.type("setting_change_name_input", "fei@example").click("common_head_right_txt_right");
		assertEquals("请输入正确的邮箱", Driver.toast());
		assertFalse(d.top().isFinishing());
		// The refused email leaves the stored email empty.
		assertEquals("", user("email"));
	}

	@Test
	public void callWithWrongSignIsRefused() {
		Map<String, Object> other = Driver.loginAs("13900000023");
		Driver.loginAs("13900000024");
		// the stored uid with another member's sign
		App.saveUserPar("sign", other.get("sign"));
		d.start(ActivitySettingChangePw.class);
		d.type("login_acount1", "secret77").type("login_acount2", "secret77").click("login_go");
		seeToast("请先登录");
		assertFalse(d.top().isFinishing());
		assertEquals("0", Driver.accountLogin("13900000024", "123456").get("result"));
		// Neither member's password changed: both still log in with 123456.
		assertEquals("0", Driver.accountLogin("13900000023", "123456").get("result"));
	}

	@Test
	public void passwordRules() {
		Driver.loginAs("13900000025");
		d.start(ActivitySettingChangePw.class);
		d.click("login_go");
		assertEquals("请输入密码", Driver.toast());
		d.type("login_acount1", "12345").click("login_go");
		assertEquals("请输入6-16的密码", Driver.toast());
		d.type("login_acount1", "abcdef").type("login_acount2", "abcdeg").click("login_go");
		assertEquals("输入的密码不一致", Driver.toast());
		assertFalse(d.top().isFinishing());
		d.start(ForgetActivity.class);
		d.type("login_acount", "13900000025").type("login_acount1", "12345").click("login_go");
		// The reset form gives its own length message, 6-32, not the 6-16 of the change-password
		// form.
		assertEquals("请输入6-32位密码", Driver.toast());
		d.type("login_acount1", "abcdef").click("login_go");
		assertEquals("请输入验证码", Driver.toast());
		// None of the refused forms changed the password.
		assertEquals("0", Driver.accountLogin("13900000025", "123456").get("result"));
	}
}
