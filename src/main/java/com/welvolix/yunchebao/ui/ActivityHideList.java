/*
 * Shows the signed-in user's favourites for one module and lets a favourite be removed or opened.
 * init registers a refresh receiver and starts a network-only AMap location. The fix reaches
 * mHandler as message 1000, which records coordinates and region, stops location and sends message
 * 1 to request the list. Replies come back to the same handler: list items are appended to
 * mArrayList and drawn by CommonBaseAdapter through getView, and a delete reply removes one row.
 * The LOGIN_REFRESH broadcast empties the list and sets isFresh, so the next onResume requests it
 * again.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyAMapLocationListener;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.MediaUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**  
 * 
 * @Description:  收藏界面
 */ 
public class ActivityHideList extends MyBaseActivity implements CommonBaseAdapter.GetView {
	/**
	 * Backing list shared by the handler, the adapter, getView and the row click handler. Row
	 * positions stored as view tags index into it, so positions shift when a row is removed.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList;
	/**
	 * Created on the first non-empty list reply and null until then, which is why every refresh
	 * call checks it.
	 */
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
	@ViewInject(R.id.jiang_list)
	private ListView list;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_tilte;
	/**
	 * Registered in init and unregistered in onDestroy.
	 */
	private MyBroadcastReceiver broad;
	public static String LOGIN_REFRESH = "com.welvolix.yunchebao.hide.REFRESH";
	/**
	 * Taken from the launching intent, sent with every request and used to pick the detail screen
	 * a row opens.
	 */
	private String moduleId;
	/**
	 * Both coordinates stay 0.0 until a fix arrives and are passed on as Latitude1 and Longitude1.
	 */
	private double Latitude;
	private double Longitude;
	/**
	 * Set by startLocation and nulled by stopLocation, so a second stop after the fix has already
	 * stopped location does nothing.
	 */
	private LocationManagerProxy aMapLocManager = null;// 申明 LocationManagerProxy对象

