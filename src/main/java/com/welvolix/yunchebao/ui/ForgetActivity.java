/*
 * Drives the forgotten-password screen: the user requests an SMS code, sets a new password with
 * that code, and is then logged in automatically. Clicks are validated in checkUploadCode and
 * checkUpload, which post message 1 or 2 to mHandler. Each message builds a JSON request for
 * handleHttp, and the reply comes back to mHandler as REQUEST_OK_1008611 with a bundle. The
 * bundle's "value" selects the follow-up: start the resend countdown, send a login request
 * (message 3), or store the session and open the home screen. The shared field data carries the
 * code reply into the later checks.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.fragment.ContentFragment;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.BuildInfoUtils;
import com.zzy.zzyutils.utils.RegularExpressionsUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ForgetActivity extends MyBaseActivity {
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.login_acount_ok)
	private ImageView img_login_ok;
	@ViewInject(R.id.login_acount)
	private EditText edit_acount;
	@ViewInject(R.id.login_acount1)
	private EditText edit_pw;
	@ViewInject(R.id.login_pw)
	private EditText edit_yz;
	@ViewInject(R.id.forgetr_get_yz)
	private Button but_yz;
	@ViewInject(R.id.forget_pw_check)
	private CheckBox check_box;

	/**
	 * Holds the "data" object of the last accepted reply; checkUpload compares the typed code with
	 * its "code" entry and message 2 sends its "codeId", so a code request must succeed before
	 * submitting.
	 */
	private HashMap<String, String> data;
	/**
	 * Created in init and started only when the server accepts a code request; it disables the
	 * resend button until it finishes.
	 */
	private TimeCount timeCount;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_ERROR_10086:// 关闭进度条
				dismissDialog();
				break;
			case MyRequestCallBack.REQUEST_OK_1008611: // 接收到数据
				try {
					
					Bundle bundle = (Bundle) msg.obj;
					String net = StringUtils.getString(bundle.getString("net"))
							.trim();
					// Selects the reply type: 0 for the code request, which carries no bundle, 2
					// for the password reset and 3 for the login.
					int flag = bundle.getInt("value");
					HashMap<String, Object> map = (HashMap<String, Object>) Json
							.fromJson(net);
					// A rejected result of any type only shows the server message and changes no
					// state.
					if (checkState(StringUtils.getString(map.get("result")))) {
						data = (HashMap<String, String>) map.get("data");
						if (flag == 0) {
							Toast(StringUtils.getString(map.get("message")));
							timeCount.start();
						} else if (flag == 2) {
							// After a reset succeeds, stored preferences are wiped and the
							// returned user data saved, then message 3 logs in with the mobile
							// number and new password still in the fields.
							App.getSharedPreferences().edit().clear().commit();
							App.setUserPar(Json.toJson(map.get("data")));
							mHandler.sendEmptyMessage(3);
						
						} else if (flag == 3) {
							Toast(StringUtils.getString(map.get("message")));
							App.setUserPar(Json.toJson(map.get("data")));
							// The push alias is the device IMEI, matching the deviceID and
							// deviceToken sent in the login request.
							JPushInterface.setAlias(App.getContext(),
									StringUtils.getString(BuildInfoUtils.getIMEI(App.getContext())), null);
							// Two broadcasts let other screens reload for the newly logged-in user
							// before this screen is replaced by the home screen.
							Intent intent4 = new Intent();
							intent4.setAction(ContentFragment.LOGIN_REFRESH);
							sendBroadcast(intent4);
							// 刷新违章查询
							Intent intent5 = new Intent();
							intent5.setAction(ActivityWeizSearchList.LOGIN_REFRESH);
							sendBroadcast(intent5);
							startActivity(new Intent(ForgetActivity.this, HomepageActivity.class));
							finish();
						}
					} else {
						Toast(StringUtils.getString(map.get("message")));
					}

				} finally {
					// Runs even when JSON parsing or a cast throws, so the progress dialog never
					// stays open.
					dismissDialog();
				}
				break;
			case 1:// 获取验证码

				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("mobile",
						StringUtils.getString(edit_acount.getText()));
				parameters.put("type", "2");
				HashMap<String, Object> resuest = new HashMap<String, Object>();
				resuest.put("client", App.isTabletDevice() + "");
				resuest.put("method", "public/getMobileCode");
				resuest.put("parameters", parameters);
				// Sent without a bundle, unlike messages 2 and 3; its reply is handled by the flag
				// 0 branch.
				handleHttp(Json.toJson(resuest), mHandler, "", "正在获取验证码",  false);
				break;
			case 2:// 提交
				Bundle bundle2 = new Bundle();
				// Tags the reply so the handler takes the flag 2 branch.
				bundle2.putInt("value", 2);
				HashMap<String, String> parameters2 = new HashMap<String, String>();
				parameters2.put("mobile",
						StringUtils.getString(edit_acount.getText()));
				parameters2.put("newPassword",
						StringUtils.getString(edit_pw.getText()));
				parameters2.put("mobileCode",
						StringUtils.getString(edit_yz.getText()));
				parameters2.put("codeId",
						StringUtils.getString(data.get("codeId")));
				HashMap<String, Object> resuest2 = new HashMap<String, Object>();
				resuest2.put("client", App.isTabletDevice() + "");
				resuest2.put("method", "member/findPassword");
				resuest2.put("parameters", parameters2);
				handleHttp(Json.toJson(resuest2), mHandler, "", "正在提交数据",
						 false, bundle2);
				break;

			case 3:// 登录
				/*----设置参数解析返回数据等----*/
				Bundle bundle3 = new Bundle();
				bundle3.putInt("value", 3);
				HashMap<String, String> parameters3 = new HashMap<String, String>();
				parameters3.put("mobile", StringUtils.getString(edit_acount.getText()));
				parameters3.put("password", StringUtils.getString(edit_pw.getText()));
				parameters3.put("deviceName", BuildInfoUtils.getMobileName());
				parameters3.put("deviceOS", BuildInfoUtils.getMobileOSVersion());
				parameters3.put("deviceID", BuildInfoUtils.getIMEI(ForgetActivity.this));
				parameters3.put("deviceType", BuildInfoUtils.getMobileType());
				parameters3.put("deviceToken", BuildInfoUtils.getIMEI(ForgetActivity.this));
				
				HashMap<String,Object> resuest3=new HashMap<String,Object>();
				resuest3.put("client", App.isTabletDevice()+"");
				resuest3.put("method", "member/accountLogin");
				resuest3.put("parameters", parameters3);
				handleHttp(StringUtils.getString(Json.toJson(resuest3)), mHandler, "", "正在请求数据", false,bundle3);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and init runs after both, when the injected
		// view fields are read.
		setContentView(R.layout.activity_forget);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		txt_title.setText("忘记密码");
		data = new HashMap<String, String>();
		// 60 seconds in total, one tick per second.
		timeCount = new TimeCount(60000, 1000);
	}

	@Override
	@OnClick({ R.id.login_go, R.id.forgetr_get_yz,
			R.id.common_head_right_txt_back, R.id.forget_pw_check })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_pw_check:
			if (check_box.isChecked()) {
				// 显示密码
				edit_pw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				// 隐藏密码
				edit_pw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			 // Keeps the cursor at the end of the password after its input type changes.
			 edit_pw.setSelection(edit_pw.getText().length());
			break;
		case R.id.login_go:
			checkUpload();
			break;
		case R.id.forgetr_get_yz:
			checkUploadCode();
			break;
		case R.id.common_head_right_txt_back:
			finish();
			break;
		}
	}

	/**
	 * Only the mobile number is checked: it must be non-empty and match
	 * RegularExpressionsUtils.checkMobile before message 1 is posted.
	 */
	private void checkUploadCode() {
		if (!StringUtils.checkNull(edit_acount.getText().toString())) {
			Toast("请输入手机号码");
		} else if (!RegularExpressionsUtils.checkMobile(StringUtils
				.getString(edit_acount.getText()))) {
			Toast("请输入正确的手机号码");
		} else {// 验证通过，发送给服务器
			mHandler.sendEmptyMessage(1);

		}
	}

	/**
	 * Checks run in order and stop at the first failure, showing one toast; only when all pass is
	 * message 2 posted.
	 */
	private void checkUpload() {
		if (!StringUtils.checkNull(edit_acount.getText().toString())) {
			Toast("请输入手机号码");

		} else if (!RegularExpressionsUtils.checkMobile(StringUtils
				.getString(edit_acount.getText()))) {
			Toast("请输入正确的手机号码");

		} else if (!StringUtils.checkNull(edit_pw.getText().toString())) {
			Toast("请输入密码");

		}else if (!(StringUtils.getString(edit_pw.getText().toString()).length() >= 6 && StringUtils.getString(edit_pw.getText().toString()).length() <= 16)) {
			Toast("请输入6-32位密码");

		} else if (!StringUtils.checkNull(edit_yz.getText().toString())) {
			Toast("请输入验证码");

		} else if (!Strings.equals(
				StringUtils.getString(edit_yz.getText()),
				StringUtils.getString(data.get("code")))) {
			Toast("验证码错误");

		} else {// 验证通过，发送给服务器
			mHandler.sendEmptyMessage(2);

		}
	}

	/**
	 * Drives the resend button: onTick disables it and shows the seconds left, and onFinish
	 * enables it again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			but_yz.setText("重新发送");
			but_yz.setClickable(true);
			but_yz.setEnabled(true);
			but_yz.setBackgroundColor(getResources().getColor(R.color.but_click_normal));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division floors the remaining time, e.g. 59400 ms shows 59.
			but_yz.setText("重新发送(" + millisUntilFinished / 1000 + ")");
			but_yz.setClickable(false);
			but_yz.setEnabled(false);
			but_yz.setBackgroundColor(Color.parseColor("#DADADA"));
		}
	}
}
