/*
 * Shows a splash screen that loads one advertising image and opens the home screen after three
 * seconds. onCreate sends message 1 to request the ad list and schedules message 3 to jump to
 * HomepageActivity. When the reply arrives, one randomly chosen ad is appended to data, and
 * initView and initDatas build the pager around it. getView loads the ad image and opens its web
 * page when tapped. Tapping the ad clears isGo so the timer does not also open the home screen,
 * while tapping the guide view jumps at once and cancels the timer.
 */
package com.welvolix.yunchebao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.zzy.zzyutils.adapter.ViewPagerAdapter;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.nutz.json.Json;

/**
 * 引导页
 *
 */
public class GuideActivity extends MyBaseActivity implements ViewPager.OnPageChangeListener, ViewPagerAdapter.GetView {

	private ArrayList<View> views;//页面
	private ViewPager viewPager;//引导页视图
	private ViewPagerAdapter vpAdapter;//引导页数据填充器
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Checked by message 3. Cleared when the ad is tapped, which leaves the queued message in
	 * place but stops it from starting the home screen.
	 */
	private boolean isGo=true;
	private View nonet_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		App.addActivityStack(this);
		nonet_view = findViewById(R.id.guide_nonets);
		data = new ArrayList<HashMap<String, Object>>();
		// The network check only shows or hides the notice; the ad request and the three-second
		// timer are started either way.
		if(checkNetworkInfo()){
			nonet_view.setVisibility(View.GONE);
		}else{
			nonet_view.setVisibility(View.VISIBLE);
		}
		// If neither startbutton nor an ad tap intervenes, message 3 opens the home screen three
		// seconds after onCreate.
		mHandler.sendEmptyMessageDelayed(3, 3000);
		setBitmap2FileDir("imgcatch");
		mHandler.sendEmptyMessage(1);
		findViewById(R.id.guide).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startbutton();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(App.getContext());
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(App.getContext());
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		views = new ArrayList<View>();
		// Builds one ImageView per entry of data, so views and data line up by index, which
		// getView relies on.
		for (int i = 0; i < data.size(); i++) {
			ImageView imageView=new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(imageView);
		}

		// 实例化ViewPager
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		// 实例化ViewPager适配器
		vpAdapter = new ViewPagerAdapter(this, 1, views);
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// 绑定回调
		viewPager.setOnPageChangeListener(this);
		// 设置ViewPager适配器
		viewPager.setAdapter(vpAdapter);
	}
	public void onPageScrollStateChanged(int arg0) {}

	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	public void onPageSelected(int arg0) {}
	
	/**
	 * Removing the queued message 3 stops the timer from opening the home screen a second time
	 * after a manual tap. This activity is not finished here.
	 */
	private void startbutton(){
		startActivity(new Intent(GuideActivity.this, HomepageActivity.class));
		if(mHandler.hasMessages(3)){
			mHandler.removeMessages(3);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://请求广告图片信息
				// The request asks for ads of model 100, and the reply comes back to this same
				// handler as REQUEST_OK_1008611.
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("modelId", StringUtils.getString(100));
				HashMap<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("client", ""+App.isTabletDevice());
				requestMap.put("method", "link/getADList");
				requestMap.put("parameters", paramMap);				
				handleHttp(StringUtils.getString(Json.toJson(requestMap)), mHandler, "", "", false);
				break;
			case 3://跳转
				if(isGo){
					startbutton();
				}
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				Bundle bun = (Bundle) msg.obj;
				String netString = "";
				if (bun != null) {
					netString = StringUtils.getString(bun.getString("net"))
							.trim();
				}
				try {
					// Any failure while parsing or casting the reply only dismisses the dialog.
					// The pager then stays empty, and the timer still runs.
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap
							.get("result")))) {
							ArrayList<HashMap<String, Object>> dataMap = (ArrayList<HashMap<String, Object>>) netHashMap.get("data");
							if(dataMap!=null&&dataMap.size()>0){
								// Picks one ad at random. For example, with 4 ads nextInt(4) gives
								// an index from 0 to 3. A missing or empty data list leaves the
								// pager unbuilt.
								Random r = new Random();
								data.add(dataMap.get(r.nextInt(dataMap.size())));
								initView();
								initDatas();
							}
					}
				} catch (Exception e) {
					dismissDialog();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public Object getView(ViewGroup container, final int position, int flage, ArrayList<View> viewList) {
		ImageView img = (ImageView) viewList.get(position);
		// The image URL sits one level down, under the entry's "icon" map and its "url" key.
		showImage(img, StringUtils.getString(((HashMap) data.get(position).get("icon")).get("url")));
		container.addView(img);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(GuideActivity.this,
						ActivityWebDetail.class);
				mIntent.putExtra("name", (String) data.get(position)
						.get("name"));
				mIntent.putExtra("id", (String) data.get(position).get("id"));
				mIntent.putExtra("link", (String) data.get(position)
						.get("link"));
				mIntent.putExtra("isBrowse", "0");
				mIntent.putExtra("onlyShow", "ad");
				// Cleared before the detail page opens, so a timer that has not yet fired does not
				// also push the home screen.
				isGo = false;
				startActivity(mIntent);
				
			}
		});
		return img;
	}
}
