/*
 * Shows one dashboard item looked up by the intent extra "id", with its title, text and cover
 * image; the header title comes from the "title" extra. init posts message 1, which sends
 * mycar/getDashboardItem through handleHttp. The JSON in the REQUEST_OK_1008611 reply's Bundle
 * under "net" fills the views, and only the back button is wired.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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

public class ActivityAicGuideDetail extends MyBaseActivity {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.aic_guide_detail_img)
	private ImageView img_icon;
	@ViewInject(R.id.aic_guide_detail_title)
	private TextView tv_title;
	@ViewInject(R.id.aic_guide_detail_content)
	private TextView tv_content;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because init uses the injected views right after
		// it.
		setContentView(R.layout.activity_aic_guide_detail);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// The cache directory is set before message 1 is posted, so it is in place before any
		// showImage call.
		setBitmap2FileDir("imgcatch");
		txt_title.setText(getIntent().getStringExtra("title"));
		id = getIntent().getStringExtra("id");
		// Posting to the handler defers the request until after onCreate returns.
		mHandler.sendEmptyMessage(1);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("id", StringUtils.getString(id));
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "mycar/getDashboardItem");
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
					if (checkState(result)) {
						HashMap<String, Object> map2 = (HashMap<String, Object>) mapNet
								.get("data");
						// A null or empty data map leaves all three views as the layout set them.
						if (map2!=null&&map2.size() > 0) {
							tv_content.setText(StringUtils.getString(map2
									.get("content")));
							tv_title.setText(StringUtils.getString(map2
									.get("title")));
							HashMap<String, String> map3 = (HashMap<String, String>) map2
									.get("cover");
							// The image is loaded only when a cover map is present; otherwise
							// img_icon keeps its layout state.
							if (map3!=null) {
								showImage(img_icon, StringUtils.getString(map3.get("url")));
							}
						}
						// The server message is toasted on success as well as on failure.
						Toast(StringUtils.getString(mapNet.get("message")));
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

	@OnClick({ R.id.common_head_right_txt_back })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		default:
			break;
		}
	}

}
