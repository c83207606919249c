/*
 * Lets the user edit a nickname, with a live character counter, and sends it as a member-info
 * update. init sets up the header and a TextWatcher that refreshes the counter after each edit.
 * The "完成" button runs checkUpload, which posts message 1 to mHandler when the text is not empty.
 * The same handler sends the JSON request and reads its reply; on success it saves the name under
 * "nickName" and closes the screen.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * 昵称设置
 */
public class ActivitySettingChangeName extends MyBaseActivity {
	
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
		txt_title.setText("填写昵称");
		txt_right.setText("完成");
		
		// The current nickname is read from the "nickName" user parameter, the key saved on
		// success, and shown only as a hint.
		edit_input.setHint(StringUtils.getString(App.getUserPar().get("nickName")));
		edit_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged sees the full text after each edit, so the counter is
				// recomputed from the whole string rather than from the change.
				String str = s.toString();
				if (StringUtils.checkNull(str))
				{
					// Typing "abc" shows "3/45". Length counts UTF-16 chars, so each Chinese
					// character counts as 1. The 45 is only shown here and is not checked against.
					tv_input_count.setText(String.valueOf(str.length())+"/45");
				}else {
					// Empty text shows "0/45"; this also covers any other case where checkNull
					// returns false.
					tv_input_count.setText("0/45");
				}
			}
		});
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
				mapLettle.put("nickname",StringUtils.getString(edit_input.getText()));
				mapLettle.put("email",StringUtils.getString(""));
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
				// mHandler is given as the callback, so the server's reply comes back to this
				// switch as REQUEST_OK_1008611 or REQUEST_ERROR_10086.
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "正在请求数据", false);
				break;
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:	
				try {
					String netString = StringUtils.getString(((Bundle) msg.obj).getString("net")).trim();
					// The "net" string is taken from the Bundle in msg.obj and parsed as a JSON
					// object into a map.
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					
					if (checkState(StringUtils.getString(netHashMap.get("result"))))
					{
						Toast(StringUtils.getString(netHashMap.get("message")));
						// The new name is stored only after checkState accepts the "result" value,
						// so a rejected update leaves the local copy as it was.
						App.saveUserPar("nickName", StringUtils.getString(edit_input.getText()));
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

	private void checkUpload() {
		// Empty input is stopped here with a message and no request is sent; any non-empty text,
		// even spaces only, if checkNull accepts it, posts message 1.
		if (!StringUtils.checkNull(edit_input.getText().toString()))
		{
			Toast("输入的昵称不能为空");
		}else {
			mHandler.sendEmptyMessage(1);
		}
	}
	
}
