/*
 * Shows one server-held text document, chosen by the intent extra "title", on a plain screen.
 * onCreate sets the header and posts message 1 to mHandler, which builds a public/getProtocol
 * request and passes it to handleHttp. The success reply (REQUEST_OK_1008611) carries raw JSON in
 * a Bundle under "net", and its data.content is shown. Both header buttons close the screen.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import org.nutz.lang.Strings;

public class ActivityAgreement extends MyBaseActivity {

	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_right;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@ViewInject(R.id.agreement_tv)
	private TextView tv_content;
	private String title;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The injected views are used right after super.onCreate returns, so the layout has to be
		// set before it.
		setContentView(R.layout.activity_argreement);
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		tv_right.setText("完成");
		// The request is built in the handler's case 1, so it runs on the main thread after
		// onCreate has finished.
		mHandler.sendEmptyMessage(1);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle
						.put("id", Strings.equals("常见问题", title) ? "3" : "1");
				HashMap<String, Object> map = new HashMap<String, Object>();
				// client is the tablet check turned into text, "true" or "false".
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "public/getProtocol");
				map.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler,
						"", "正在请求数据", false);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun = (Bundle) msg.obj;
					String jStr = StringUtils.getString(bun.getString("net"));
					jStr = jStr.trim();
					HashMap<String, Object> mapNet = (HashMap<String, Object>) Json
							.fromJson(jStr);
					String result = StringUtils.getString(mapNet.get("result"));
					// On a failing result only the server message is toasted, and the content view
					// keeps its layout text.
					if (checkState(result)) {
						HashMap<String, String> mapContent = (HashMap<String, String>) mapNet
								.get("data");
						tv_content.setText(mapContent.get("content"));
					} else {
						Toast(StringUtils.getString(mapNet.get("message")));
					}
				} finally {
					dismissDialog();
				}
				// falls through to the error case, which dismisses the dialog again
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Back and the right-hand button, labelled in onCreate, both just finish the screen.
	 */
	@OnClick({ R.id.common_head_right_txt_back, R.id.common_head_right_txt_right })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
		case R.id.common_head_right_txt_right:
			finish();
			break;
		default:
			break;
		}
		// super.onClick still runs after finish() for every click.
		super.onClick(view);
	}

}