	private String cityCode, Province, District, City;
	/**
	 * Created once and reused. It posts fixes to mHandler.
	 */
	private MyAMapLocationListener mlocation;
	/**
	 * Set by the receiver and cleared by onResume, so one broadcast causes exactly one reload.
	 */
	private boolean isFresh;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hide_list);
		super.onCreate(savedInstanceState);
		moduleId = getIntent().getStringExtra("moduleId");
		init();
	}

	@Override
	protected void onResume() {
		// The first load is not started here; it waits for the location fix. This branch only
		// reloads after a LOGIN_REFRESH broadcast.
		if (isFresh) {
			isFresh = false;
			mHandler.sendEmptyMessage(1);
		}
		super.onResume();
	}

	@OnClick({ R.id.common_head_right_txt_back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;

		default:
			break;
		}
		// The base class still sees every click, including the back button after finish.
		super.onClick(view);
	}

	/**
	 * Nothing requests the list until a location fix arrives, so the first load depends on
	 * startLocation running last.
	 */
	private void init() {
		broad = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(LOGIN_REFRESH);
		registerReceiver(broad, intentFilter);
		tv_tilte.setText("我的收藏");
		setBitmap2FileDir("imgcatch");
		mArrayList = new ArrayList<HashMap<String, Object>>();
		startLocation();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broad);
		// Stops the location updates if no fix arrived before the screen closed.
		stopLocation();
		super.onDestroy();
	}

	/**
	 * 开始定位
	 **/

	private void startLocation() {

		// 初始化定位，只采用网络定位
		aMapLocManager = LocationManagerProxy.getInstance(this);
		if (mlocation == null) {
			mlocation = new MyAMapLocationListener(mHandler, this);
		}
		// Uses the network-based "lbs" provider with a 2000 ms minimum interval and a 10 m minimum
		// distance, and GPS is switched off just after.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, mlocation);
		aMapLocManager.setGpsEnable(false);

	}

	/**
	 * 停止定位
	 **/

	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(mlocation);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:
				// A message without a fix leaves location running and sends no request.
				if (msg.obj != null) {
					AMapLocation location = (AMapLocation) msg.obj;
					Latitude = location.getLatitude();
					Longitude = location.getLongitude();
					Bundle locBundle = location.getExtras();
					// Coordinates are always taken from the fix, while the region fields change
					// only when the fix carries extras.
					if (locBundle != null) {
						cityCode = locBundle.getString("citycode");
						Province = StringUtils.getString(location.getProvince());
						String CityCatch = location.getCity();
						District = location.getDistrict();
						String catchStr = Province;
						// Without a province the suffix is stripped from the city, otherwise from
						// the province. When both suffixes match, the later replacement wins. When
						// neither matches, the province stays as it is. For example, "四川省" becomes "四川".
						if (!StringUtils.checkNull(Province)) {
							if (CityCatch.contains("市")) {
								catchStr = CityCatch.replaceAll("市", "");
							}
							if (CityCatch.contains("自治区")) {
								catchStr = CityCatch.replaceAll("自治区", "");
							}
						} else {
							if (Province.contains("省")) {
								catchStr = Province.replaceAll("省", "");
							}
							if (Province.contains("自治区")) {
								catchStr = Province.replaceAll("自治区", "");
							}
						}
						Province = catchStr;
					}
					// Stopping after the first usable fix means one list request per started
					// location.
					stopLocation();
					mHandler.sendEmptyMessage(1);
				}
				break;
			case 1:
				// The body is JSON of the form {"client":..., "method":"shop/getFavouriteList",
				// "parameters":{uid, sign, moduleId}}, with uid and sign from the stored user
				// parameters.
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
				mapLettle.put("moduleId", StringUtils.getString(moduleId));
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The device type is sent as text, "2" for a tablet or "1" for a phone.
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "shop/getFavouriteList");
				map.put("parameters", mapLettle);
				// No Bundle is passed, so the reply's "flag" reads as 0 through Bundle.getInt and
				// the reply is treated as a list load.
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "正在请求数据", false);
				break;
			case 500:// 传递消息
				if (msg.obj != null) {
					Bundle bunMsg = (Bundle) msg.obj;
					// Flag 1 makes the success branch below remove a row instead of appending.
					// idStr names the favourite to delete.
					bunMsg.putInt("flag", 1);
					HashMap<String, String> mapLettle2 = new HashMap<String, String>();
					mapLettle2.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
					mapLettle2.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
					mapLettle2.put("moduleId", StringUtils.getString(moduleId));
					mapLettle2.put("id", StringUtils.getString(bunMsg.get("idStr")));
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.put("client", App.isTabletDevice() + "");
					map2.put("method", "shop/deleteFavourite");
					map2.put("parameters", mapLettle2);
					// The extra Bundle goes along with the request, and the success branch expects
					// to read its flag and idStr again from the reply.
					handleHttp(StringUtils.getString(Json.toJson(map2)), mHandler, "", "正在请求数据", false, bunMsg);
				}
				break;
			// The response items are appended to mArrayList, never replacing it, so a reload
			// relies on the broadcast receiver clearing the list first. A delete reply removes
			// its row instead.
			case MyRequestCallBack.REQUEST_OK_1008611: // 获取商家列表
				try {
					Bundle bun = (Bundle) msg.obj;
					String netString = StringUtils.getString(bun.getString("net")).trim();
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					// A successful reply with flag 1 removes a row, any other successful reply
					// appends items, and a failed result shows the server's "message" as a toast.
					if (checkState(StringUtils.getString(netHashMap.get("result"))) && bun.getInt("flag") == 1) {
						// A delete reply (flag 1 from message 500): the deleted row leaves the list.
						for (int i = 0; i < mArrayList.size(); i++) {
							if (StringUtils.getString(bun.get("idStr")).equals(StringUtils.getString(mArrayList.get(i).get("id")))) {
								mArrayList.remove(i);
								break;
							}
						}
						if (mAdapter != null) {
							mAdapter.refresh(mArrayList);
						}
					} else if (checkState(StringUtils.getString(netHashMap.get("result")))) {
						HashMap<String, Object> dataMap = (HashMap<String, Object>) netHashMap.get("data");
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) dataMap.get("list");
						// An empty or absent "list" changes nothing, so after a broadcast cleared
						// the rows the screen stays empty.
						if (dataList != null && dataList.size() > 0) {
							mArrayList.addAll(dataList);
							if (mAdapter == null) {
								// The adapter calls back into this activity's getView for every
								// row.
								mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(mArrayList, 1, ActivityHideList.this);
								list.setAdapter(mAdapter);
							} else {
								mAdapter.refresh(mArrayList);
							}
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally {
					// The dialog is dismissed even when parsing throws, before control falls into
					// the error case.
					dismissDialog();
				}
				// 无 break，继续执行下一分支
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Row views injected by ViewUtils. Its click handler reads the phone number or the row
	 * position from the tapped view's tag.
	 */
	private class ViewHolder {
		@ViewInject(R.id.yuyue_list_call)
		private ImageView img_call;
		@ViewInject(R.id.hide_star_contain)
		private LinearLayout hide_Contain;
		@ViewInject(R.id.yuyue_list_img)
		private ImageView img_icon;
		@ViewInject(R.id.yuyue_rating_img_1)
		private ImageView img_rating1;
		@ViewInject(R.id.yuyue_rating_img_2)
		private ImageView img_rating2;
		@ViewInject(R.id.yuyue_rating_img_3)
		private ImageView img_rating3;
		@ViewInject(R.id.yuyue_rating_img_4)
		private ImageView img_rating4;
		@ViewInject(R.id.yuyue_rating_img_5)
		private ImageView img_rating5;
		@ViewInject(R.id.yuyue_list_addr)
		private TextView tv_addr;
		@ViewInject(R.id.yuyue_list_long)
		private TextView tv_long;
		@ViewInject(R.id.yuyue_list_name)
		private TextView tv_title;

		@OnClick({ R.id.yuyue_list_img, R.id.yuyue_list_call, R.id.yuyue_list_name, R.id.yuyue_rating_img_1, R.id.yuyue_rating_img_2, R.id.yuyue_rating_img_3,
				R.id.yuyue_rating_img_4, R.id.yuyue_rating_img_5, R.id.yuyue_list_addr, R.id.yuyue_list_long })
		public void onclick(View view) {
			switch (view.getId()) {
			case R.id.yuyue_list_call:
				// The call button's tag holds the phone number that getView set.
				MediaUtils.Call(ActivityHideList.this, StringUtils.getString(view.getTag()));
				break;

			default:
				// Goods modules (4 parts, 6 mall goods) open the goods detail screen; shop modules
				// open the shop detail screen.
				if ("4".equals(moduleId) || "6".equals(moduleId)) {
					Intent mIntent = new Intent(ActivityHideList.this, GoodsDetailActivity.class);
					// For other views the tag is the row position set in getView, parsed back with
					// Integer.parseInt.
					mIntent.putExtra("categoryId",
							StringUtils.getString(mArrayList.get(Integer.parseInt(StringUtils.getString(view.getTag()))).get("itemId")));
					startActivity(mIntent);
				} else {
					Intent mIntent = new Intent(ActivityHideList.this, ActivityAiCShopDetail.class);
					// When the row has a picUrl map, the row's own map gains a "cover" key holding
					// it and is passed whole as "map".
					HashMap<String, String> coverMap = (HashMap<String, String>) mArrayList.get(Integer.parseInt(StringUtils.getString(view.getTag()))).get("picUrl");
					if (coverMap != null) {
						HashMap<String, Object> mapTran = mArrayList.get(Integer.parseInt(StringUtils.getString(view.getTag())));
						mapTran.put("cover", coverMap);
						mIntent.putExtra("map", mapTran);
					}
					// lat, lng and id are parsed as doubles. For example, an id of "12" is sent as
					// 12.0.
					mIntent.putExtra("Latitude2", Double.parseDouble(StringUtils.getString(mArrayList.get(Integer.parseInt(StringUtils.getString(view.getTag()))).get("lat"))));
					mIntent.putExtra("id", Double.parseDouble(StringUtils.getString(mArrayList.get(Integer.parseInt(StringUtils.getString(view.getTag()))).get("id"))));
					mIntent.putExtra("Longitude2",
							Double.parseDouble(StringUtils.getString(mArrayList.get(Integer.parseInt(StringUtils.getString(view.getTag()))).get("lng"))));
					mIntent.putExtra("moduleId", moduleId);
					// The device position from the last fix, 0.0 if none arrived, goes along so
					// the detail screen gets both positions.
					mIntent.putExtra("Latitude1", Latitude);
					mIntent.putExtra("Longitude1", Longitude);
					startActivity(mIntent);
				}
				break;
			}
		}
	}

	@Override
	public View getView(int postion, View convertView, int flag) {
		ViewHolder mHolder = null;
		// A new row inflates the layout and keeps its holder in the view tag, and a recycled row
		// reuses that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(R.layout.activity_aic_yuyue_list_item, null);
			mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		mHolder = (ViewHolder) convertView.getTag();
		// INVISIBLE keeps the space of the star group and the distance text, so every row has the
		// same layout.
		mHolder.hide_Contain.setVisibility(View.INVISIBLE);
		mHolder.tv_long.setVisibility(View.INVISIBLE);
		String telphone = StringUtils.getString(mArrayList.get(postion).get("telphone"));
		// The call button shows only when the row has a phone number, which is stored as its tag
		// for the click.
		if (StringUtils.checkNull(telphone)) {
			mHolder.img_call.setVisibility(View.VISIBLE);
			mHolder.img_call.setTag(telphone);
		} else {
			mHolder.img_call.setVisibility(View.INVISIBLE);
		}
		mHolder.tv_addr.setText(StringUtils.getString(mArrayList.get(postion).get("address")));
		mHolder.tv_title.setText(StringUtils.getString(mArrayList.get(postion).get("name")));
		// Position tags on the address, title and image let a tap find its row in mArrayList.
		mHolder.tv_addr.setTag(postion);
		mHolder.tv_title.setTag(postion);
		mHolder.img_icon.setTag(postion);
		HashMap<String, Object> picUrlMap = (HashMap<String, Object>) mArrayList.get(postion).get("picUrl");
		// The image loads only when picUrl is a non-empty map, with yun_car as the placeholder.
		if (picUrlMap != null && picUrlMap.size() > 0) {
			String url = StringUtils.getString(picUrlMap.get("url"));
			showImage(mHolder.img_icon, url, R.drawable.yun_car);
		}
		String star = StringUtils.getString(mArrayList.get(postion).get("star"));
		// A value of "0" to "4" fills that many stars, and any other value fills all five.
		// For example, "3" gives three weixiustar12x and two weixiustar22x.
		if (star != null) {
			if (Strings.equals("0", star)) {
				mHolder.img_rating1.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating2.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating3.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating4.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating5.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
			} else if (Strings.equals("1", star)) {
				mHolder.img_rating1.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating2.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating3.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating4.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating5.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
			} else if (Strings.equals("2", star)) {
				mHolder.img_rating1.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating2.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating3.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating4.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating5.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
			} else if (Strings.equals("3", star)) {
				mHolder.img_rating1.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating2.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating3.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating4.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating5.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
			} else if (Strings.equals("4", star)) {
				mHolder.img_rating1.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating2.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating3.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating4.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating5.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar22x));
			} else {
				mHolder.img_rating1.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating2.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating3.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating4.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating5.setImageDrawable(this.getResources().getDrawable(R.drawable.weixiustar12x));
			}
		}
		return convertView;
	}

	/**
	 * Clears the rows at once but leaves the reload to onResume through isFresh, so the request is
	 * sent when the screen is next shown.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LOGIN_REFRESH)) {
				mArrayList.clear();
				if (mAdapter != null) {
					mAdapter.refresh(mArrayList);
				}
				isFresh = true;
			}
		}
	}
}
