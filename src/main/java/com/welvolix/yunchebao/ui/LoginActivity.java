/*
 * Signs a user in either with a phone number and password or through QQ or WeChat. Password login
 * is validated by checkUpload, which sends message 1 to post member/accountLogin. A third-party
 * click authorizes the platform and requests the user's info. onComplete forwards that info as
 * message 2, which turns it into a common map and posts it as message 4 to
 * member/accountBindLogin. Every request replies through mHandler as REQUEST_OK_1008611. A reply
 * flagged 3 (from the bind request of message 3) triggers message 4, and any other successful
 * reply stores the user data, sets the push alias, broadcasts two refresh actions and closes the
 * screen.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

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

/**
 * 登陆
 */
public class LoginActivity extends MyBaseActivity implements PlatformActionListener{
	@ViewInject(R.id.login_acount_ok)
	private ImageView img_login_ok;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.login_acount)
	private EditText edit_acount;
	@ViewInject(R.id.login_pw)
	private EditText edit_pw;
	/**
	 * platformName and mPlatform are set by the QQ and WeiXin clicks. Message 2 reads
	 * platformName to decide which keys to take from the user info.
	 */
	private Platform mPlatform;
	private String platformName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		txt_title.setText("云车宝登陆");
		ShareSDK.initSDK(this);
		img_login_ok.setVisibility(View.INVISIBLE);
		// Shows the check mark next to the account field only while its text is a valid mobile
		// number.
		edit_acount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Visibility is updated only while the field holds text, so an emptied field
				// leaves the mark as it was.
				if (StringUtils.checkNull(str)) {
					if (RegularExpressionsUtils.checkMobile(str))
						img_login_ok.setVisibility(View.VISIBLE);
					else
						img_login_ok.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://普通登录
				// Both deviceID and deviceToken are filled with the IMEI.
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("mobile",
						StringUtils.getString(edit_acount.getText()));
				paramMap.put("password", StringUtils.getString(edit_pw.getText()));
				paramMap.put("deviceName", BuildInfoUtils.getMobileName());
				paramMap.put("deviceOS", BuildInfoUtils.getMobileOSVersion());
				paramMap.put("deviceID", BuildInfoUtils.getIMEI(LoginActivity.this));
				paramMap.put("deviceType", BuildInfoUtils.getMobileType());
				paramMap.put("deviceToken", BuildInfoUtils.getIMEI(LoginActivity.this));
				HashMap<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("client", ""+App.isTabletDevice());
				requestMap.put("method", "member/accountLogin");
				requestMap.put("parameters", paramMap);				
				handleHttp(StringUtils.getString(Json.toJson(requestMap)), mHandler, "", "正在请求数据", false);
				break;
			case 2://处理返回参数
				Object[] objs = (Object[]) msg.obj;
				// Element 0 holds the platform name. Only the user-info map in element 1 is read
				// here.
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
				HashMap<String, String> infoMap = new HashMap<String, String>();
				// QQ maps to 2, WeiXin to 3, and anything else to 1. For example, platformName is
				// still null before any third-party click, which gives 1.
				infoMap.put("type", ""+(Strings.equals("QQ", platformName)?2:Strings.equals("WeiXin", platformName)?3:1));
				if(Strings.equals("QQ", platformName)){
					// For QQ the member id comes from the platform's stored user id rather than
					// the info map, so a null mPlatform leaves all three keys unset.
					if(mPlatform!=null){
						infoMap.put("nickname", StringUtils.getString(res.get("nickname")));
						infoMap.put("memberId", StringUtils.getString(mPlatform.getDb().getUserId()));
						infoMap.put("avatar", StringUtils.getString(res.get("figureurl_qq_2")));
					}
				}else if(Strings.equals("WeiXin", platformName)){
					infoMap.put("nickname", StringUtils.getString(res.get("nickname")));
					infoMap.put("memberId", StringUtils.getString(res.get("openid")));
					infoMap.put("avatar", StringUtils.getString(res.get("headimgurl")));
				}else{
					// Type 1 reads the keys name, idstr and avatar_hd.
					infoMap.put("nickname", StringUtils.getString(res.get("name")));
					infoMap.put("memberId", StringUtils.getString(res.get("idstr")));
					infoMap.put("avatar", StringUtils.getString(res.get("avatar_hd")));
				}
				// The common map is sent on as message 4, which posts it to the bind-login method.
				Message newMsg = mHandler.obtainMessage();
				newMsg.what = 4;
				newMsg.obj = infoMap;
				mHandler.sendMessage(newMsg);
				break;
			case 3://绑定用户
				if (msg.obj != null) {
					infoMap = (HashMap<String, String>) msg.obj;
					Bundle args = new Bundle();
					// The info map and flag 3 travel with the request, so the reply can send the
					// same map on as message 4 once binding succeeds.
					args.putSerializable("valueHashMap", (HashMap<String, String>) msg.obj);
			    	args.putInt("flag", 3);
					paramMap = new HashMap<String, String>();
					paramMap.put("type", StringUtils.getString(infoMap.get("type")));
					paramMap.put("nickname", StringUtils.getString(infoMap.get("nickname")));
					paramMap.put("memberId", StringUtils.getString(infoMap.get("memberId")));
					paramMap.put("avatar", StringUtils.getString(infoMap.get("avatar")));
					// Binding also sends the current user's uid and sign as stored in
					// App.getUserPar().
					paramMap.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
					paramMap.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
					paramMap.put("deviceToken", BuildInfoUtils.getIMEI(LoginActivity.this));
					requestMap = new HashMap<String, Object>();
					requestMap.put("client", ""+App.isTabletDevice());
					requestMap.put("method", "member/setLoginBind");
					requestMap.put("parameters", paramMap);				
					handleHttp(StringUtils.getString(Json.toJson(requestMap)), mHandler, "", "正在请求数据", false, args);
				}
				break;
			case 4://第三方登录
				if (msg.obj != null) {
					infoMap = (HashMap<String, String>) msg.obj;
					paramMap = new HashMap<String, String>();
					paramMap.put("type", StringUtils.getString(infoMap.get("type")));
					paramMap.put("nickName", StringUtils.getString(infoMap.get("nickname")));
					paramMap.put("memberId", StringUtils.getString(infoMap.get("memberId")));
					paramMap.put("avatar", StringUtils.getString(infoMap.get("avatar")));
					paramMap.put("deviceToken", StringUtils.getString(BuildInfoUtils.getIMEI(LoginActivity.this)));
					requestMap = new HashMap<String, Object>();
					requestMap.put("client", ""+App.isTabletDevice());
					requestMap.put("method", "member/accountBindLogin");
					requestMap.put("parameters", paramMap);				
					handleHttp(StringUtils.getString(Json.toJson(requestMap)), mHandler, "", "正在请求数据", false);

				}
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle args = (Bundle) msg.obj;
					// Requests sent without extra args carry no "flag" key, so getInt yields 0 and
					// the success branch below is taken.
					int flag = args.getInt("flag");
					String netString = StringUtils.getString(args.getString("net")).trim();
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("result")))) {
						if(flag == 3){
							Message loginMsg = mHandler.obtainMessage();
							loginMsg.what = 4;
							loginMsg.obj = args.getSerializable("valueHashMap");
							mHandler.sendMessage(loginMsg);
						}else{
							Toast(StringUtils.getString(netHashMap.get("message")));
							// On success the reply's data object is saved as the user parameters,
							// and the IMEI is set as the push alias.
							App.setUserPar(Json.toJson(netHashMap.get("data")));
							JPushInterface.setAlias(App.getContext(),StringUtils.getString(BuildInfoUtils.getIMEI(App.getContext())), null);
							Intent mIntent = new Intent();
							mIntent.setAction(ContentFragment.LOGIN_REFRESH);
							sendBroadcast(mIntent);
							Intent wIntent = new Intent();
							wIntent.setAction(ActivityWeizSearchList.LOGIN_REFRESH);
							sendBroadcast(wIntent);
							// Clears the third-party authorization after a successful login so the
							// next login authorizes again.
							if(mPlatform!=null)
								mPlatform.removeAccount();
							finish();
						}
					} else {
						Toast(StringUtils
								.getString(netHashMap.get("message")));
					}
				} catch (Exception e) {
					Toast("数据请求失败");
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
	@OnClick({ R.id.login_acount_ok, R.id.login_reg, R.id.login_forget,
			R.id.login_qq, R.id.login_weixin, R.id.common_head_right_txt_back,
			R.id.login_go })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.login_go:
			checkUpload();
			break;
		case R.id.login_reg:
			startActivity(new Intent(this, RegActivity.class));
			break;
		case R.id.login_forget:
			startActivity(new Intent(this, ForgetActivity.class));
			break;
		case R.id.login_qq:
			// platformName and mPlatform are set before authorizing, because message 2 later reads
			// both.
			platformName = "QQ";
			mPlatform = ShareSDK.getPlatform(QQ.NAME);
			authorize(mPlatform);
			break;
		case R.id.login_weixin:
			platformName = "WeiXin";
			mPlatform = ShareSDK.getPlatform(Wechat.NAME);
			authorize(mPlatform);
			break;
		}
	}

	private void authorize(Platform plat) {
		if(plat!=null){
			// An authorization that is still valid is removed first, so the user goes through
			// authorization again.
			if(plat.isAuthValid()){
				plat.removeAccount();
			}
			plat.setPlatformActionListener(this);
			plat.SSOSetting(false);  //设置false表示使用SSO授权方式
			// Asks for the authorized user's info. The result arrives in onComplete with
			// ACTION_USER_INFOR.
			plat.showUser(null);
			if(platformName.equals("WeiXin")){
				// For WeChat, a second platform instance bound to this activity also gets this
				// listener and calls authorize.
				Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
				wechat.setPlatformActionListener(this);
				wechat.authorize();
			}
		}
	}

	/**
	 * Checks in order that the account is filled in, that it is a mobile number and that the
	 * password is filled in. Only the first failure is shown, and the request is sent only when
	 * all three pass.
	 */
	private void checkUpload(){
		if (!StringUtils.checkNull(edit_acount.getText().toString())) {
			Toast("请输入帐号");
		}else if(!RegularExpressionsUtils.checkMobile(StringUtils.getString(edit_acount.getText()))){
			Toast("请输入正确的手机号码");
		}else if(!StringUtils.checkNull(edit_pw.getText().toString())){
			Toast("请输入密码");
		}else{
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onComplete(Platform platform, int i,
			HashMap<String, Object> stringObjectHashMap) {
		// Only user-info results continue. The platform name and the info map are handed to the UI
		// thread as message 2.
		if (i == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = new Object[] {platform.getName(), stringObjectHashMap};
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int i, Throwable t) {
		if (i == Platform.ACTION_USER_INFOR) {
			System.out.println(t.getMessage());
			// A failed user-info request drops the authorization, so the next attempt starts over.
			platform.removeAccount();
		}
	}

	@Override
	public void onCancel(Platform platform, int i) {
		if (i == Platform.ACTION_USER_INFOR) {
			// A cancelled user-info request also drops the authorization.
			platform.removeAccount();
		}
	}
}
