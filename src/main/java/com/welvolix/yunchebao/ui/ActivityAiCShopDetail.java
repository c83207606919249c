/*
 * Shows one shop passed in as a serialized map, with its distance, phone, address and a route to
 * it, and lets a logged-in user add or remove it as a favourite. init copies that map into
 * valueMap, fills the views and, if logged in, posts message 1 to fetch the favourite status.
 * mHandler builds the status, set and delete requests (messages 1, 2, 3), tagging the last two
 * with a "flag" Bundle that its REQUEST_OK_1008611 case reads to tell replies apart. The header
 * right text is shared state: replies set it and onClick reads it back to choose set or delete.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.DialogUtils;
import com.zzy.zzyutils.utils.MediaUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivityAiCShopDetail extends MyBaseActivity {
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_hide;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_tilte;
	@ViewInject(R.id.aic_shopdetail_img)
	private ImageView img_icon;
	@ViewInject(R.id.aic_shopdetail_title)
	private TextView tv_shopName;
	@ViewInject(R.id.aic_shopdetail_long)
	private TextView tv_far;
	@ViewInject(R.id.aic_shopdetail_guide)
	private TextView tv_guide;
	@ViewInject(R.id.aic_shopdetail_tellgo_img)
	private ImageView img_call;
	@ViewInject(R.id.aic_shopdetail_tell)
	private TextView tv_tell;
	@ViewInject(R.id.aic_shopdetail_tellgo_contain)
	private RelativeLayout call_contain;
	@ViewInject(R.id.aic_shopdetail_tellgo)
	private TextView tv_tellgo;
	@ViewInject(R.id.aic_shopdetail_addr)
	private TextView tv_addr;
	/**
	 * Copy of the intent map that every later request and click reads name, address and telphone
	 * from; it stays empty when no map was passed.
	 */
	private HashMap<String, Object> valueMap;
	/**
	 * id starts as the intent extra and is overwritten by the status and set replies; url is only
	 * filled from cover.url and is later sent as picUrl.
	 */
	private String id, url = "";
	/**
	 * Pair 1 is sent as lat/lng with a new favourite, and both pairs go to map navigation; each is
	 * 0 when its extra is missing.
	 */
	private double Latitude1, Longitude1, Latitude2, Longitude2;
	private String moduleId;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because init reads the injected views straight
		// after it.
		setContentView(R.layout.activity_aic_shop_detail);
		super.onCreate(savedInstanceState);
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		tv_tilte.setText("商家详情");
		setBitmap2FileDir("imgcatch");
		valueMap = new HashMap<String, Object>();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> mapCatch = (HashMap<String, Object>) getIntent()
				.getSerializableExtra("map");
		Latitude1 = getIntent().getDoubleExtra("Latitude1", 0);
		Longitude1 = getIntent().getDoubleExtra("Longitude1", 0);
		Latitude2 = getIntent().getDoubleExtra("Latitude2", 0);
		Longitude2 = getIntent().getDoubleExtra("Longitude2", 0);
		id = getIntent().getStringExtra("id");
		moduleId = getIntent().getStringExtra("moduleId");
		// With no map, or an empty one, nothing below runs: the views keep their layout defaults
		// and no status request is sent.
		if (mapCatch != null && mapCatch.size() > 0) {
			valueMap.putAll(mapCatch);
			if (valueMap.containsKey("cover")) {
				// cover is read as a nested map with a url key; a url accepted by checkNull is
				// loaded, otherwise the image is hidden.
				url = StringUtils.getString(((HashMap<String, String>) valueMap
						.get("cover")).get("url"));
				if (StringUtils.checkNull(url)) {
					showImage(img_icon, url);
				} else {
					img_icon.setVisibility(View.GONE);
				}
			} else {
				img_icon.setVisibility(View.GONE);
			}
			DecimalFormat df = null;
			if (valueMap.containsKey("distance")) {
				// The raw value is divided by 1000 and shown as kilometres: "1500" gives 1.5,
				// shown as "1.50", and "800" gives 0.8, shown as ".80" because "#" allows no
				// integer digit. A non-numeric value makes parseDouble throw.
				Double distance = Double.parseDouble(StringUtils
						.getString(valueMap.get("distance"))) / 1000;
				df = new DecimalFormat("#.00");
				tv_far.setText(Html.fromHtml("<font color='#83cf53'>"
						+ df.format(distance) + "</font>公里"));
			} else {
				tv_far.setVisibility(View.GONE);
			}
			// Without a usable telphone the label gets fixed placeholder text, and that exact text
			// is what the next check and the call click test, so it acts as the no-phone marker.
			tv_tell.setText("联系电话："
					+ (StringUtils
							.checkNull(StringUtils.getString(valueMap
									.get("telphone"))) ? StringUtils
							.getString(valueMap.get("telphone")) : "暂无"));
			if (Strings.equals("联系电话：暂无", StringUtils.getString(tv_tell.getText()))) {
				// With no phone the call area is only drawn greyed out; it keeps its click
				// listener, and the click handler is what skips the call.
				call_contain.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.juxing_shape));
				tv_tellgo.setTextColor(getResources().getColor(
						R.color.gray_line));
				img_call.setImageDrawable(getResources().getDrawable(
						R.drawable.nophoneno));
			}

			tv_addr.setText(StringUtils.getString(valueMap.get("address")));
			tv_shopName.setText(StringUtils.getString(valueMap.get("name")));
			if (App.isLogin()) {
				mHandler.sendEmptyMessage(1);
			} else {
				// Not logged in: no status request is made. The dialog is given mHandler, and
				// message 500 below is the path that opens the login screen.
				DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号",
						"登录", "取消", this, null);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				// The status lookup is keyed by shop name and moduleId, plus the uid and sign from
				// App.getUserPar().
				mapLettle.put("name",
						StringUtils.getString(valueMap.get("name")));
				mapLettle.put("moduleId", StringUtils.getString(moduleId));
				mapLettle.put("uid",
						StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign",
						StringUtils.getString(App.getUserPar().get("sign")));
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "shop/getFavouriteStatus");
				map.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler,
						"", "正在请求数据", false);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun = (Bundle) msg.obj;
					// Bundle.getInt returns 0 when "flag" is absent, so a reply without a flag
					// takes the flag 0 branch, which handles the status request that case 1 sends
					// without a Bundle.
					int flag=bun.getInt("flag");
					String jStr = StringUtils.getString(bun.getString("net"));
					jStr = jStr.trim();
					HashMap<String, Object> mapNet = (HashMap<String, Object>) Json
							.fromJson(jStr);
					String result = StringUtils.getString(mapNet.get("result"));
					if (checkState(result)) {
						if (flag == 0) {
							HashMap<String, Object> data = (HashMap<String, Object>) mapNet
									.get("data");
							if (data != null) {
								id = StringUtils.getString(data.get("id"));
								String statu = StringUtils.getString(data
										.get("status"));
								// Status "0" means not yet a favourite, so the button offers 收藏;
								// any other status offers 取消收藏.
								if (Strings.equals("0", statu)) {
									tv_hide.setText("收藏");
								} else {
									tv_hide.setText("取消收藏");
								}
							}
						}
						if (flag == 2) {
							HashMap<String, Object> data = (HashMap<String, Object>) mapNet
									.get("data");
							if (data != null) {
								// The returned id is kept so that a later delete (message 3)
								// targets the new record.
								id = StringUtils.getString(data.get("id"));
							}
							tv_hide.setText("取消收藏");
							Toast(StringUtils.getString(mapNet.get("message")));
						}
						// After a delete, id is left unchanged; the two broadcasts ask both
						// favourite-list screens to reload.
						if (flag == 3) {
							Toast(StringUtils.getString(mapNet.get("message")));
							tv_hide.setText("收藏");
							// 刷新列表
							Intent mIntent = new Intent();
							mIntent.setAction(ActivityHideList.LOGIN_REFRESH);
							sendBroadcast(mIntent);
							// 刷新我的收藏
							Intent mIntent1 = new Intent();
							mIntent1.setAction(ActivityMineHide.LOGIN_REFRESH);
							sendBroadcast(mIntent1);
						}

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
			case 2:
				// The Bundle tags this request with flag 2, so its reply takes the set branch
				// above.
				Bundle bun = new Bundle();
				bun.putInt("flag", 2);
				HashMap<String, String> mapLettle1 = new HashMap<String, String>();
				mapLettle1.put("name",
						StringUtils.getString(valueMap.get("name")));
				mapLettle1.put("moduleId", StringUtils.getString(moduleId));
				mapLettle1.put("address",
						StringUtils.getString(valueMap.get("address")));
				mapLettle1.put("telphone",
						StringUtils.getString(valueMap.get("telphone")));
				// The set request sends the shop details, the cover url as picUrl and the first
				// coordinate pair.
				mapLettle1.put("picUrl", url);
				mapLettle1.put("lng", StringUtils.getString(Longitude1));
				mapLettle1.put("lat", StringUtils.getString(Latitude1));
				mapLettle1.put("uid",
						StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle1.put("sign",
						StringUtils.getString(App.getUserPar().get("sign")));
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("client", App.isTabletDevice() + "");
				map1.put("method", "shop/setFavourite");
				map1.put("parameters", mapLettle1);
				handleHttp(StringUtils.getString(Json.toJson(map1)), mHandler,
						"", "正在请求数据", false, bun);
				break;

			case 3:
				Bundle bun1 = new Bundle();
				bun1.putInt("flag", 3);
				HashMap<String, String> mapLettle11 = new HashMap<String, String>();
				// The delete request sends only id, so it relies on the id from the intent or from
				// an earlier status or set reply.
				mapLettle11.put("id", StringUtils.getString(id));
				mapLettle11.put("uid",
						StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle11.put("sign",
						StringUtils.getString(App.getUserPar().get("sign")));
				HashMap<String, Object> map11 = new HashMap<String, Object>();
				map11.put("client", App.isTabletDevice() + "");
				map11.put("method", "shop/deleteFavourite");
				map11.put("parameters", mapLettle11);
				handleHttp(StringUtils.getString(Json.toJson(map11)), mHandler,
						"", "正在请求数据", false, bun1);
				break;
			case 500:
				Intent mIntent = new Intent(ActivityAiCShopDetail.this,
						LoginActivity.class);
				startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	};

	@OnClick({ R.id.common_head_right_txt_back, R.id.aic_shopdetail_tellgo,
			R.id.aic_shopdetail_tellgo_img, R.id.common_head_right_txt_right,
			R.id.aic_shopdetail_guide, R.id.aic_shopdetail_guide_img })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.common_head_right_txt_right:
			// The button's current text picks the request: 收藏 sends message 2, 取消收藏 sends 3, and
			// any other text does nothing.
			if (Strings.equals(StringUtils.getString(((TextView) view).getText()), "收藏")) {
				mHandler.sendEmptyMessage(2);
			} else if (Strings.equals(
					StringUtils.getString(((TextView) view).getText()), "取消收藏")) {
				mHandler.sendEmptyMessage(3);
			}
			break;
		case R.id.aic_shopdetail_guide:
		case R.id.aic_shopdetail_guide_img:
			// Navigation gets both coordinate pairs, and the shop name as "addr".
			Intent mIntent = new Intent(this, ActivityMapNavi.class);
			mIntent.putExtra("Latitude2", Latitude2);
			mIntent.putExtra("Longitude2", Longitude2);
			mIntent.putExtra("Latitude1", Latitude1);
			mIntent.putExtra("Longitude1", Longitude1);
			mIntent.putExtra("addr",
					StringUtils.getString(valueMap.get("name")));
			startActivity(mIntent);
			break;
		case R.id.aic_shopdetail_tellgo_img:
		case R.id.aic_shopdetail_tellgo:
			// This is the same placeholder test as in init, so a shop without a phone never starts
			// a call.
			if (!Strings.equals("联系电话：暂无",
					StringUtils.getString(tv_tell.getText()))) {
				MediaUtils.Call(this, StringUtils.getString(valueMap.get("telphone")));
			}
			break;
		default:
			break;
		}
		// super.onClick runs after every case, including after finish().
		super.onClick(view);
	}
}
