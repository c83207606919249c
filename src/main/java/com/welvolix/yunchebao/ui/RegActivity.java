/*
 * Drives a phone-number registration screen that then logs the new account in. The "get code"
 * button validates the number and posts message 1, which requests an SMS code; when that reply
 * succeeds, the returned map is kept in data and a 60-second countdown locks the button. The
 * submit button validates the form against that stored code and posts message 2, which registers
 * the account. When registration succeeds, message 3 logs in with the same credentials. When login
 * succeeds, the user is stored, refresh broadcasts are sent and the home screen opens. Every
 * server reply returns to mHandler, tagged by the Bundle "value" given to handleHttp.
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

public class RegActivity extends MyBaseActivity {
	
	/**
	 * Starts empty in init and is replaced by the "data" map of each successful code reply;
	 * checkUpload compares its "code" with the typed code, and registration sends its "codeId".
	 */
	private HashMap<String, String> data;

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;

	@ViewInject(R.id.common_head_right_txt_right)
	private TextView txt_right;
	
	@ViewInject(R.id.forget_pw_check)
	private CheckBox check_box;

	@ViewInject(R.id.login_acount)
	private EditText edit_acount;
	
	@ViewInject(R.id.login_acount_ok)
	private ImageView img_login_ok;
	
	@ViewInject(R.id.login_acount1)
	private EditText edit_pw;
	
	@ViewInject(R.id.login_acount2)
	private EditText edit_Email;
	
	@ViewInject(R.id.login_pw)
	private EditText edit_yz;

	@ViewInject(R.id.forgetr_get_yz)
	private Button but_yz;

	
	/**
	 * Shared by the code reply, which starts it, and by the button it disables until it finishes.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The layout is set before super.onCreate, so it is already in place while the base
		// class's onCreate runs.
		setContentView(R.layout.activity_reg);
		super.onCreate(savedInstanceState);
		init();

	}
	/**
	 * Only checks the phone number; the code request itself is built in handler case 1.
	 */
	private void checkUploadCode() {
		if (!StringUtils.checkNull(edit_acount.getText().toString())) {
			Toast("请输入手机号码");
		} else if (!RegularExpressionsUtils.checkMobile(
				StringUtils.getString(edit_acount.getText()))) {
			Toast("请输入正确的手机号码");
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * Checks run in order and only the first failure is shown. The password must be 6 to 16
	 * characters inclusive, so 5 fails and 16 passes. The typed code is compared locally with the
	 * code from the last code reply, so a code must have been requested first.
	 */
	private void checkUpload() {
		if (!StringUtils.checkNull(edit_acount.getText().toString())) {
			Toast("请输入手机号码");
		} else if (!RegularExpressionsUtils.checkMobile(
				StringUtils.getString(edit_acount.getText()))) {
			Toast("请输入正确的手机号码");
		}else if(!StringUtils.checkNull(edit_pw.getText().toString())){
			Toast("请输入密码");
		} else if (StringUtils.getString(edit_pw.getText().toString()).length()<6||StringUtils.getString(edit_pw.getText().toString()).length()>16){
			Toast("请输入6-16的密码");
		} else if (!StringUtils.checkNull(edit_yz.getText().toString())) {
			Toast("请输入验证码");
		}else if (!Strings.equals(StringUtils.getString(edit_yz.getText()), StringUtils.getString(data.get("code")))) {
			Toast("验证码错误");
		}else {
			mHandler.sendEmptyMessage(2);
		}
	}
	private void init() {
		txt_title.setText("注册");
		txt_right.setText("登录");
		// Empty until a code reply arrives, so the code comparison in checkUpload cannot succeed
		// before then.
		data = new HashMap<String, String>();
		img_login_ok.setVisibility(View.GONE);
		
		// Runs 60000 ms in total with a tick every 1000 ms.
		timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象  

	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back,
		R.id.common_head_right_txt_right, 
		R.id.login_go,R.id.reg_agrement,
		R.id.forgetr_get_yz, R.id.forget_pw_check })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		// The checkbox switches the password field between visible and hidden text on every click.
		case R.id.forget_pw_check:
			if(check_box.isChecked()){
				edit_pw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}else{
				edit_pw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		case R.id.common_head_right_txt_right:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.login_go:
			checkUpload();
		
			break;
		case R.id.forgetr_get_yz:
			checkUploadCode();
			break;
		case R.id.reg_agrement:
			Intent mIntent=new Intent(this, ActivityAgreement.class);
			mIntent.putExtra("title", "注册协议");
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}
	
	/**   
	 * 定时器
	 */  
	class TimeCount extends CountDownTimer {        
	
	    public TimeCount(long millisInFuture, long countDownInterval) {     
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔    
	    }        
	    @Override  
	    public void onFinish() {//计时完毕时触发 
	        but_yz.setText("重新发送");  
	        but_yz.setClickable(true);
	        but_yz.setEnabled(true);
	        but_yz.setBackgroundColor(getResources().getColor(R.color.but_click_normal));
	    }  
	    @Override  
	    public void onTick(long millisUntilFinished){//计时过程显示    
	        // Shows whole seconds left, truncated; for example, 59400 ms left shows 59.
	        but_yz.setText("重新发送(" + millisUntilFinished / 1000 +")");  
	        but_yz.setClickable(false);  
	        but_yz.setEnabled(false);  
	        but_yz.setBackgroundColor(Color.parseColor("#DADADA"));
	    }  
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case 1:
				HashMap<String, String> mapLettle1 = new HashMap<String, String>();
				mapLettle1.put("mobile", StringUtils.getString(edit_acount.getText()));
				mapLettle1.put("type", "1");
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put("client", App.isTabletDevice() + "");
				map2.put("method", "public/getMobileCode");
				map2.put("parameters", mapLettle1);
				// No Bundle is passed here, unlike cases 2 and 3. The reply branch treats value 0
				// as the code reply.
				handleHttp(Json.toJson(map2), mHandler, "", "正在获取验证码", false);
				break;
			case 2:
				Bundle bun1 = new Bundle();
				bun1.putInt("value", 2);
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("mobile", StringUtils.getString(edit_acount.getText()));
				mapLettle.put("email", StringUtils.getString(edit_Email.getText()));
				mapLettle.put("mobileCode", StringUtils.getString(edit_yz.getText()));
				mapLettle.put("password", StringUtils.getString(edit_pw.getText()));
				mapLettle.put("codeId", StringUtils.getString(data.get("codeId")));
				// The IMEI is sent as deviceToken here, and in case 3 as both deviceID and
				// deviceToken.
				mapLettle.put("deviceToken",  BuildInfoUtils.getIMEI(RegActivity.this));
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("client", App.isTabletDevice() + "");
				map1.put("method", "member/accountRegister");
				map1.put("parameters", mapLettle);
				// Value 2 marks this reply as the registration reply.
				handleHttp(Json.toJson(map1), mHandler, "", "正在提交数据", false, bun1);
				break;
			case 3:
				Bundle bun = new Bundle();
				bun.putInt("value", 3);
				HashMap<String, String> mapLettle2 = new HashMap<String, String>();
				mapLettle2.put("mobile", StringUtils.getString(edit_acount.getText()));
				mapLettle2.put("password", StringUtils.getString(edit_pw.getText()));
				mapLettle2.put("deviceName", BuildInfoUtils.getMobileName());
				mapLettle2.put("deviceOS", BuildInfoUtils.getMobileOSVersion());
				mapLettle2.put("deviceID", BuildInfoUtils.getIMEI(RegActivity.this));
				mapLettle2.put("deviceType", BuildInfoUtils.getMobileType());
				mapLettle2.put("deviceToken", BuildInfoUtils.getIMEI(RegActivity.this));
				HashMap<String, Object> map3 = new HashMap<String, Object>();
				map3.put("client", App.isTabletDevice() + "");
				map3.put("method", "member/accountLogin");
				map3.put("parameters", mapLettle2);
				// Value 3 marks this reply as the login reply that finishes the flow.
				handleHttp(StringUtils.getString(Json.toJson(map3)), mHandler, "", "正在请求数据", false, bun);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle dataBundle = (Bundle) msg.obj;
					String netString = StringUtils.getString(dataBundle.getString("net")).trim();
					// Bundle.getInt returns 0 when the key is absent, which is how the code reply,
					// sent without a Bundle, reaches the value 0 branch.
					int value = dataBundle.getInt("value");
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) Json.fromJson(netString);
					if(checkState(StringUtils.getString(map.get("result")))){
						if(value==0){
							// The unchecked cast expects the server's "data" object to be a map;
							// its "code" and "codeId" entries drive the later steps.
							data = (HashMap<String, String>) map.get("data");
							Toast(StringUtils.getString(map.get("message")));
							// The button stays locked until onFinish, 60 seconds after a
							// successful code reply, not after the tap.
							timeCount.start();
						}else if(value==3) {
							Toast(StringUtils.getString(map.get("message")));
							App.setUserPar(Json.toJson(map.get("data")));
							// The push alias is the device IMEI, the same value sent as
							// deviceToken.
							JPushInterface.setAlias(App.getContext(), StringUtils.getString( BuildInfoUtils.getIMEI(App.getContext())), null);
							Intent mIntent=new Intent();
							// Both broadcasts are sent before the home screen opens, so receivers
							// listening for these actions can reload for the logged-in user.
							mIntent.setAction(ContentFragment.LOGIN_REFRESH);
							sendBroadcast(mIntent);
							Intent mIntent1=new Intent();
							mIntent1.setAction(ActivityWeizSearchList.LOGIN_REFRESH);
							sendBroadcast(mIntent1);
							startActivity(new Intent(RegActivity.this, HomepageActivity.class));
							finish();
						}else{
							Toast(StringUtils.getString(map.get("message")));
							mHandler.sendEmptyMessage(3);
						}
					}else{
						// Any reply that checkState rejects only shows the server message, and the
						// chain stops there.
						Toast(StringUtils.getString(map.get("message")));
					}
				} finally {
					// The finally block dismisses the dialog even if parsing or casting throws;
					// the call after it repeats the dismissal on the normal path.
					dismissDialog();
				}
				dismissDialog();
				break;
			default:
				break;
			}
		};
	};
}
