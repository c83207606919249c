/*
 * Changes the account's phone number in two server calls. The code button validates the number and
 * sends a code request. Its reply is kept in data and starts a 60-second countdown that locks the
 * button. Submit checks the typed code against data's "code" locally, then sends the password, new
 * number, code and data's codeId. On success, the new number is saved in App's user parameters and
 * the screen closes. Both replies come back through mHandler and are told apart by the "value" int
 * in the reply bundle, which the change request sets to 2.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.RegularExpressionsUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * 修改手机号
 */
public class ActivitySettingChangePhone extends MyBaseActivity {
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.setting_change_name_input)
	private EditText edit_pw;
	@ViewInject(R.id.setting_change_name_input1)
	private EditText edit_phone;// 手机号码
	@ViewInject(R.id.setting_change_name_input2)
	private EditText edit_code;// 验证码
	@ViewInject(R.id.setting_change_name_go)
	private Button but_code;// 获取短信验证码按钮

	private TimeCount timeCount;

	/**
	 * Reply data of the last code request; null until one succeeds, which blocks submitting.
	 */
	private HashMap<String, String> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_change_phone);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		txt_title.setText("修改手机号码");
		// The current number is shown only as a hint, so the field starts empty and the new number
		// must be typed.
		edit_phone.setHint(StringUtils.getString(App.getUserPar().get("mobile")));
		// 60000 ms in total with 1000 ms ticks gives one label update per second.
		timeCount = new TimeCount(60000, 1000);
	}

	/**
	 * 获取验证码
	 */
	private void checkUploadCode() {
		if (!StringUtils.checkNull(edit_phone.getText().toString())) {
			Toast("请输入手机号码");
		} else if (!RegularExpressionsUtils.checkMobile(StringUtils.getString(edit_phone.getText()))) {
			Toast("请输入正确的手机号码");
		} else {
			// Only a well-formed number reaches message 1; the countdown starts later, once the
			// server confirms.
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 校验输入并提交
	 */
	private void checkUpload() {
		if (!StringUtils.checkNull(edit_phone.getText().toString())) {
			Toast("请输入手机号码");
		} else if (!RegularExpressionsUtils.checkMobile(StringUtils.getString(edit_phone.getText()))) {
			Toast("请输入正确的手机号码");
		} else if (!StringUtils.checkNull(edit_code.getText().toString())) {
			Toast("请输入验证码");
		} else if (data == null || !Strings.equals(StringUtils.getString(edit_code.getText()), StringUtils.getString(data.get("code")))) {
			Toast("验证码错误");
		} else {
			// Reaching message 2 guarantees data is non-null, which the handler's codeId lookup
			// relies on.
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back, R.id.setting_change_name_go, R.id.login_go })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:// 返回
			finish();
			break;
		case R.id.setting_change_name_go:// 获取验证码
			checkUploadCode();
			break;
		case R.id.login_go:// 提交
			checkUpload();
			break;
		default:
			break;
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button once the countdown ends, so a new code can be requested.
			but_code.setText("重新发送");
			but_code.setClickable(true);
			but_code.setEnabled(true);
			but_code.setBackgroundColor(getResources().getColor(R.color.but_click_normal));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division of the remaining milliseconds: 42500 ms shows "重新发送(42)".
			but_code.setText("重新发送" + "(" + millisUntilFinished / 1000 + ")");
			but_code.setClickable(false);
			but_code.setEnabled(false);
			but_code.setBackgroundColor(Color.parseColor("#DADADA"));
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 发送短信
			{
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("mobile", StringUtils.getString(edit_phone.getText()));
				mapLettle.put("type", "3");

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "public/getMobileCode");
				map.put("parameters", mapLettle);

				handleHttp(Json.toJson(map), mHandler, "", "正在获取验证码", false);
			}
				break;
			case 2:// 提交修改手机号
			{
				Bundle bun = new Bundle();
				// value 2 marks the reply as the change request; the code request passes no
				// bundle.
				bun.putInt("value", 2);
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("password", StringUtils.getString(edit_pw.getText()));
				mapLettle.put("mobile", StringUtils.getString(edit_phone.getText()));
				mapLettle.put("mobileCode", StringUtils.getString(edit_code.getText()));
				mapLettle.put("codeId", StringUtils.getString(data.get("codeId")));
				mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "member/setUpdateMemberMobile");
				map.put("parameters", mapLettle);

				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "正在请求数据", false, bun);
			}
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:// 通过
				try {
					Bundle bun = (Bundle) msg.obj;
					String netString = StringUtils.getString(bun.getString("net")).trim();
					int flag = bun.getInt("value");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("result")))) {
						// flag 0 is taken as the code reply: its data map is kept for checkUpload,
						// and the countdown starts only now.
						if (flag == 0) {
							data = ((HashMap<String, String>) netHashMap.get("data"));
							Toast(StringUtils.getString(netHashMap.get("message")));
							timeCount.start();
						} else {
							Toast(StringUtils.getString(netHashMap.get("message")));
							// Saves the number still in the field, which is the one just sent.
							App.saveUserPar("mobile", StringUtils.getString(edit_phone.getText()));
							finish();
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally {
					// The dialog is dismissed even if parsing or a cast throws.
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		};
	};
}
