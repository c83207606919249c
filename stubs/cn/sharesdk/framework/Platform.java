// Stand-in for ShareSDK's Platform (sign-in and sharing are not rebuilt). Signing in always gives the
// stand-in account set by the system properties sharesdk.user.id (default "standin-<platform name in
// lower case>-user"), sharesdk.user.nickname (default "测试用户") and sharesdk.user.icon (default "").
// Every answer reaches the listener as onComplete, posted on the main thread.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;

	public static final int ACTION_USER_INFOR = 8;

	public static final int ACTION_SHARE = 9;

	private final String name;

	private final PlatformDb db;

	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
		this.db = new PlatformDb(context, name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** No client app is involved here; both ways sign in the stand-in account. */
	public void SSOSetting(boolean disable) {
	}

	/**
	 * Only the stored flag counts here; ShareSDK's check also looks at the token and its expiry.
	 */
	public boolean isAuthValid() {
		return db.isValid();
	}

	public void removeAccount() {
		db.removeAccount();
	}

	/** Signs in the stand-in account; answers ACTION_AUTHORIZING. */
	public void authorize() {
		db.signIn(userId());
		complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	/**
	 * Signs in first when needed, then answers ACTION_USER_INFOR with the account's user info, under
	 * the keys this platform's API uses (QQ: nickname, figureurl_qq_2; WeChat: openid, nickname,
	 * headimgurl; others, Weibo-style: idstr, name, avatar_hd).
	 */
	public void showUser(String account) {
		if (!db.isValid()) {
			db.signIn(userId());
		}
		String nickname = System.getProperty("sharesdk.user.nickname", "测试用户");
		String icon = System.getProperty("sharesdk.user.icon", "");
		HashMap<String, Object> res = new HashMap<String, Object>();
		if (QQ.NAME.equals(name)) {
			res.put("nickname", nickname);
			res.put("figureurl_qq_2", icon);
		} else if (Wechat.NAME.equals(name)) {
			res.put("openid", db.getUserId());
			res.put("nickname", nickname);
			res.put("headimgurl", icon);
		} else {
			res.put("idstr", db.getUserId());
			res.put("name", nickname);
			res.put("avatar_hd", icon);
		}
		complete(ACTION_USER_INFOR, res);
	}

	/** Answers ACTION_SHARE. */
	public void share(ShareParams params) {
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	private String userId() {
		return System.getProperty("sharesdk.user.id", "standin-" + name.toLowerCase() + "-user");
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}

	/** What to share (the stand-in shares nowhere, so nothing reads it back). */
	public static class ShareParams {

		private String title;

		private String titleUrl;

		private String text;

		private String url;

		private String imageUrl;

		public ShareParams() {
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
