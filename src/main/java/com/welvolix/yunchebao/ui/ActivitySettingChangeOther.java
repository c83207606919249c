/*
 * Lets the signed-in user link or unlink QQ and WeChat logins on their account. On start it asks
 * the server for the current bind list. Each bound platform's text view then shows "解除绑定", and its
 * tag holds the server bind id. A click either sends that tag to the unbind call or starts
 * ShareSDK authorization; the authorization callback posts the profile to mHandler, which reshapes
 * it per platform and sends the bind call. bindType is set by the click and read again when the
 * reply arrives, so it picks the platform for both the request and the reply handling.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * 绑定第三方
 */
public class ActivitySettingChangeOther extends MyBaseActivity implements PlatformActionListener {
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;

	@ViewInject(R.id.login_weibo_txt)
	private TextView tv_weibo;
	@ViewInject(R.id.login_qq_txt)
	private TextView tv_qq;
	@ViewInject(R.id.login_weixin_txt)
	private TextView tv_weixin;

	/**
	 * Holds the last bind list from the server; each entry carries a type ("1", "2" or "3",
	 * matched to the weibo, QQ and WeChat views below) and the server bind id.
	 */
	private ArrayList<HashMap<String, Object>> listMap;

	/**
	 * Platform chosen by the last authorize click; the handler reads it again for the QQ user id
	 * and to clear stored authorization after a successful bind.
	 */
	private Platform mPlatform;
	/**
	 * Set on click ("2" QQ, "3" WeChat) and read later when the asynchronous reply is handled, so
	 * it must not change between a request and its reply.
	 */
	private String bindType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_add_other);
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * ShareSDK is initialized before any platform lookup in onClick; message 0 then sends the
	 * bind-list request.
	 */
	private void init() {
		ShareSDK.initSDK(this);
		txt_title.setText("第三方账号绑定");
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * showUser(null) asks for the authorizing user's own profile, so the outcome arrives in
	 * onComplete, onError or onCancel below with action ACTION_USER_INFOR; a null platform does
	 * nothing.
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			plat.setPlatformActionListener(this);// 第三方回调接口(此方法会覆盖掉第三应用的回调监听)
			plat.SSOSetting(false);// 此方法设置是否客服端登陆
			plat.showUser(null);// 用户资料
		}
	}

	/**
	 * Only profile results are handled; the platform name and raw profile map go to message 3, so
	 * reshaping and the bind request run inside mHandler rather than in this callback.
	 */
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Toast("授权成功");
			Message msg = new Message();
			msg.what = 3;
			msg.obj = new Object[] { platform.getName(), res };
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			Toast("授权失败");
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			Toast("取消授权");
		}
	}

	/**
	 * The text "解除绑定" marks a platform as bound, and the tag then holds its server bind id; any
	 * other text starts a new authorization.
	 */
	@Override
	@OnClick({ R.id.common_head_right_txt_back, R.id.login_qq_txt, R.id.login_weibo_txt, R.id.login_weixin_txt })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:// 返回
			finish();
			break;
		case R.id.login_weibo_txt:
			break;
		case R.id.login_qq_txt:
			bindType = "2";
			// For example, a QQ view showing "解除绑定" with tag "57" sends message 1 with obj "57",
			// which becomes the id of the unbind request.
			if (Strings.equals("解除绑定", StringUtils.getString(((TextView) view).getText()))) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = StringUtils.getString(view.getTag());
				mHandler.sendMessage(msg);
			} else {
				mPlatform = ShareSDK.getPlatform(QQ.NAME);// QQ.NAME
				authorize(mPlatform);
			}
			break;
		case R.id.login_weixin_txt:
			bindType = "3";
			if (Strings.equals("解除绑定", StringUtils.getString(((TextView) view).getText()))) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = StringUtils.getString(view.getTag());
				mHandler.sendMessage(msg);
			} else {
				mPlatform = ShareSDK.getPlatform(Wechat.NAME);// 微信
				authorize(mPlatform);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * All network work runs through this handler: local codes 0–3 build requests or reshape data,
	 * and the request callback codes bring the server reply back in a Bundle whose "flag" tells
	 * which request it answers.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This request passes no flag bundle, unlike the unbind (flag 1) and bind (flag 2)
			// requests.
			case 0:// 获取绑定列表
			{
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "member/getBindList");
				map.put("parameters", mapLettle);

				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "正在请求数据", false);
			}
				break;
			case 1:// 解除绑定
			{
				// flag 1 tells the reply branch that this answer belongs to an unbind.
				Bundle bun = new Bundle();
				bun.putInt("flag", 1);

				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("id", StringUtils.getString(msg.obj));
				mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "member/deleteLoginBind");
				map.put("parameters", mapLettle);

				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "正在请求数据", false, bun);
			}
				break;
			case 2:// 绑定
				// The map from message 3 is read only for nickname, memberId and avatar; the type
				// sent comes from bindType, not from the map's own "type" entry.
				if (msg.obj != null) {
					Bundle bun = new Bundle();
					bun.putInt("flag", 2);

					HashMap<String, String> valueHashMap = (HashMap<String, String>) msg.obj;
					HashMap<String, String> mapLettle = new HashMap<String, String>();
					mapLettle.put("type", StringUtils.getString(bindType));
					mapLettle.put("nickName", StringUtils.getString(valueHashMap.get("nickname")));// 昵称
					mapLettle.put("memberId", StringUtils.getString(valueHashMap.get("memberId")));// 成员id
					mapLettle.put("avatar", StringUtils.getString(valueHashMap.get("avatar")));// 头像
					mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
					mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("client", App.isTabletDevice() + "");
					map.put("method", "member/setLoginBind");
					map.put("parameters", mapLettle);

					handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "正在请求数据", false, bun);
				}
				break;
			case 3:// 授权后整理用户资料
			{
				// Index 1 is the raw profile from onComplete; index 0, the platform name, is not
				// read here.
				HashMap<String, Object> res = (HashMap<String, Object>) ((Object[]) msg.obj)[1];
				HashMap<String, String> valueHashMap = new HashMap<String, String>();
				// Any bindType other than "2" or "3", including null, is labelled "1" and takes
				// the weibo field names in the last branch.
				valueHashMap.put("type", Strings.equals("2", bindType) ? "2" : Strings.equals("3", bindType) ? "3" : "1");// 1：微博。2：qq。3：微信
				if (Strings.equals("2", bindType)) {
					if (mPlatform != null) {
						valueHashMap.put("nickname", StringUtils.getString(res.get("nickname")));// 昵称
						// The QQ member id comes from the platform's stored account data rather
						// than from the profile map.
						valueHashMap.put("memberId", StringUtils.getString(mPlatform.getDb().getUserId()));// 成员id
						valueHashMap.put("avatar", StringUtils.getString(res.get("figureurl_qq_2")));// 头像
						valueHashMap.put("oauthData", StringUtils.getString(Json.toJson(res)));// oAuth2.0认证后反馈的数据
					}
				} else if (Strings.equals("3", bindType)) {
					// 微信
					valueHashMap.put("nickname", StringUtils.getString(res.get("nickname")));
					valueHashMap.put("memberId", StringUtils.getString(res.get("openid")));
					valueHashMap.put("avatar", StringUtils.getString(res.get("headimgurl")));
				} else {
					valueHashMap.put("nickname", StringUtils.getString(res.get("name")));// 微博昵称
					valueHashMap.put("memberId", StringUtils.getString(res.get("idstr")));// 微博id
					valueHashMap.put("avatar", StringUtils.getString(res.get("avatar_hd")));// 微博头像
					valueHashMap.put("oauthData", StringUtils.getString(Json.toJson(res)));// oAuth2.0认证后反馈的数据
				}
				Message replyMsg = mHandler.obtainMessage();
				replyMsg.what = 2;
				replyMsg.obj = valueHashMap;
				mHandler.sendMessage(replyMsg);
			}
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:// 通过
				try {
					Bundle bun = (Bundle) msg.obj;
					String netString = StringUtils.getString(bun.getString("net")).trim();
					int flag = bun.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					// A failing result only shows the server message and leaves the views
					// unchanged.
					if (checkState(StringUtils.getString(netHashMap.get("result")))) {
						// 0：获取列表。1：解绑定。2：绑定
							if (flag == 1) {
								// bindType still holds the platform clicked for this unbind, so
								// the matching view is reset to unbound with an empty tag.
								if (Strings.equals("1", bindType)) {
									tv_weibo.setText("未绑定");
									tv_weibo.setTag("");
								} else if (Strings.equals("2", bindType)) {
									tv_qq.setText("未绑定");
									tv_qq.setTag("");
								} else if (Strings.equals("3", bindType)) {
									tv_weixin.setText("未绑定");
									tv_weixin.setTag("");
								}
								Toast(StringUtils.getString(netHashMap.get("message")));
							} else if (flag == 2) {
								// The new bind id from data.id is stored in the tag, so a later
								// click can unbind without reloading the list.
								String id = StringUtils.getString(((HashMap<String, Object>) netHashMap.get("data")).get("id"));
								if (Strings.equals("1", bindType)) {
									tv_weibo.setText("解除绑定");
									tv_weibo.setTag(id);
								} else if (Strings.equals("2", bindType)) {
									tv_qq.setText("解除绑定");
									tv_qq.setTag(id);
								} else if (Strings.equals("3", bindType)) {
									tv_weixin.setText("解除绑定");
									tv_weixin.setTag(id);
								}
								// Clears ShareSDK's stored authorization for this platform once
								// the server has recorded the bind.
								if (mPlatform != null) {
									mPlatform.getDb().removeAccount();
								}
								Toast(StringUtils.getString(netHashMap.get("message")));
							} else {
								// Any flag other than 1 or 2 is handled as the list reply. Each
								// entry of type "1", "2" or "3" marks that view bound with its id,
								// unknown types are skipped, and views with no entry keep their
								// layout text.
								HashMap<String, Object> dataMap = (HashMap<String, Object>) netHashMap.get("data");
								if (dataMap != null && dataMap.size() > 0) {
									listMap = (ArrayList<HashMap<String, Object>>) dataMap.get("list");
									if (listMap != null && listMap.size() > 0) {
										for (int i = 0; i < listMap.size(); i++) {
											String type = StringUtils.getString(listMap.get(i).get("type"));
											String id = StringUtils.getString(listMap.get(i).get("id"));
											if (Strings.equals("1", type)) {
												tv_weibo.setText("解除绑定");
												tv_weibo.setTag(id);
											} else if (Strings.equals("2", type)) {
												tv_qq.setText("解除绑定");
												tv_qq.setTag(id);
											} else if (Strings.equals("3", type)) {
												tv_weixin.setText("解除绑定");
												tv_weixin.setTag(id);
											}
										}
									}
								}
							}
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally {
					// The progress dialog is dismissed even when parsing or a cast throws.
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		};
	};
}
