/*
 * Base class for the app's screens. onCreate injects the annotated views and registers the
 * activity with App. The class also supplies shared helpers for toasts, a single progress dialog,
 * network checks, image loading and HTTP requests. The usual request path is handleHttp: it posts
 * the body on a worker thread and answers the caller's Handler on that Handler's own thread. The
 * handler's code then parses the reply and calls dismissDialog, because handleHttp never does. The
 * empty listener methods at the end let subclasses implement Android listener interfaces without
 * writing every callback.
 */
package com.welvolix.yunchebao.ui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zzy.zzyutils.classes.ThreadManager;
import com.zzy.zzyutils.utils.DialogUtils;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.CustomToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.nutz.lang.Files;
import org.nutz.lang.Strings;

/**
 * activity基类
 * 
 */
public class MyBaseActivity extends FragmentActivity {

	/**
	 * Null until setBitmap2FileDir runs; showImage needs it set.
	 */
	protected BitmapUtils mBitmapUtils;

	/**
	 * Fetched from App when the activity object is constructed, before onCreate.
	 */
	protected DbUtils mDbUtils = App.getDbUtils();

	/**
	 * Only one progress dialog is tracked per activity, and both showProgressDialog and
	 * dismissDialog work on it.
	 */
	private Dialog mDialog;

