/*
 * Sends user feedback text to the server as the "member/setSuggest" call. The header's right
 * button checks that the input is not empty and posts message 1 to mHandler. Case 1 builds the
 * JSON request from the text, the user id, a fixed client version and the OS version, then hands
 * it to handleHttp along with mHandler itself. The reply is read in the REQUEST_OK case as a JSON
 * string under "net". Its "result" decides, through checkState, whether the screen finishes, and
 * its "message" is shown as a toast in both branches.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.BuildInfoUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.nutz.json.Json;

/**
 * 意见反馈
 * 
 *
 */
public class ActivityFeedBack extends MyBaseActivity {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;// 标题
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView txt_right;// 完成
	@ViewInject(R.id.setting_change_name_input)
	private EditText edit_input;// 输入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		txt_title.setText("意见反馈");
		txt_right.setText("完成");
	}

	@OnClick({ R.id.common_head_right_txt_right, R.id.common_head_right_txt_back })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.common_head_right_txt_right:
			checkUpload();
			break;
		}
	}

	/**
	 * 检查上传
	 */
	private void checkUpload() {
		// checkNull is used here as a has-content test, so the negated check catches empty input.
		if (!StringUtils.checkNull(edit_input.getText().toString())) {
			Toast("请输入意见内容");
			return;
		}
		mHandler.sendEmptyMessage(1);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			HashMap<String, Object> map;
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle data = (Bundle) msg.obj;
					String netString = StringUtils.getString(data
							.getString("net")).trim();
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					// On success the server message is shown and the screen closes; otherwise the
					// same message is shown and the text stays for another try.
					if (checkState(StringUtils.getString(netHashMap
							.get("result")))) {
						Toast(StringUtils.getString(netHashMap.get("message")));
						finish();
					} else {

						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally {
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case 1:
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("content",
						StringUtils.getString(edit_input.getText()));
				mapLettle.put("uid",
						StringUtils.getString(App.getUserPar().get("uid")));
				// clientVer is always the literal "1.0" and is not read from the app.
				mapLettle.put("clientVer", StringUtils.getString("1.0"));
				mapLettle.put("osVer",
						BuildInfoUtils.getMobileOSVersion());
				map = new HashMap<String, Object>();
				// client is the device type as text, "2" for a tablet or "1" for a phone.
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "member/setSuggest");
				map.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler,
						"", "正在请求数据", false);
				break;
			}
		};
	};
}
