/*
 * Shows a paged list of repair shops near the device, each row with name, address, distance, a
 * phone button and up to five star icons. initData starts an AMap location request. The handler
 * stores the first fix and a trimmed province name, stops locating and posts message 1, which
 * sends a JSON request for the current page. A successful reply appends that page to mapArrays,
 * hands it to the host activity and binds or refreshes the adapter; getView fills rows from the
 * same list. Pulling up the footer requests the next page, and tapping a row opens the shop detail
 * screen.
 */
package com.welvolix.yunchebao.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.fragment.base.MyBaseFragment;
import com.welvolix.yunchebao.ui.ActivityAiCShopDetail;
import com.welvolix.yunchebao.ui.ActivityAicYuYue;
import com.welvolix.yunchebao.util.GPSLocationListener;
import com.welvolix.yunchebao.util.MyAMapLocationListener;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.view.PullToRefreshView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.MediaUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * Serves as the row binder for its own adapter through getView and as the footer listener, so both
 * drawing rows and paging run through this class.
 */
public class FragmenmtAiCList extends MyBaseFragment implements CommonBaseAdapter.GetView,
		PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(R.id.list)
	private ListView list;
	@ViewInject(R.id.pull_to_refresh)
	private PullToRefreshView mPullToRefreshView;// 上下拉
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;// 适配器
	// 查询的经度，纬度
	private double Latitude, Longitude;
	/**
	 * Holds every page received so far, in arrival order; getView and the click handler index it
	 * by row position, and positions stay valid because new pages are only appended.
	 */
	private ArrayList<HashMap<String, Object>> mapArrays;// 数组
	/**
	 * Page number sent by the next list request; it starts at 1 and is raised by onFooterRefresh
	 * before each further request.
	 */
	private int pageIndex = 1;// 当前页码数

	// 高德地图
	private LocationManagerProxy aMapLocManager = null;
	private Location location;
	private LocationManager locationManager;
	// 高德定位监听器
	private MyAMapLocationListener mlocation;
	private MyAMapLocationListener mapLocationListener;
	// GPS定位监听器
	private GPSLocationListener mGpsLocationListener;
	// 位置信息
	private String Province, City, District,cityCode;

	/**
	 * Host activity: initData casts getActivity() to it, so the fragment only works inside
	 * ActivityAicYuYue, whose brandId and setValue are used below.
	 */
	private ActivityAicYuYue mContext;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		// Fills the @ViewInject fields list and mPullToRefreshView from the inflated layout; they
		// are null before this runs.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mContext = (ActivityAicYuYue) getActivity();
		setBitmap2FileDir("imgcatch");
		// 列表数据
		mapArrays = new ArrayList<>();
		// OnFooterRefreshListener上拉加载的监听器
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// 开启定位
		startLocation();
	}

	/**
	 * Ends both the header and footer refresh states; runs after every handled list reply, whether
	 * it succeeded or failed.
	 */
	public void donePull() {
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	// 开启定位
	private void startLocation() {
		// Registers mlocation for AMap "lbs" updates every 2000 ms or 10 m, with GPS turned off;
		// the listener is built once with mHandler and reused on later calls.
		aMapLocManager = LocationManagerProxy.getInstance(mContext);
		if (null == mlocation) {
			mlocation = new MyAMapLocationListener(mHandler, mContext);
		}
		//2s刷新一次
		aMapLocManager.requestLocationUpdates("lbs",
				2000, 10, mlocation);
		aMapLocManager.setGpsEnable(false);
	}

	@Override
	public void onDestroy() {
		// A fix that has not come yet is not delivered to a fragment that is gone.
		stopLocation();
		super.onDestroy();
	}

	// 销毁定位
	private void stopLocation() {
		// The null check matters because this runs both after the first fix and in onDestroy; the
		// second call finds aMapLocManager null and does nothing.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(mlocation);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * Alternative setup through the platform LocationManager network provider, with updates every
	 * 1000 ms and no distance limit, feeding the same handler.
	 */
	@Deprecated
	private void locationManager_init() {
		mGpsLocationListener = new GPSLocationListener(mHandler, mContext);
		locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				1000, 0, mGpsLocationListener);
	}

	/**
	 * A row is inflated once and its injected ViewHolder kept as the tag; recycled rows reuse the
	 * holder, so each view's state is reset before being set. flag is the 1 given to the adapter
	 * and is not read.
	 */
	@Override
	public View getView(int postion, View convertView, int flag) {
		// flag标识加载layoutId
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_aic_yuyue_list_item1, null);
			ViewHolder mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		// 设置显示
		mHolder.layout_contain.setVisibility(View.VISIBLE);

		// 星级图标默认隐藏
		mHolder.img_rating1.setVisibility(View.INVISIBLE);
		mHolder.img_rating2.setVisibility(View.INVISIBLE);
		mHolder.img_rating3.setVisibility(View.INVISIBLE);
		mHolder.img_rating4.setVisibility(View.INVISIBLE);
		mHolder.img_rating5.setVisibility(View.INVISIBLE);
		// Reset on every bind because a recycled row may have had its call button hidden.
		mHolder.img_call.setVisibility(View.VISIBLE);

		// 设置电话
		if (StringUtils.checkNull(StringUtils.getString(mapArrays.get(postion).get(
					"telphone")))) {
			// The number is kept in the button's tag, where the click handler reads it.
			mHolder.img_call.setTag(StringUtils.getString(mapArrays.get(postion).get("telphone")));
		} else {
			mHolder.img_call.setVisibility(View.GONE);
		}
		// 设置地址和名称
		mHolder.tv_addr.setText(StringUtils.getString(mapArrays.get(postion).get("address")));
		mHolder.tv_title.setText(StringUtils.getString(mapArrays.get(postion).get("name")));
		// 转换成公里
		// 保留两位小数点
		Double distance = Double.parseDouble(StringUtils.getString(mapArrays
				.get(postion).get("distance"))) / 1000;
		// Distance arrives in metres: "1234" becomes 1.234 and prints as "1.23", and "850" prints
		// as "0.85" because the pattern keeps one integer digit.
		DecimalFormat df = new DecimalFormat("######0.00");
		mHolder.tv_long.setText(Html.fromHtml("<font color='#83cf53'>"
				+ df.format(distance) + "</font>公里"));
		// 设置img_icon
		String imgUrl = StringUtils.getString(((HashMap) (mapArrays.get(postion)
				.get("cover"))).get("url"));
		// 设置图片
		showImage(mHolder.img_icon, imgUrl);
		
		// 设置星级
		String star = StringUtils.getString(mapArrays.get(postion).get("star"));
		// The shop image URL comes from the nested cover map. Position tags on these four views
		// let the shared click handler find the row in mapArrays.
		mHolder.img_icon.setTag(postion);
		mHolder.tv_addr.setTag(postion);
		mHolder.tv_long.setTag(postion);
		mHolder.tv_title.setTag(postion);
		// A star value of "0" leaves all five icons invisible; "1" to "4" show that many
		// weixiustar12x icons followed by weixiustar22x ones, and any other value, such as "5",
		// shows five weixiustar12x icons.
		if (!Strings.equals("0", star)) {
			mHolder.img_rating1.setVisibility(View.VISIBLE);
			mHolder.img_rating2.setVisibility(View.VISIBLE);
			mHolder.img_rating3.setVisibility(View.VISIBLE);
			mHolder.img_rating4.setVisibility(View.VISIBLE);
			mHolder.img_rating5.setVisibility(View.VISIBLE);
			if (Strings.equals("0", star)) {
				mHolder.img_rating1.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating2.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating3.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating4.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating5.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
			} else if (Strings.equals("1", star)) {
				mHolder.img_rating1.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating2.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating3.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating4.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating5.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
			} else if (Strings.equals("2", star)) {
				mHolder.img_rating1.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating2.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating3.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating4.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating5.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
			} else if (Strings.equals("3", star)) {
				mHolder.img_rating1.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating2.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating3.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating4.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
				mHolder.img_rating5.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
			} else if (Strings.equals("4", star)) {
				mHolder.img_rating1.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating2.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating3.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating4.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating5.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar22x));
			} else {
				mHolder.img_rating1.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating2.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating3.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating4.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
				mHolder.img_rating5.setImageDrawable(getResources()
						.getDrawable(R.drawable.weixiustar12x));
			}
		}
		return convertView;
	}

	/** 上下拉修改 **/
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 上拉加载
		Message msg = mHandler.obtainMessage();
		// Only what=1 selects the branch. Case 1 reads pageIndex itself, so arg1 just carries the
		// same number; after page 1, the first pull makes it 2.
		msg.what = 1;
		msg.arg1 = ++pageIndex;
		mHandler.sendMessage(msg);
	}

	/**
	 * Bound to the looper of the thread that creates the fragment. It runs the steps in order:
	 * 1000 stores the fix, REQUEST_OK parses a page, REQUEST_ERROR dismisses the dialog, and 1
	 * sends the request.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:
				// 定位回调
				if (msg.obj != null) {
					AMapLocation location = (AMapLocation) msg.obj;
					Latitude = location.getLatitude();
					Longitude = location.getLongitude();
					Bundle object = location.getExtras();
					String catchStr = null;
					if (null != object) {
						cityCode=object.getString("citycode");
						Province = StringUtils.getString(location.getProvince());
						String CityCatch = location.getCity();
						District = location.getDistrict();
						// When StringUtils.checkNull rejects the province, the city name with 市 or
						// 自治区 removed is sent in its place.
						if(!StringUtils.checkNull(Province)){
							if(CityCatch.contains("市"))catchStr=CityCatch.replaceAll("市", "");
							if(CityCatch.contains("自治区"))catchStr=CityCatch.replaceAll("自治区", "");
						}else{
							// The suffix is stripped before the name is sent as provinceName, e.g.
							// "广东省" becomes "广东", "重庆市" becomes "重庆" and "广西壮族自治区"
							// becomes "广西壮族".
							if(Province.contains("省"))catchStr=Province.replaceAll("省", "");
							if(Province.contains("市"))catchStr=Province.replaceAll("市", "");
							if(Province.contains("自治区"))catchStr=Province.replaceAll("自治区", "");
						}
						// If none of the listed suffixes is found, catchStr is still null, so
						// Province becomes null. Each replaceAll works on the original string, so
						// the last match decides.
						Province=catchStr;
					}
					// Locating stops after the first fix, so the list is requested once with that
					// position rather than on every 2 s update.
					stopLocation();
					// 请求列表数据
					mHandler.sendEmptyMessage(1);
				} 
				break;
			// The reply text sits under the Bundle key "net". Its result field goes through
			// checkState, and data.list holds the page of shops.
			case MyRequestCallBack.REQUEST_OK_1008611:
				// 网络
				try {
					String netString = StringUtils.getString(
							((Bundle) msg.obj).getString("net")).trim();
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("result")))) {
						// 判断adapter是否已经存在
						HashMap<String, Object> map1 = (HashMap<String, Object>) netHashMap
								.get("data");
						ArrayList<HashMap<String, Object>> map2 = (ArrayList<HashMap<String, Object>>) map1
								.get("list");
						if (map2 != null && map2.size() > 0) {
							// The activity receives only this page, while mapArrays keeps all
							// pages.
							mContext.setValue(map2);//数据全部交给activity
							mapArrays.addAll(map2);
							// The adapter is built once over mapArrays with flag 1 and set on the
							// list; later pages only refresh it.
							if (mAdapter == null) {
								mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
										mapArrays, 1, FragmenmtAiCList.this);
								list.setAdapter(mAdapter);
							} else {
								mAdapter.refresh(mapArrays);
							}
						} else {
							Toast("暂无数据");
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} catch (Exception e) {
					Toast("数据请求失败");
				} finally {
					// Runs after success, a rejected result or a parse exception, so the pull
					// state always ends.
					donePull();
					dismissDialog();
				}
				// 继续执行下一分支
			case MyRequestCallBack.REQUEST_ERROR_10086:
				// Reached on a network error and also by fall-through from the success case, which
				// then calls dismissDialog a second time before the break.
				dismissDialog();
				break;
			// 请求列表
			case 1:
				// Parameters for repair/getRepairList: the current page, 20 rows, the fix's lng
				// and lat (0.0 before any fix), radius 1000, type 1, the trimmed province and the
				// activity's brandId.
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("page", StringUtils.getString(pageIndex));// 页码
				mapLettle.put("count", StringUtils.getString("20"));// 每页条数
				mapLettle.put("lng", StringUtils.getString(Longitude));// 经度
				mapLettle.put("lat", StringUtils.getString(Latitude));// 纬度
				mapLettle.put("radius", StringUtils.getString("1000"));// 半径
				mapLettle.put("type", StringUtils.getString("1"));// 类型
				mapLettle.put("provinceName", StringUtils.getString(Province));// 省份
				mapLettle.put("brandId", StringUtils.getString(mContext.brandId));// 品牌
				// 构造一级hashmap
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "repair/getRepairList");
				// The whole map becomes the JSON body. The progress text passed to handleHttp is
				// non-empty only when pageIndex is 1.
				map.put("parameters", mapLettle);
				// 转化为json
				// 开始联网
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "",
						pageIndex == 1 ? "正在请求数据" : "", false);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Inner and non-static, so its click handler can read mapArrays, mContext and the stored fix.
	 * ViewUtils.inject fills its fields and binds onclick to the listed ids in each row.
	 */
	private class ViewHolder {
		@ViewInject(R.id.yuyue_list_call)
		private ImageView img_call;
		@ViewInject(R.id.yuyue_list_img)
		private ImageView img_icon;
		@ViewInject(R.id.yuyue_list_addr)
		private TextView tv_addr;
		@ViewInject(R.id.yuyue_list_long)
		private TextView tv_long;
		@ViewInject(R.id.yuyue_list_name)
		private TextView tv_title;
		@ViewInject(R.id.aic_list_contain)
		private LinearLayout layout_contain;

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

		@OnClick({ R.id.yuyue_list_call, R.id.yuyue_list_img,
				R.id.yuyue_list_name, R.id.yuyue_list_addr,
				R.id.yuyue_list_long, R.id.yuyue_rating_img_1,
				R.id.yuyue_rating_img_2, R.id.yuyue_rating_img_3,
				R.id.yuyue_rating_img_4, R.id.yuyue_rating_img_5 })
		public void onclick(View view) {
			switch (view.getId()) {
			// The tag holds the phone number set in getView; the button is hidden when the row has
			// none.
			case R.id.yuyue_list_call:
				// 拨打电话
				MediaUtils.Call(mContext, StringUtils.getString(view.getTag()));
				break;
			case R.id.yuyue_list_addr:
			case R.id.yuyue_list_img:
			case R.id.yuyue_list_name:
			case R.id.yuyue_list_long:
			case R.id.yuyue_rating_img_1:
			case R.id.yuyue_rating_img_2:
			case R.id.yuyue_rating_img_3:
			case R.id.yuyue_rating_img_4:
			case R.id.yuyue_rating_img_5:
			// Every other id, the default included, opens the detail screen for the row whose
			// position getView stored in the view's tag.
			default:
				// 进入詳情页面
				// 做出转化
				Intent mIntent = new Intent(mContext,ActivityAiCShopDetail.class);
				// Passes the row map, the shop's lat and lng parsed to doubles as Latitude2 and
				// Longitude2, moduleId "5", and the device fix as Latitude1 and Longitude1.
				mIntent.putExtra("map", mapArrays.get(Integer.parseInt(StringUtils
						.getString(view.getTag()))));
				mIntent.putExtra("Latitude2", Double.parseDouble(StringUtils
						.getString(mapArrays.get(Integer
								.parseInt(StringUtils.getString(view.getTag())))
								.get("lat"))));
				mIntent.putExtra("Longitude2", Double.parseDouble(StringUtils
						.getString(mapArrays.get(Integer
								.parseInt(StringUtils.getString(view.getTag())))
								.get("lng"))));
				mIntent.putExtra("moduleId", "5");
				mIntent.putExtra("Latitude1", Latitude);
				mIntent.putExtra("Longitude1", Longitude);
				startActivity(mIntent);
				break;
			}
		}
	}
}
