/*
 * Shows a two-tab coupon screen: on start it posts a JSON request for the coupon list to the
 * server and splits the returned items by status into two lists. onCreate queues message 1 on
 * mHandler, whose handler builds the request and calls handleHttp. handleHttp shows a progress
 * dialog and does the blocking HTTP exchange on a ThreadManager pool thread. The worker posts the
 * response, or an error code, back to mHandler, which parses it, fills leftArray and rightArray,
 * toasts the server message and dismisses the dialog. Tab clicks set ModelFlag and swap the
 * visible fragment, and getValue hands out the list matching the selected tab.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.util.MyRequestCallBack;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * @title 优惠
 */
@SuppressLint("HandlerLeak")
public class ActivityWebActivities extends FragmentActivity implements View.OnClickListener {

	/**
	 * Filled in initView from the layout; index 0 is shown for the left tab and index 1 for the
	 * right tab.
	 */
	private static Fragment[] mFragments;// 碎片数组
	private TextView tv_left, tv_right;
	/**
	 * 1 means the left tab is selected and 2 the right; it starts at 1 and only onClick changes
	 * it.
	 */
	private int ModelFlag = 1;

	private Dialog mDialog;
	/**
	 * Created in initView and only appended to by HandleValue, never cleared, so each successful
	 * response adds to what is already there.
	 */
	private ArrayList<HashMap<String, Object>> leftArray;
	private ArrayList<HashMap<String, Object>> rightArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivityStack(this);
		setContentView(R.layout.activity_web_activities);

