/*
 * Lets the user enter a new email, checks it, and sends it as a member-info update. It reuses the
 * nickname layout, with the character counter hidden. checkUpload validates the text before
 * posting message 1 to mHandler. The handler builds the JSON request and also receives its reply.
 * On success, the typed email is saved in App's user parameters and the screen closes.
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
import com.zzy.zzyutils.utils.RegularExpressionsUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.nutz.json.Json;

/**
 * 邮箱设置
 */
public class ActivitySettingChangeEmail extends MyBaseActivity {

	@ViewInject(R.id.setting_change_name_num_count)
	private TextView tv_input_count;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView txt_right;
	
	@ViewInject(R.id.setting_change_name_input)
	private EditText edit_input;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_change_name);
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init()
	{
		txt_title.setText("填写邮箱");
		txt_right.setText("完成");
		
		// INVISIBLE hides the counter but keeps its space in the shared layout.
		tv_input_count.setVisibility(View.INVISIBLE);
		// The stored email is shown only as a hint, so the field itself starts empty.
		edit_input.setHint(StringUtils.getString(App.getUserPar().get("email")));
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{	
			case 1:
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				//获取用户  参数
				mapLettle.put("nickname",StringUtils.getString(""));
				// Only email is filled in. The other profile fields go out empty, with uid and
				// sign from the stored user parameters.
				mapLettle.put("email",StringUtils.getString(edit_input.getText()));
				mapLettle.put("avatar",StringUtils.getString(""));
				mapLettle.put("provinceId",StringUtils.getString(""));
				mapLettle.put("cityId",StringUtils.getString(""));
				mapLettle.put("sex",StringUtils.getString(""));
				mapLettle.put("birthday",StringUtils.getString(""));
				mapLettle.put("uid",StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign",StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice()+"");
				map.put("method", "member/setUpdateMemberInfo");
				map.put("parameters", mapLettle);
				// mHandler is passed as the callback, so the server's answer returns here as
				// REQUEST_OK_1008611 or REQUEST_ERROR_10086.
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "正在请求数据", false);
				break;
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:	
				try {
					String netString = StringUtils.getString(((Bundle) msg.obj).getString("net")).trim();
					// The reply text comes from the "net" key of the Bundle in msg.obj and is
					// parsed as a JSON object.
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					
					if (checkState(StringUtils.getString(netHashMap.get("result"))))
					{
						// The saved value is read from the field again when the reply arrives, not
						// at the moment the request was sent.
						App.saveUserPar("email", StringUtils.getString(edit_input.getText()));
						Toast(StringUtils.getString(netHashMap.get("message")));
						finish();
					}else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally {
					dismissDialog();
				}	
				// the dialog is dismissed once more, as on message 10086
				dismissDialog();
				break;	
			default:
				break;
			
			}
		}
	};
	
	@Override
	@OnClick({R.id.common_head_right_txt_back,R.id.common_head_right_txt_right})
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.common_head_right_txt_right:
			checkUpload();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: empty text first, then the format check from
	 * RegularExpressionsUtils.checkEmail, and only then the request. For example, "abc" passes the
	 * first check but fails the second.
	 */
	private void checkUpload() {
		// checkNull returns true when the text has content, so the negation catches empty input.
		if (!StringUtils.checkNull(edit_input.getText().toString()))
		{
			Toast("请输入邮箱");
		}else if (!RegularExpressionsUtils.checkEmail(StringUtils.getString(edit_input.getText())))
		{
			Toast("请输入正确的邮箱");
		}else {
			mHandler.sendEmptyMessage(1);
		}
	}
}