	/**
	 * Built lazily by showImage and shared by all its calls on this activity.
	 */
	protected BitmapDisplayConfig bigPicDisplayConfig;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields and wires the @OnClick methods, so a subclass must call
		// setContentView before super.onCreate.
		ViewUtils.inject(this);
		// Every created activity is pushed onto App's activity stack.
		App.addActivityStack(this);
	}

	/**
	 * True only when value passes StringUtils.checkNull and equals "0".
	 */
	protected boolean checkState(String value) {
		// The server's success code is exactly "0"; values such as "00" or " 0" do not count.
		return StringUtils.checkNull(value) && Strings.equals("0", value);
	}

	/**
	 * Returns the text between the first '|' and the last '$' of the trimmed "net" entry, so "
	 * 1|ok$ " gives "ok". Throws StringIndexOutOfBoundsException when '$' is missing or comes
	 * before '|'.
	 */
	protected String handleNetString(Bundle msg) {
		String netString = StringUtils.getString(msg.getString("net")).trim();
		return netString.substring(netString.indexOf("|") + 1,
				netString.lastIndexOf("$"));
	}

	/**
	 * Images are cached on disk under Const.BASE_IMG_CATCH_DIR + path, and the directory is
	 * created if missing.
	 */
	protected void setBitmap2FileDir(String path) {
		mBitmapUtils = new BitmapUtils(this, Const.BASE_IMG_CATCH_DIR + path);
		Files.createDirIfNoExists(Const.BASE_IMG_CATCH_DIR + path);
		mBitmapUtils.configDiskCacheEnabled(true);
	}

	protected <T> void Toast(T msg) {
		String msgStr = StringUtils.getString(msg);
		// Any value is turned into text by StringUtils.getString, so callers may pass objects such
		// as a JSON field; the toast shows for 1000 ms.
		CustomToast.showToast(this, msgStr, 1000);
	}

	/**
	 * Only mobile and wifi are checked, and CONNECTING counts as online.
	 */
	protected boolean checkNetworkInfo() {
		boolean result = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 手机网络
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi网络
		// Without mobile info, only the wifi state decides.
		if (mobileInfo == null) {
			State wifiState = wifiInfo.getState();
			if (wifiState == State.CONNECTED || wifiState == State.CONNECTING) {
				result = true;
			}
		} else {
			State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); // 手机网络连接状态
			State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); // wifi连接状态
			if (mobile == State.CONNECTED || mobile == State.CONNECTING
					|| wifi == State.CONNECTED || wifi == State.CONNECTING) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * The shared config is built once. Placeholders are reset on every call so an earlier imgId
	 * does not carry over. imgId[0], if given, is both the loading and the failure image;
	 * otherwise default_icon is used.
	 */
	protected void showImage(ImageView mImg, String url, int... imgId) {
		int defaultIcon = R.drawable.default_icon;
		if (bigPicDisplayConfig == null) {
			bigPicDisplayConfig = new BitmapDisplayConfig();
			// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory
			// and drops transparency; decoded images are also capped at the screen size.
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig
					.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
		}
		bigPicDisplayConfig
				.setLoadFailedDrawable(getResources().getDrawable(
						(imgId != null && imgId.length > 0) ? imgId[0]
								: R.drawable.default_icon));
		bigPicDisplayConfig.setLoadingDrawable(getResources().getDrawable(
				(imgId != null && imgId.length > 0) ? imgId[0] : defaultIcon));
		mBitmapUtils.display(mImg, url, bigPicDisplayConfig);
	}

	/**
	 * @param content
	 *            传进来的字符串 页面展示文字
	 * @param Cancelable
	 *            是否能被取消 能取消返回键才可用
	 * @param mHandler
	 */
	@Deprecated
	protected void handleHttp(String content, boolean Cancelable,
			HttpRequest.HttpMethod method, RequestParams params, Handler mHandler,
			Bundle... mBundle) {
		// Sends to Const.BASE_URL with a 5000 ms timeout, and only the first Bundle reaches
		// MyRequestCallBack. When offline, mHandler gets no message.
		if (checkNetworkInfo()) {
			// A dialog opens only when there is non-empty content text.
			if (StringUtils.checkNull(content)) {
				showProgressDialog("", content, Cancelable);
			}
			HttpUtils_2 mHttpUtils = new HttpUtils_2();
			mHttpUtils.configTimeout(5000);
			mHttpUtils.send(method, Const.BASE_URL, params,
					new MyRequestCallBack(mHandler, mBundle));
		} else {
			Toast("\u7f51\u7edc\u5f02\u5e38");
		}
	}

	/**
	 * @param requestBody
	 *            请求内容
	 * @param mHandler
	 * @param content
	 *            传进来的字符串 页面展示文字
	 * @param Cancelable
	 *            是否能被取消 能取消返回键才可用
	 */
	protected void handleHttp(final String requestBody, final Handler mHandler,
			String title, String content, boolean Cancelable,
			final Bundle... bundlesarr) {
		// The request runs on ThreadManager's pool. mHandler gets REQUEST_OK_1008611 with the
		// Bundle in obj, or 10086 on any exception; offline it gets nothing. The progress dialog
		// is not dismissed here.
		if (checkNetworkInfo()) {
			if (StringUtils.checkNull(content)) {
				showProgressDialog(title, content, Cancelable);
			}
			ThreadManager.getPool().execute(new Runnable() {

				@Override
				public void run() {

					Bundle bundles;

					// The caller's first Bundle is used, so its keys travel back in the reply
					// message; when there is none, a fresh Bundle is made.
					if (bundlesarr != null && bundlesarr.length >= 1) {
						bundles = bundlesarr[0];
					} else {
						bundles = new Bundle();
					}

					// When "isurl" is true, the request goes to the Bundle's "url" instead of
					// Const.BASE_URL.
					boolean isOtherUrl = bundles.getBoolean("isurl");

					// This value is read only when isurl is true.
					String string = bundles.getString("url");

					try {
						URL url = new URL(isOtherUrl ? string
								: Const.BASE_URL);

						// Encoded in the platform default charset, while the reply is decoded as
						// UTF-8.
						byte[] xmlData = requestBody.getBytes();

						URLConnection urlCon = url.openConnection();

						// Connect and read each get 5000 ms, so a slow server can take more than 5
						// s in total before the error message is sent.
						urlCon.setReadTimeout(5000);
						urlCon.setConnectTimeout(5000);

						urlCon.setDoOutput(true);
						urlCon.setDoInput(true);
						urlCon.setUseCaches(false);
						urlCon.setRequestProperty("Content-Type", "text/xml");
						// Content-length is the byte length of the encoded body, not the character
						// count, so non-ASCII text is sized correctly.
						urlCon.setRequestProperty("Content-length",
								String.valueOf(xmlData.length));

						DataOutputStream printout = new DataOutputStream(
								urlCon.getOutputStream());

						// Writing and closing the body before getInputStream completes the request
						// before the reply is read.
						printout.write(xmlData);
						printout.flush();
						printout.close();

						byte[] responseBytes = toByteArray(urlCon
								.getInputStream());

						String ResponseString = new String(responseBytes,
								"UTF-8");
						System.out.println("\u8fd4\u56de\u6570\u636e\u4e3a:" + ResponseString);

						// The caller's Bundle is reused and carries the reply under "net", which
						// handleNetString reads.
						bundles.putString("net", ResponseString);
						// obtainMessage takes a pooled Message, and sendMessage queues it to the
						// Handler's own thread, so the handler code runs there and not on this
						// worker.
						Message msg = mHandler.obtainMessage();
						msg.what = MyRequestCallBack.REQUEST_OK_1008611;
						msg.obj = bundles;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// The error message has no obj, so handlers must not read a Bundle from
						// it.
						mHandler.sendEmptyMessage(MyRequestCallBack.REQUEST_ERROR_10086);
					}

				}
			});
		} else {
			Toast("\u7f51\u7edc\u5f02\u5e38");
		}
	}

	/**
	 * Reads 4096-byte chunks until read returns -1, then closes the stream.
	 */
	private static byte[] toByteArray(InputStream input) throws IOException {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n = 0;
		// read returns how many bytes it filled, which can be fewer than 4096, so only n bytes are
		// copied each time.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		input.close();
		return output.toByteArray();
	}

	/**
	 * No dialog is created while one is showing or when content fails StringUtils.checkNull.
	 */
	protected void showProgressDialog(String title, String content,
			boolean Cancelable) {
		// While a dialog is showing, a second call leaves it as it is, with its old title and
		// text.
		if (mDialog == null || !mDialog.isShowing()) {
			if (StringUtils.checkNull(content)) {
				// The result is kept in mDialog so dismissDialog can find it; Cancelable decides
				// whether the back key may close it.
				mDialog = DialogUtils.progressDialogNoProgressBar(title,
						StringUtils.checkNull(content) ? content : "\u6b63\u5728\u83b7\u53d6\u6570\u636e",
						this, Cancelable);
			}
		}
	}

	protected void dismissDialog() {
		// The dialog is not dismissed while the activity is finishing.
		if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
			mDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empty defaults, so subclasses can implement listener interfaces and override only what they
	 * use.
	 */
	@SuppressWarnings("unused")
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
	}

	@SuppressWarnings("unused")
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@SuppressWarnings("unused")
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return false;
	}

	protected void initData() {

	}

	protected void doFillValue() {

	}

	/**
	 * Does nothing, so a subclass that ends its own onClick with super.onClick(v) adds no
	 * behavior.
	 */
	@SuppressWarnings("unused")
	public void onClick(View view) {

	}

	/**
	 * Returning true consumes the long click.
	 */
	@SuppressWarnings("unused")
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		return true;
	}

	/**
	 * Like onItemLongClick, this returns true and consumes the long press.
	 */
	@SuppressWarnings("unused")
	public boolean onLongClick(View view) {
		return true;
	}

	@SuppressWarnings("unused")
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	// 选项框
	@SuppressWarnings("unused")
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * This overload serves RadioGroup.OnCheckedChangeListener, next to the CompoundButton one
	 * above.
	 */
	@SuppressWarnings("unused")
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

}
