/*
 * Lets a signed-in user set a new password. The button handler checks the two entry fields, then
 * posts message 1 to mHandler. The handler builds the member/setUpdatePassword request with the
 * user's uid and sign and sends it through the base class's handleHttp. The reply comes back to
 * the same handler as REQUEST_OK_1008611, with the JSON text stored under "net". On success it
 * shows the server message and closes the screen; on any other result it shows the message and
 * stays.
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
import com.zzy.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivitySettingChangePw extends MyBaseActivity{
	@ViewInject(R.id.login_acount1)
	private EditText edit_new;
	@ViewInject(R.id.login_acount2)
	private EditText edit_agin;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_change_pw);
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * Runs the checks in order and stops at the first one that fails: an empty new password, a
	 * length outside 6 to 16 characters, or two fields that differ. For example, a length of 5
	 * fails, 6 and 16 pass, and 17 fails. The request is queued only when all three checks pass.
	 */
	private void checkUpload(){
		if(!StringUtils.checkNull(edit_new.getText().toString())){
			Toast("请输入密码");
		}else if(!(StringUtils.getString(edit_new.getText().toString()).length()>=6&&StringUtils.getString(edit_new.getText().toString()).length()<=16)){
			Toast("请输入6-16的密码");
		}else if(!Strings.equals(StringUtils.getString(edit_new.getText().toString()), StringUtils.getString(edit_agin.getText().toString()))){
			Toast("输入的密码不一致");
		}
		else {
			mHandler.sendEmptyMessage(1);
		}
	}
	private void init() {
		txt_title.setText("修改密码");
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("newPassword", StringUtils.getString(edit_new.getText()));
				mapLettle.put("confirmPassword", StringUtils.getString(edit_agin.getText()));
				mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
				HashMap<String, Object> map = new HashMap<String, Object>();
				// client carries App.isTabletDevice() as the text "true" or "false".
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "member/setUpdatePassword");
				map.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "正在请求数据",false);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611://网络请求返回
				try {
					// The reply text is trimmed before it is parsed. The dismissDialog call in
					// finally closes the progress dialog even if the parsing or the casts throw.
					String netString = StringUtils.getString(((Bundle) msg.obj).getString("net")).trim();//记得.trim()
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("result")))) {
						Toast(StringUtils.getString(netHashMap.get("message")));
						finish();
					}else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally {
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	@OnClick({R.id.forget_pw_check, R.id.common_head_right_txt_back, R.id.login_go})
	public void onClick(View view) {
		 // forget_pw_check is also bound to this method but has no case, so its clicks reach
		 // default and do nothing here.
		 switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.login_go:
			checkUpload();
			break;
		default:
			break;
		}
	}
}
