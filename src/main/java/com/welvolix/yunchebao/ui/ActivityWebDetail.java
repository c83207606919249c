/*
 * Shows one web page chosen by the launching intent in a full-featured WebView, with a title bar
 * and an optional back/forward/refresh toolbar. Setup reads the intent, picks per-title CSS rules
 * that hide page elements, restores cookies saved for the intent's id, configures the WebView and
 * loads the URL. Each time loading reaches 100% the CSS is injected as a script URL, and each
 * finished page saves its cookies back and refreshes the toolbar icons. The backFlag and isFinish
 * fields connect the callbacks to the back handling: back is ignored until a load completes or
 * fails, and after closing no more page dialogs appear.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.nutz.lang.Strings;

public class ActivityWebDetail extends MyBaseActivity {
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.web_tool_back)
	private ImageView img_back;
	@ViewInject(R.id.web_tool_next)
	private ImageView img_next;
	@ViewInject(R.id.web_tool_refresh)
	private ImageView img_refresh;
	@ViewInject(R.id.web_tool_contain)
	private LinearLayout lin_contain;
	@ViewInject(R.id.aic_note_detail_web)
	private WebView web;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_right;
	/**
	 * Read from the intent extras in init; isBrowse "0" hides the toolbar, and onlyShow changes
	 * the right title text and where closing goes.
	 */
	private String title;
	private String isBrowse;
	private String onlyShow;
	private ArrayList<String> loadHistoryUrls = new ArrayList<String>();
	private Handler mHandler = new Handler();
	/**
	 * Holds the "javascript:" URL that judgeTitle builds; it is loaded on every 100% progress
	 * event, so the style tag can be added more than once per page.
	 */
	String stringMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the base onCreate runs, so the layout already exists when
		// the base class starts.
		setContentView(R.layout.activity_aic_note_detail);
		super.onCreate(savedInstanceState);
		// If a BadTokenException is thrown during setup, it is only logged, and the init steps
		// after that point are skipped.
		try {
			init();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void init() {
		isFinish = false;
		title = getIntent().getStringExtra("name");
		judgeTitle(title);
		// url and id must be read before synCookies, because the preference file name is built
		// from id and the cookies are set for url.
		url = getIntent().getStringExtra("link");
		id = getIntent().getStringExtra("id");
		loadHistoryUrls.add(url);
		System.out.println("url================" + url);

		isBrowse = getIntent().getStringExtra("isBrowse");
		onlyShow = getIntent().getStringExtra("onlyShow");
		txt_title.setText(title);
		if (Strings.equals("0", isBrowse)) {
			lin_contain.setVisibility(View.GONE);
		}
		if (StringUtils.checkNull(onlyShow)
				&& Strings.equals("Wiez", onlyShow)) {
			tv_right.setText("服务说明");
		}
		// Cookies are restored before settingsWeb, because settingsWeb ends by calling loadUrl, so
		// the first request already carries them.
		synCookies(ActivityWebDetail.this, url);
		settingsWeb();
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void settingsWeb() {
		settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= 11) {
			web.getSettings().setDisplayZoomControls(false);
		}

		settings.setAllowFileAccess(true);
		// Cached responses are used even when stale, and the network is used only when nothing is
		// cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// Replaces the WebView's zoom button controller before the page loads, so the built-in
		// zoom overlay stays hidden.
		cachedata(web);
		web.setWebViewClient(client);
		webChromeClient();
		System.out.println("SUCCESS===" + url);
		web.loadUrl(url);
	}

	private void webChromeClient() {
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress below 100 shows the loading dialog and 100 dismisses it. The progress
				// callback and onPageStarted may both call showProgressDialog for the same load.
				if (progress == 100) {
					// 加载完隐藏广告
					dismissDialog();
					// Running the javascript: URL runs the style-injection script in the current
					// page instead of navigating away from it.
					web.loadUrl(stringMsg);
					// Once the first load completes, the title-bar back button and the key handler
					// start responding.
					backFlag = true;
				} else {
					showProgressDialog("", "加载中...", false);
				}
			}

			// Handles a page's confirm() with a dialog that cannot be cancelled, so the JsResult
			// always gets exactly one confirm or cancel. Returning true tells the WebView the
			// dialog is handled here.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder localBuilder = new AlertDialog.Builder(
						ActivityWebDetail.this);
				localBuilder.setTitle("来自网页的消息");
				localBuilder.setMessage(message);
				localBuilder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				localBuilder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				localBuilder.setCancelable(false);
				localBuilder.create();
				Log.i("result", "==" + message);
				// After goTOMainPage sets isFinish, no dialog is shown, and the JsResult is left
				// unanswered.
				if (!isFinish)
					localBuilder.show();
				return true;
			}

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				super.onGeolocationPermissionsHidePrompt();
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				final String requestOrigin = origin;
				final GeolocationPermissions.Callback requestCallback = callback;
				// Once the activity is closing, the request is denied at once and the choice is
				// not remembered (the third argument is false).
				if (isFinish) {
					requestCallback.invoke(requestOrigin, false, false);
					return;
				}
				AlertDialog.Builder localBuilder = new AlertDialog.Builder(
						ActivityWebDetail.this);
				localBuilder.setTitle("来自网页的消息");
				localBuilder.setMessage(requestOrigin + " 请求获取您的位置信息");
				localBuilder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								requestCallback.invoke(requestOrigin, true, false);
							}
						});
				localBuilder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								requestCallback.invoke(requestOrigin, false, false);
							}
						});
				localBuilder.setCancelable(false);
				localBuilder.create();
				localBuilder.show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
	}

	/**
	 * Returning false from shouldOverrideUrlLoading keeps every navigation inside this WebView
	 * rather than handing it to another app.
	 */
	WebViewClient client = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissDialog();
			CookieManager cookieManager = CookieManager.getInstance();
			String CookieStr = cookieManager.getCookie(url);
			// Same preference file and key that synCookies reads, so the cookies saved here are
			// restored the next time a page with this id opens.
			preferences = getSharedPreferences("cookie" + id, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("cookie", CookieStr);
			editor.commit();

			Log.e("result", "Cookies saved");
			// History changes with every finished page, so the toolbar icons are recalculated
			// here.
			checkEnnable();

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgressDialog("", "加载中...", false);
		};

		@Override
		@SuppressLint("NewApi")
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			// Any request whose URL contains this host string gets an empty response, so that
			// resource shows as blank.
			if (url.contains("adpro.cn")) {
				// 如果一个网页包含广告，我们返回了一个空的资源，那么相当于会加载空白，也就展示不出来广告了
				return new WebResourceResponse(null, null, null);
			}

			// Null lets the WebView fetch the resource normally.
			return null;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failed load also enables back handling, so the user is never stuck without a
			// working back button.
			backFlag = true;
		}
	};

	/**
	 * Uses reflection to set WebView's private field mZoomButtonsController to a controller whose
	 * zoom controls are hidden. On platforms without that field, the exception is caught and
	 * printed, and nothing else changes.
	 */
	private void cachedata(View v) {
		try {
			Field field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(v);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			field.set(v, mZoomButtonsController);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the page title to CSS selectors to hide and wraps them in a script URL. For example,
	 * the title "租车" gives a script that appends a style tag with "footer{display:none}
	 * .home-footer{display:none}" to document.documentElement.firstChild. The rules are placed
	 * inside a double-quoted JS string, so they must not contain double quotes or backslashes.
	 */
	private void judgeTitle(String title) {
		if (Strings.equals(title, "美女车模") || Strings.equals(title, "代驾")) {
			// these pages get no extra hidden elements
		} else if (Strings.equals(title, "酒店住宿")) {
			stringMsg = ".down_banner,.foot_nav,header{display:none}";
		} else if (Strings.equals(title, "周边美食")) {
			stringMsg = ".list-head,.shop-head,.photo-header,.back-home,.btn-orange,.shop-share,.footer_banner,.footer{display:none}";
		} else if (Strings.equals(title, "休闲娱乐")) {
			stringMsg = ".list-head,.shop-head,.photo-header,.back-home,.btn-orange,.shop-share,.footer_banner,.footer{display:none}";
		} else if (Strings.equals(title, "车友互动")) {
			stringMsg = ".header,.b-return,.footer-box,.ad-cheyouhui,.ad-cheyouhui-fixed{display:none}";
		} else if (Strings.equals(title, "轻松一刻")) {
			stringMsg = ".action-bar,#qv-banner,.container,.pic_container,#creation,.creation{display:none}";
		} else if (Strings.equals(title, "租车")) {
			stringMsg = "footer{display:none} .home-footer{display:none}";
		} else if (Strings.equals(title, "音乐电台")) {
			stringMsg = ".download-bar,.search-bar,.download-bar,.download-bar-logo,.download-bar-btn,.download-bar-content,.top-bar,.bottom-bar,.download-link{display:none}";
		} else if (Strings.equals(title, "新车资讯")) {
			stringMsg = "#m_head,#m_nav,#search_box1,#fixedNav,.b_s,#f{display:none}";
		} else if (Strings.equals(title, "二手车")) {
			stringMsg = ".header-2sc,.web-app-2sc,.web-note-2sc,.web-chrome-2sc,.search01,.footer,.nav-back,.nav-mini,.apptg01{display:none}";
		} else if (Strings.equals(title, "自驾景点")) {
			stringMsg = ".full-screen-ad,.topbar,.mainfoot,.fixed-app-download,.#pictop,.pictop-container,.main-back,.pictop-wrapper,.base-back{display:none}";
		} else if (Strings.equals(title, "保险理赔")) {
			stringMsg = "#backBtn2,.bottom_ad,.bottom_nav_wrap,.copyright{display:none}";
		} else {
			// A title that matches no branch, including a null title, falls back to these generic
			// rules.
			stringMsg = ".ad,.mobile_pc,.copyright{display:none}";
		}
		// wrap the CSS rules in a script that injects them as a <style> tag
		stringMsg = "javascript:var tagHead =document.documentElement.firstChild;"
				+ "var tagStyle = document.createElement(\"style\");"
				+ "tagStyle.setAttribute(\"type\", \"text/css\");"
				+ "tagStyle.appendChild(document.createTextNode(\"" + stringMsg
				+ "\"));"
				+ "var tagHeadAdd = tagHead.appendChild(tagStyle);";
	}

	boolean falg = false;
	private WebSettings settings;
	private SharedPreferences preferences;

	/**
	 * Loads the cookie string saved by onPageFinished and sets it on CookieManager for url, one
	 * "name=value" pair at a time. With nothing saved, the default "" gives one empty entry.
	 */
	public void synCookies(Context context, String url) {
		Log.i("webview\u7487\u950b\u7730.........", "111111111111111111111111111111");
		preferences = getSharedPreferences("cookie" + id, Context.MODE_PRIVATE);
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(context);
		cookieSyncManager.sync();
		CookieManager cookieManager = CookieManager.getInstance();
		// The saved string holds "name=value" pairs joined by "; "; setCookie takes one pair each.
		for (String cookie : preferences.getString("cookie", "").split(";")) {
			cookieManager.setCookie(url, cookie.trim());
		}
		Log.i("result", "==preferences=cookie restored");

		// A second sync pushes the restored cookies to storage before the first request goes out.
		CookieSyncManager.getInstance().sync();

	}

	private String id;
	private String url;

	/**
	 * False until the first load reaches 100% or fails; while false, the title-bar back button and
	 * every key are ignored.
	 */
	private boolean backFlag = false;

	/**
	 * Set only by goTOMainPage; checked by the JS confirm and geolocation prompts.
	 */
	private boolean isFinish = false;

	@Override
	@OnClick({R.id.common_head_right_txt_back,
			R.id.web_tool_back, R.id.web_tool_next, R.id.web_tool_refresh, R.id.common_head_right_txt_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			// Only the title-bar back is blocked by backFlag; the toolbar buttons work at any
			// time.
			if (!backFlag)
				return;
			if (url == null || url.equals("")) {
				goTOMainPage();
			} else {
				// If the page has moved away from the starting URL, back goes one step in history;
				// on the starting URL, the activity closes. For example, with start A and current
				// page B, the first press returns to A and a second press closes.
				if (web.getUrl() != null && !web.getUrl().equals(url)) {
					if (web.canGoBack()) {
						web.goBack();
					} else {
						goTOMainPage();
					}
				} else {
					goTOMainPage();
				}
			}
			break;
		case R.id.web_tool_back:
			if (web.canGoBack()) {
				web.goBack();
			}
			break;
		case R.id.web_tool_next:
			if (web.canGoForward()) {
				web.goForward();
			}
			break;
		case R.id.web_tool_refresh:
			web.reload();
			break;
		default:
			break;
		}

	}

	/**
	 * Shows the active or inactive drawables depending on whether WebView history allows going
	 * back or forward.
	 */
	@SuppressLint("NewApi")
	private void checkEnnable() {
		if (web.canGoBack()) {
			img_back.setImageDrawable(getResources().getDrawable(
					R.drawable.map_back_click_state));
		} else {
			img_back.setImageDrawable(getResources().getDrawable(
					R.drawable.map_bl1));
		}
		if (web.canGoForward()) {
			img_next.setImageDrawable(getResources().getDrawable(
					R.drawable.map_next_click_state));
		} else {
			img_next.setImageDrawable(getResources().getDrawable(
					R.drawable.map_br1));
		}
	}

	/**
	 * Closes the screen. The WebView is stopped and destroyed before finish, so it must not be
	 * used after this call.
	 */
	private void goTOMainPage() {
		isFinish = true;
		// Only when onlyShow is "ad" is HomepageActivity started first; otherwise the activity
		// just closes and returns to whatever is below it.
		if (StringUtils.checkNull(onlyShow) && Strings.equals("ad", onlyShow)) {
			startActivity(new Intent(this, HomepageActivity.class));
			web.stopLoading();
			web.destroy();
			finish();
		} else {
			web.stopLoading();
			web.destroy();
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so until backFlag is set no key gets any handling
		// here.
		if (!backFlag)
			return false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (url == null || url.equals("")) {
				goTOMainPage();
			} else {
				if (web == null || web.getUrl()==null||url==null) {
					goTOMainPage();
				} else {
					// Follows the same rule as the title-bar back: go back while not on the
					// starting URL and history allows it, otherwise close. The back key is always
					// consumed.
					if (!web.getUrl().equals(url)) {
						if (web.canGoBack()) {
							web.goBack();
						} else {
							goTOMainPage();
						}
					} else {
						goTOMainPage();
					}
				}
			}
			return true;
		}
		;
		// Keys other than back go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