		// The message is queued, not handled at once, so handleMessage runs after onCreate returns
		// and after initView has created the lists and fragments it uses.
		mHandler.sendEmptyMessage(1);
		initView();
	}

	public ArrayList<HashMap<String, Object>> getValue() {
		// Any value other than 1 selects the right list.
		return ModelFlag == 1 ? leftArray : rightArray;
	}

	/**
	 * 初始化控件
	 * */
	protected void initView() {
		leftArray = new ArrayList<HashMap<String, Object>>();
		rightArray = new ArrayList<HashMap<String, Object>>();

		tv_left = (TextView) findViewById(R.id.web_youhui_left);
		tv_left.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.web_youhui_right);
		tv_right.setOnClickListener(this);

		findViewById(R.id.common_head_right_txt_back).setOnClickListener(this);

		mFragments = new Fragment[2];
		mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_1);
		mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_2);
		// Starts with the second fragment visible; a successful, non-empty response later switches
		// to the first.
		getSupportFragmentManager().beginTransaction().hide(mFragments[0]).show(mFragments[1]).commit();
	}

	/**
	 * 按钮点击事件
	 * */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// The two tab cases mirror each other: set ModelFlag, give the chosen tab white text and
		// the selected shape, restyle the other tab, then swap which fragment is shown.
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:// 返回
			finish();
			break;
		case R.id.web_youhui_left:
			ModelFlag = 1;
			tv_left.setTextColor(getResources().getColor(android.R.color.white));
			tv_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.aic_learn_top_right1_shape));
			tv_right.setTextColor(getResources().getColor(R.color.font_1));
			tv_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.aic_learn_top_left_shape));
			getSupportFragmentManager().beginTransaction().hide(mFragments[1]).show(mFragments[0]).commit();
			break;
		case R.id.web_youhui_right:
			ModelFlag = 2;
			tv_right.setTextColor(getResources().getColor(android.R.color.white));
			tv_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.aic_learn_top_right1_shape));
			tv_left.setTextColor(getResources().getColor(R.color.font_1));
			tv_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.aic_learn_top_left_shape));
			getSupportFragmentManager().beginTransaction().hide(mFragments[0]).show(mFragments[1]).commit();
			break;
		}
	}

	/**
	 * 处理数据
	 * */
	private void HandleValue(ArrayList<HashMap<String, Object>> array) {
		// Example: items with status "1", "2", "1" put the first and third in leftArray and the
		// second in rightArray.
		for (int i = 0; i < array.size(); i++) {
			if (Strings.equals("1", StringUtils.getString(array.get(i).get("status")))) {
				leftArray.add(array.get(i));
			} else {
				rightArray.add(array.get(i));
			}
		}
	}

	/**
	 * 输入流转字节数组
	 * **/
	private static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n = 0;
		// read returns -1 only at end of stream, and each chunk is copied with its real length n,
		// so a short last read adds no stale buffer bytes.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		input.close();
		return output.toByteArray();
	}

	/**
	 * 消息传递
	 * **/
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获取列表
				Bundle mBundle1 = new Bundle();
				// This bundle travels to the worker and comes back in msg.obj; nothing in this
				// class reads the flag entry.
				mBundle1.putInt("flag", 2);

				HashMap<String, String> mapLettle1 = new HashMap<String, String>();

				HashMap<String, Object> map1 = new HashMap<String, Object>();
				// The request body holds the client string, the method name and an empty
				// parameters map, serialized by Nutz Json.
				map1.put("client", App.isTabletDevice() + "");
				map1.put("method", "link/getCouponList");
				map1.put("parameters", mapLettle1);

				handleHttp(StringUtils.getString(Json.toJson(map1)), mHandler, "", "正在请求数据", false, mBundle1);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun = (Bundle) msg.obj;
					String netString = StringUtils.getString(bun.getString("net")).trim();

					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);

					// A result other than "0" still toasts the server message but leaves the lists
					// untouched.
					if (checkState(StringUtils.getString(netHashMap.get("result")))) {
						ArrayList<HashMap<String, Object>> map2 = (ArrayList<HashMap<String, Object>>) netHashMap
								.get("data");
						// A missing or empty data list leaves both lists and the visible fragment
						// unchanged.
						if (map2 != null && map2.size() > 0) {
							HandleValue(map2);
							getSupportFragmentManager().beginTransaction().hide(mFragments[1]).show(mFragments[0])
									.commit();
						}
						Toast(StringUtils.getString(netHashMap.get("message")));
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} catch (Exception e) {
					Toast("数据请求失败");
				} finally {
					dismissDialog();
				}
				break;
			// Worker failures only close the dialog, with no toast.
			case MyRequestCallBack.REQUEST_ERROR_10086:// 数据异常
				dismissDialog();
				break;
			}
		}
	};

	/**
	 * 网络请求
	 * **/
	protected void handleHttp(final String data, final Handler handler, String title, String content,
			boolean cancelable, final Bundle... bundlesArr) {
		// Without a network no dialog is shown and no request is made.
		if (checkNetworkInfo()) {
			showProgressDialog(title, content, cancelable);
			ThreadManager.getPool().execute(new Runnable() {
				@Override
				public void run() {
					Bundle bundles;
					// With no bundle argument an empty one is used, so isurl reads false and
					// Const.BASE_URL is the target.
					if (bundlesArr == null || bundlesArr.length < 1) {
						bundles = new Bundle();
					} else {
						bundles = bundlesArr[0];
					}

					boolean isOtherUrl = bundles.getBoolean("isurl");
					String urlString = bundles.getString("url");

					try {
						URL url;
						url = new URL(!isOtherUrl ? Const.BASE_URL : urlString);
						byte[] xmlData = data.getBytes();
						URLConnection urlCon = url.openConnection();
						// 5000 ms each for connect and read; a timeout throws and is reported as
						// REQUEST_ERROR_10086.
						urlCon.setReadTimeout(5000);
						urlCon.setConnectTimeout(5000);
						urlCon.setDoOutput(true);
						urlCon.setDoInput(true);
						urlCon.setUseCaches(false);
						urlCon.setRequestProperty("Content-Type", "text/xml");
						// The length is counted from the same default-charset bytes that are
						// written below.
						urlCon.setRequestProperty("Content-length", String.valueOf(xmlData.length));
						DataOutputStream printout = new DataOutputStream(urlCon.getOutputStream());
						printout.write(xmlData);
						printout.flush();
						printout.close();
						InputStream inStream = urlCon.getInputStream();
						byte[] bytes = toByteArray(inStream);
						// The response is always decoded as UTF-8.
						String responseString = new String(bytes, "UTF-8");
						System.out.println("返回数据为:" + responseString);
						// Stored under "net" in the same bundle, so the REQUEST_OK case reads it
						// together with the caller's extras.
						bundles.putString("net", responseString);
						Message msg = handler.obtainMessage();
						msg.what = MyRequestCallBack.REQUEST_OK_1008611;
						msg.obj = bundles;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(MyRequestCallBack.REQUEST_ERROR_10086);
					}
				}
			});
		} else {
			Toast("网络异常");
		}
	}

	/**
	 * 检测网络是否可以用
	 * */
	protected boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns true when mobile or Wi-Fi is CONNECTED or CONNECTING; when no mobile info
		// exists, only Wi-Fi is checked.
		if (mobileInfo == null) {
			NetworkInfo.State wifiS = wifiInfo.getState();
			if (wifiS == NetworkInfo.State.CONNECTED || wifiS == NetworkInfo.State.CONNECTING)
				return true;
		} else {
			NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING
					|| wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
				return true;
		}
		return false;
	}

	/**
	 * 提示框
	 * */
	protected <T> void Toast(T msg) {
		// Turning any value into a string lets callers pass raw values from the parsed response
		// map.
		String msgStr = StringUtils.getString(msg);
		CustomToast.showToast(this, msgStr, 1000);
	}

	/**
	 * 检测状态
	 * 
	 * @params 状态
	 **/
	protected boolean checkState(String result) {
		// Success only when result passes StringUtils.checkNull and equals "0".
		if (StringUtils.checkNull(result) && Strings.equals("0", result)) {
			return true;
		}
		return false;
	}

	/**
	 * 显示lodingDialog
	 * */
	protected void showProgressDialog(String title, String content, boolean cancelable) {
		// Does nothing while a dialog is already showing, so repeated requests do not stack
		// dialogs.
		if (mDialog == null || !mDialog.isShowing()) {
			if (StringUtils.checkNull(content)) {
				mDialog = DialogUtils.progressDialogNoProgressBar(title, !StringUtils.checkNull(content) ? "正在获取数据"
						: content, this, cancelable);
			}
		}
	}

	/**
	 * dismiss loadingDiaog
	 * */
	protected void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			// Skipped while the activity is finishing, for example when the back button ends it
			// before the response arrives.
			if (!isFinishing())
				mDialog.dismiss();
		}
	}
}
