/*
 * Shows a list of link entries under an auto-scrolling banner of ad images. On start it reads an
 * id, a title and an optional preloaded row list from the intent. With preloaded rows it shows
 * them and requests banner ads (message 1). Otherwise, when the title equals the coupon label, it
 * hides the banner and requests coupons (message 2). Replies reach mHandler as REQUEST_OK messages
 * carrying a Bundle: flag 2 marks coupon rows for the list, and other replies fill the banner.
 * Tapping a list row or a banner page opens ActivityWebDetail with that entry's name and link.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.adapter.ImagePagerAdapter;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.AutoScrollViewPager;
import com.zzy.zzyutils.view.NoScollerListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * Serves as row provider for the list adapter, page provider for the banner pager, and page
 * listener that keeps the indicator dots in step.
 */
public class ActivityWebModel extends MyBaseActivity implements CommonBaseAdapter.GetView,ImagePagerAdapter.GetView,ViewPager.OnPageChangeListener
{
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_right;
	@ViewInject(R.id.web_model)
	private NoScollerListView list;
	/**
	 * Created on the first bind; later binds call refresh on the same adapter.
	 */
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
	/**
	 * Rows shown in the list, filled from the intent or from coupon replies; getView and the row
	 * click handler index it by position.
	 */
	private ArrayList<HashMap<String, Object>> mapArrays;
	private String modelId,name;
	@ViewInject(R.id.home_pager)
	private AutoScrollViewPager pager_cycle;
	@ViewInject(R.id.home_guide_contain)
	private LinearLayout lin_contain;
	/**
	 * Banner entries, read modulo their count because the pager loops.
	 */
	private ArrayList<HashMap<String, Object>> adMapArrays;
	/**
	 * Indicator dots, one per banner entry, built only when there are at least two entries.
	 */
	private ArrayList<ImageView> imgArrayList;
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds a JSON body with a client flag, a method name and modelId as the parameter,
			// then hands it to handleHttp with mHandler as the reply target.
			case 1: {
				// 请求参数
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("modelId",StringUtils.getString(modelId));
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "link/getADList");
				map.put("parameters", mapLettle);
				handleHttp(
						StringUtils.getString(Json.toJson(map)),
						mHandler,"","正在请求数据",false);
			}
				break;
				// Coupon request with empty parameters; the Bundle with flag 2 travels with it so
				// the reply branch can tell coupon data from ad data.
				case 2:
				{
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 2);
					// 请求参数
					HashMap<String, String> mapLettle = new HashMap<String, String>();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("client", App.isTabletDevice() + "");
					map.put("method", "link/getCouponList");
					map.put("parameters", mapLettle);
					handleHttp(
							StringUtils.getString(Json.toJson(map)),
							mHandler,"","正在请求数据",false,bundle);
				}
				break;
			case 3:
				// Binds only when rows exist, so an empty list leaves no adapter set.
				if (mapArrays != null && mapArrays.size()>0) {
					if (mAdapter == null) {
						mAdapter = new CommonBaseAdapter<HashMap<String,Object>>(mapArrays, 1, ActivityWebModel.this);
						list.setAdapter(mAdapter);
					}else {
						mAdapter.refresh(mapArrays);
					}
				}
				break;
				case MyRequestCallBack.REQUEST_OK_1008611:
					// Stays 0 if the Bundle read fails, in which case the finally block still
					// posts message 3.
					int flag = 0;
					try {
						Bundle bun = (Bundle) msg.obj;
						String netString = StringUtils.getString(bun.getString("net")).trim();
						flag = bun.getInt("flag");
						HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
						// Only a passing result changes data; the server message is toasted in
						// both cases.
						if(checkState(StringUtils.getString(netHashMap.get("result")))){
							// Coupon rows are appended to mapArrays and the list is bound at once.
							if (flag == 2) {
								ArrayList<HashMap<String, Object>> map2 = (ArrayList<HashMap<String, Object>>) netHashMap.get("data");
								if (map2 != null && map2.size()>0) {
									mapArrays.addAll(map2);
								}
								if (mAdapter == null) {
									mAdapter = new CommonBaseAdapter<HashMap<String,Object>>(mapArrays, 1, ActivityWebModel.this);
									list.setAdapter(mAdapter);
								}else {
									mAdapter.refresh(mapArrays);
								}
							}else{
								ArrayList<HashMap<String, Object>> map2 = (ArrayList<HashMap<String, Object>>) netHashMap.get("data");
								if (map2 != null && map2.size()>0) {
									// Ad rows are appended, then initPager builds the pager
									// adapter and the dots.
									adMapArrays.addAll(map2);
									initPager();
								}
							}
							Toast(StringUtils.getString(netHashMap.get("message")));
						}else {
							Toast(StringUtils.getString(netHashMap.get("message")));
						}
					} finally {
						// Replies that are not coupon replies rebind the intent rows through
						// message 3. Coupon replies were already bound above.
						if (flag!=2) {
							mHandler.sendEmptyMessage(3);
						}
						dismissDialog();
					}
					case MyRequestCallBack.REQUEST_ERROR_10086:
						dismissDialog();
						break;
			default:
				break;
			}
		}

		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_web_model);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init()
	{
		modelId = getIntent().getStringExtra("modelid");
		name = getIntent().getStringExtra("name");
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> map2 = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("map");
		setBitmap2FileDir("imgcatch");
		txt_title.setText(name);
		mapArrays = new ArrayList<HashMap<String,Object>>();
		adMapArrays = new ArrayList<HashMap<String,Object>>();
		imgArrayList = new ArrayList<ImageView>();
		// The right header text is set only for modelId "10".
		if (Strings.equals("10", modelId)) {
			tv_right.setText("应急电话");
		}
		// Preloaded rows take precedence. The coupon request runs only without them, with a
		// non-empty modelId and with the title equal to the coupon label.
		if (map2 != null && map2.size()>0) {
			mapArrays.addAll(map2);
			mHandler.sendEmptyMessage(1);
		} else if (!StringUtils.checkNull(modelId) && Strings.equals("优惠活动", name)) {
			pager_cycle.setVisibility(View.GONE);
			lin_contain.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(2);
		}
	}
	
	@Override
	@OnClick(
	{ R.id.common_head_right_txt_back,R.id.common_head_right_txt_right })
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.common_head_right_txt_right:
			// Opens the emergency phone screen only when checkNull accepts the right header text.
			if (StringUtils.checkNull(tv_right.getText().toString())) {
				startActivity(new Intent(this, ActivityWebEmerPhone.class));
			}
			break;
		case R.id.common_head_right_txt_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void addImageGuide()
	{

		// 加载轮播指示
		int count = adMapArrays.size();
		// With zero or one entry no dots are made, so imgArrayList stays empty and changeImageShow
		// does nothing.
		if (count > 1) {
			for (int i = 0; i < count; i++)
			{
				ImageView mImageView = new ImageView(this);
				mImageView.setPadding(5, 0, 5, 0);
				if (i == 0)
					mImageView
					.setImageResource(R.drawable.wzyd1);
				else
					mImageView
					.setImageResource(R.drawable.wzyd2);
				lin_contain.addView(mImageView);
				imgArrayList.add(mImageView);
			}
		}
	}

	/**
	 * Expects an entry index already reduced modulo the entry count. Example: with 3 dots and
	 * index 1, dot 1 gets the active image and dots 0 and 2 get the inactive one.
	 */
	private void changeImageShow(int index)
	{

		int count = imgArrayList.size();
		for (int i = 0; i < count; i++)
		{
			if (i == index)
			{
				imgArrayList.get(i).setImageResource(R.drawable.wzyd1);
			} else
			{
				imgArrayList.get(i).setImageResource(R.drawable.wzyd2);
			}
		}
	}

	@SuppressLint("NewApi")
	private void initPager()
	{
		// An infinite-loop adapter lets page positions run past the entry count, so every position
		// use below takes it modulo adMapArrays.size().
		pager_cycle.setAdapter(new ImagePagerAdapter<HashMap<String,Object>>(ActivityWebModel.this, adMapArrays, this).setInfiniteLoop(true));
		pager_cycle.setOnPageChangeListener(this);
		// Advances every 2000 ms while auto-scroll runs.
		pager_cycle.setInterval(2000);
		pager_cycle.setAutoScrollDurationFactor(5);
		pager_cycle.startAutoScroll();
		// Starts at the middle of ImagePagerAdapter.PAGE_COUNT, which leaves room to swipe either
		// way from the first page shown.
		pager_cycle.setCurrentItem(ImagePagerAdapter.PAGE_COUNT / 2);
		addImageGuide();
	}

	@Override
	public View getView(int postion, View containview, int flag) {
		ListViewHolder holder;
		if (containview == null) {
			containview = LayoutInflater.from(this).inflate(R.layout.activity_web_model_list_item, null);
			holder = new ListViewHolder();
			ViewUtils.inject(holder, containview);
			containview.setTag(holder);
		}else {
			holder = (ListViewHolder) containview.getTag();
		}
		String name = StringUtils.getString(mapArrays.get(postion).get("description"));
		HashMap<String, String> iconMap = (HashMap<String, String>) mapArrays.get(postion).get("icon");
		if (iconMap != null) {
			showImage(holder.img_icon, StringUtils.getString(iconMap.get("url")));
		}
		holder.tv_content.setText(name);
		// Position tags on both views let the holder's click handler find the row without a
		// listener per row.
		holder.tv_content.setTag(postion);
		holder.img_icon.setTag(postion);
		return containview;
	}

	/**
	 * Filled by ViewUtils.inject; its annotated onClick fires for a tap on either the icon or the
	 * text.
	 */
	private class ListViewHolder
	{
		@ViewInject(R.id.web_model_item_img)
		private ImageView img_icon;
		@ViewInject(R.id.web_model_item_txt)
		private TextView tv_content;
		@OnClick(
				{ R.id.web_model_item_img,R.id.web_model_item_txt})
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.web_model_item_img:
			case R.id.web_model_item_txt:
				// Reads the position tag set in getView and uses it to pick the entry's name,
				// link, isBrowse and onlyShow.
				int postion =  (Integer) view.getTag();
				String name = StringUtils.getString(mapArrays.get(postion).get("name"));
				String link = StringUtils.getString(mapArrays.get(postion).get("link"));
				String isBrowse = StringUtils.getString(mapArrays.get(postion).get("isBrowse"));
				String onlyShow = StringUtils.getString(mapArrays.get(postion).get("onlyShow"));
				Intent mIntent = new Intent(ActivityWebModel.this, ActivityWebDetail.class);
				mIntent.putExtra("name", name);
				mIntent.putExtra("link", link);
				mIntent.putExtra("isBrowse", isBrowse);
				mIntent.putExtra("onlyShow", onlyShow);
				startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
    	if (view == null) {
			holder = new ViewHolder();
			view = new ImageView(this);
			holder.imageView = (ImageView) view;
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
    	HashMap<String, String> iconMap = (HashMap<String, String>) adMapArrays.get(position % adMapArrays.size()).get("icon");
		if (iconMap != null) {
			showImage(holder.imageView, StringUtils.getString(iconMap.get("url")));
		}
		// Name and link are stored on the holder, which is also the ImageView's tag, so the click
		// listener reads the values of the page that was tapped.
		holder.link = StringUtils.getString(adMapArrays.get(position % adMapArrays.size()).get("link"));
		holder.name = StringUtils.getString(adMapArrays.get(position % adMapArrays.size()).get("name"));
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ViewHolder holder = (ViewHolder) view.getTag();
				Intent mIntent = new Intent(ActivityWebModel.this, ActivityWebDetail.class);
				mIntent.putExtra("name", holder.name);
				mIntent.putExtra("link", holder.link);
				// Banner taps always send isBrowse "1" and an empty onlyShow, while list rows pass
				// the entry's own values.
				mIntent.putExtra("isBrowse", "1");
				mIntent.putExtra("onlyShow", "");
				startActivity(mIntent);
			}
		});
    	return view;
	}
	
    private class ViewHolder {
		ImageView imageView;
		String name,link;
	}
    

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Maps the pager position to an entry index. Example: with 3 entries, position 7 lights
		// dot 1.
		changeImageShow(position % adMapArrays.size());
	}
	

	@Override
	protected void onResume()
	{
		// Auto-scroll runs only while the screen is in the foreground, and onPause stops it.
		if (pager_cycle != null) {
			pager_cycle.startAutoScroll();
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		if (pager_cycle != null) {
			pager_cycle.stopAutoScroll();
		}
		super.onPause();
	}
}
