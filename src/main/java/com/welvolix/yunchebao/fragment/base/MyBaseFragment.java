/*
 * Base for the app's fragments: onCreateView hands off to initView and onActivityCreated to
 * initData, so a subclass supplies only those two. The helpers share fragment state:
 * setBitmap2FileDir creates the image loader that showImage uses with a display config built
 * lazily, mDialog holds one progress dialog, and handleHttp posts a text/xml body on a pool thread
 * and answers through a Handler. handleHttp shows the dialog but never closes it, so the Handler's
 * owner calls dismissDialog.
 */
package com.welvolix.yunchebao.fragment.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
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
 * fragment基类
 * 
 * initView builds the page (subclasses inflate and inject their own fields there), initData
 * fills it once the host activity has finished its onCreate.
 */
public abstract class MyBaseFragment extends Fragment {

	protected BitmapUtils mBitmapUtils;

	/**
	 * Taken from App once, when the fragment object is built.
	 */
	protected DbUtils mDbUtils = App.getDbUtils();

	/**
	 * At most one dialog at a time; showProgressDialog replaces it only when none is showing.
	 */
	private Dialog mDialog;

	/**
	 * Built on the first showImage call and reused after that; its loading and failure images are
	 * reset on every call.
	 */
	protected BitmapDisplayConfig bigPicDisplayConfig;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every subclass calls ViewUtils.inject(this, view) itself in initView.
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views built by initView already exist and getActivity()
		// is set.
		initData(savedInstanceState);
	}

	protected abstract View initView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	protected abstract void initData(Bundle savedInstanceState);

	protected boolean checkState(String value) {
		// True only when StringUtils.checkNull accepts the value and it equals "0"; e.g. "1" gives
		// false.
		return StringUtils.checkNull(value) && Strings.equals("0", value);
	}

	protected String handleNetString(Bundle msg) {
		// Takes the text between the first "|" and the last "$" of the trimmed "net" string, e.g.
		// "ok|abc$" gives "abc". With no "|", indexOf gives -1, so the cut starts at 0; with no
		// "$", lastIndexOf gives -1 and substring throws.
		String netString = StringUtils.getString(msg.getString("net")).trim();
		return netString.substring(netString.indexOf("|") + 1,
				netString.lastIndexOf("$"));
	}

	protected void setBitmap2FileDir(String path) {
		// The cache folder is Const.BASE_IMG_CATCH_DIR followed by path. This has to run before
		// showImage, which uses mBitmapUtils.
		mBitmapUtils = new BitmapUtils(getActivity(), Const.BASE_IMG_CATCH_DIR
				+ path);
		Files.createDirIfNoExists(Const.BASE_IMG_CATCH_DIR + path);
		mBitmapUtils.configDiskCacheEnabled(true);
	}

	protected <T> void Toast(T msg) {
		// Any value is turned into text first, so numbers or objects can be passed.
		String msgStr = StringUtils.getString(msg);
		CustomToast.showToast(getActivity(), msgStr, 1000);
	}

	protected boolean checkNetworkInfo() {
		boolean result = false;
		ConnectivityManager conMan = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 手机网络
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi网络
		// With no mobile network info, only Wi-Fi decides; otherwise either link being CONNECTED
		// or CONNECTING counts as online.
		if (mobileInfo == null) {
			State wifiState = wifiInfo.getState();
			if (wifiState == State.CONNECTED || wifiState == State.CONNECTING) {
				result = true;
			}
		} else {
			State mobile = mobileInfo.getState(); // 手机网络连接状态
			State wifi = wifiInfo.getState(); // wifi连接状态
			if (mobile == State.CONNECTED || mobile == State.CONNECTING
					|| wifi == State.CONNECTED || wifi == State.CONNECTING) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * imgId[0], if given, is both the loading and the failure image; otherwise default_icon.
	 */
	protected void showImage(ImageView mImg, String url, int... imgId) {
		// E.g. showImage(img, url) uses default_icon, and showImage(img, url, someIcon) uses
		// someIcon for both states; ids after the first are ignored.
		int icon = (imgId != null && imgId.length > 0) ? imgId[0]
				: R.drawable.default_icon;
		if (bigPicDisplayConfig == null) {
			bigPicDisplayConfig = new BitmapDisplayConfig();
			// RGB_565 takes two bytes per pixel instead of four, and decoding is capped at the
			// screen size.
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(getActivity()));
		}
		// Set on every call because the shared config still holds the icon of the previous caller.
		bigPicDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(
				icon));
		bigPicDisplayConfig.setLoadingDrawable(getResources().getDrawable(icon));
		mBitmapUtils.display(mImg, url, bigPicDisplayConfig);
	}

	/**
	 * @param requestBody
	 *            请求内容
	 * @param mHandler
	 *            收到 REQUEST_OK_1008611 (obj 为带 "net" 的 Bundle) 或 10086
	 * @param content
	 *            传进来的字符串 页面展示文字
	 * @param Cancelable
	 *            是否能被取消 能取消返回键才可用
	 */
	protected void handleHttp(final String requestBody, final Handler mHandler,
			String title, String content, boolean Cancelable,
			final Bundle... bundlesarr) {
		// Without a network only a toast appears: no thread starts and the Handler gets no
		// message.
		if (checkNetworkInfo()) {
			// Empty content skips the dialog; the request still runs.
			if (StringUtils.checkNull(content)) {
				showProgressDialog(title, content, Cancelable);
			}
			ThreadManager.getPool().execute(new Runnable() {

				@Override
				public void run() {
					Bundle bundles;
					// Only the first extra Bundle is used, and the reply is added to that same
					// Bundle, so the Handler gets the caller's own keys back too.
					if (bundlesarr != null && bundlesarr.length >= 1) {
						bundles = bundlesarr[0];
					} else {
						bundles = new Bundle();
					}
					// "isurl" sends the request to the Bundle's "url" instead of Const.BASE_URL.
					boolean isOtherUrl = bundles.getBoolean("isurl");
					String string = bundles.getString("url");
					try {
						// With isurl false or absent, "url" is ignored and Const.BASE_URL is used.
						URL url = new URL(isOtherUrl ? string : Const.BASE_URL);
						byte[] xmlData = requestBody.getBytes();
						URLConnection urlCon = url.openConnection();
						// Connecting and reading each give up after 5000 ms; a timeout lands in
						// the catch and sends REQUEST_ERROR_10086.
						urlCon.setReadTimeout(5000);
						urlCon.setConnectTimeout(5000);
						// setDoOutput makes the request a POST for an HTTP URL.
						urlCon.setDoOutput(true);
						urlCon.setDoInput(true);
						urlCon.setUseCaches(false);
						urlCon.setRequestProperty("Content-Type", "text/xml");
						urlCon.setRequestProperty("Content-length",
								String.valueOf(xmlData.length));
						DataOutputStream printout = new DataOutputStream(
								urlCon.getOutputStream());
						printout.write(xmlData);
						printout.flush();
						printout.close();
						byte[] responseBytes = toByteArray(urlCon
								.getInputStream());
						String ResponseString = new String(responseBytes,
								"UTF-8");
						System.out.println("返回数据为:" + ResponseString);
						// Stored under "net", the key handleNetString reads back.
						bundles.putString("net", ResponseString);
						Message msg = mHandler.obtainMessage();
						// msg.obj is the Bundle, not a String, so the Handler has to cast it.
						msg.what = MyRequestCallBack.REQUEST_OK_1008611;
						msg.obj = bundles;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MyRequestCallBack.REQUEST_ERROR_10086);
					}
				}
			});
		} else {
			Toast("网络异常");
		}
	}

	private static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n = 0;
		// Reads chunks of up to 4096 bytes until read returns -1.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		input.close();
		return output.toByteArray();
	}

	protected void showProgressDialog(String title, String content,
			boolean Cancelable) {
		// A second call while a dialog is showing keeps the first dialog and its text.
		if (mDialog == null || !mDialog.isShowing()) {
			if (StringUtils.checkNull(content)) {
				mDialog = DialogUtils.progressDialogNoProgressBar(title,
						content, getActivity(), Cancelable);
			}
		}
	}

	protected void dismissDialog() {
		// Not dismissed once the host is finishing or the fragment has left it.
		if (mDialog != null && mDialog.isShowing() && getActivity() != null
				&& !getActivity().isFinishing()) {
			mDialog.dismiss();
		}
	}

	@SuppressWarnings("unused")
	public void onClick(View view) {

	}

}
