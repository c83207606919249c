/*
 * Shows a screen of dashboard indicator lights as a grid, four per list row, fetched from a server
 * for the car given by the brandId, modelId and styleId intent extras. init reads the extras and
 * posts message 1 to mHandler, which builds the JSON request and hands it to handleHttp with
 * mHandler as the receiver of the reply. A REQUEST_OK reply is parsed with Nutz Json, its items
 * are appended to mapArrays, and mapArrayList gets one empty map per row so the adapter knows the
 * row count. getView, called back through CommonBaseAdapter.GetView, maps row position p to items
 * 4p to 4p+3 and tags each cell with a GuideTagPo. A tap on a tagged cell opens
 * ActivityAicGuideDetail with that item's id and title.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;

/**
 * 仪表指示灯
 */
public class AcitivityAicGuide extends MyBaseActivity implements CommonBaseAdapter.GetView{
	/**
	 * Row list; it gets its adapter on the first reply that has a non-empty item list.
	 */
	@ViewInject(R.id.list)
	private ListView list;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	/**
	 * mapArrays is the flat list of every item received; mapArrayList holds only empty maps, and
	 * its size is the number of rows the adapter shows.
	 */
	private ArrayList<HashMap<String, Object>> mapArrays,mapArrayList;
	/**
	 * The three ids come from the starting intent and are sent unchanged as the request parameters
	 * in case 1.
	 */
	private String brandId;
	private String modelId;
	private String styleId;
	/**
	 * Created once; later replies reuse it.
	 */
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and init, which writes to the annotated
		// txt_title, runs only after both.
		setContentView(R.layout.activity_aic_guide);
		super.onCreate(savedInstanceState);
		init();
	}
	private void init() {
		txt_title.setText("仪表指示灯");
		setBitmap2FileDir("imgcatch");
		// Created before the request is posted, so the reply handler can always append to it.
		mapArrays = new ArrayList<>();
		brandId = getIntent().getStringExtra("brandId");
		modelId = getIntent().getStringExtra("modelId");
		styleId = getIntent().getStringExtra("styleId");
		// The request is not sent here; message 1 makes the handler build and send it after
		// onCreate returns.
		mHandler.sendEmptyMessage(1);

	}
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					// The raw reply text arrives in the message's Bundle under "net" and is
					// trimmed before parsing.
					String net = StringUtils.getString(((Bundle) msg.obj).getString("net")).trim();
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(net);
					// checkState on the "result" field decides success; the server's "message" is
					// toasted on both paths.
					if (checkState(StringUtils.getString(netHashMap.get("result")))) {
						// Each item is expected to be a map with "id", "title" and a "cover" map
						// that holds "url".
						ArrayList<HashMap<String, Object>> dataList=(ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>)netHashMap.get("data")).get("list");
						// On a missing or empty list no rows are added and no adapter is set, so
						// the screen stays empty apart from the toast.
						if (dataList!=null&&dataList.size()>0) {
							mapArrayList = new ArrayList<>();
							// one list row per group of four items
							for (int i = 0; i < (dataList.size() % 4 == 0 ? dataList.size() / 4 : dataList.size() / 4+ 1); i++) {
								// Example: 10 items give 10 % 4 = 2, so 10 / 4 + 1 = 3 rows; 8
								// items give exactly 2 rows.
								mapArrayList.add(new HashMap<String, Object>());
							}
							// Items are appended, not replaced, so getView reads them through the
							// same index formula.
							mapArrays.addAll(dataList);
							if (mAdapter==null) {
								mAdapter=new CommonBaseAdapter<>(mapArrayList, 1, AcitivityAicGuide.this);
								list.setAdapter(mAdapter);
							}
						}
						Toast(StringUtils.getString(netHashMap.get("message")));
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally {
					// In finally so the dialog closes even when a cast or parse step throws; the
					// exception still propagates.
					dismissDialog();
				}
				// falls through
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case 1:
				// Request parameters, each id passed through StringUtils.getString.
				HashMap<String, String> mapLettle=new HashMap<String, String>();
				mapLettle.put("brandId",StringUtils.getString(brandId));
				mapLettle.put("modelId",StringUtils.getString(modelId));
				mapLettle.put("styleId",StringUtils.getString(styleId));
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The client field is the tablet check written as the string "true" or "false".
				map.put("client",App.isTabletDevice()+"");
				map.put("method", "mycar/getDashboardList");
				map.put("parameters", mapLettle);
				// The JSON of map is the request body; mHandler is passed so the outcome comes
				// back to the cases above.
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler,"", "正在请求数据", false);
				break;
			}
		}
	};
	@OnClick({R.id.common_head_right_txt_back})
	@Override
	public void onClick(View v) {
		// Only the header back button is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public View getView(final int postion, View convertView, int flag) {
		// A new row is inflated only when no recycled view is offered, and its holder is injected
		// and stored as the tag.
		if (convertView==null) {
			convertView=LayoutInflater.from(this).inflate(R.layout.activity_aic_guide_listz_item, null);
			GuideView mHolder=new GuideView();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		GuideView mHolder=(GuideView) convertView.getTag();
		// A recycled full row may come back as the short last row, so the cells without an item
		// are hidden, with their old titles, images and tags, and shown again on a full row.
		mHolder.tv_txt2.setVisibility(postion*4+1<mapArrays.size() ? View.VISIBLE : View.INVISIBLE);
		mHolder.img_item2.setVisibility(postion*4+1<mapArrays.size() ? View.VISIBLE : View.INVISIBLE);
		mHolder.tv_txt3.setVisibility(postion*4+2<mapArrays.size() ? View.VISIBLE : View.INVISIBLE);
		mHolder.img_item3.setVisibility(postion*4+2<mapArrays.size() ? View.VISIBLE : View.INVISIBLE);
		mHolder.tv_txt4.setVisibility(postion*4+3<mapArrays.size() ? View.VISIBLE : View.INVISIBLE);
		mHolder.img_item4.setVisibility(postion*4+3<mapArrays.size() ? View.VISIBLE : View.INVISIBLE);
		// Only the last row can be short; it has mapArrays.size() % 4 items. Example: with 10
		// items rows 0 and 1 are full, and row 2 has 10 % 4 = 2 items, 8 and 9, filling cells 1
		// and 2.
		if (postion==mapArrayList.size()-1) {
			// Each branch fills exactly as many cells as the remainder; remainder 0 means the last
			// row is full and fills all four.
			if (mapArrays.size()%4==1) {
				mHolder.tv_txt1.setText(StringUtils.getString(mapArrays.get(postion*4+0).get("title")));
				// The image address is the "url" entry of the item's cover map.
				showImage(mHolder.img_item1, StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+0).get("cover")).get("url")));
				
				// The title cell's tag holds the cover map as a string while the image cell's tag
				// holds its url; onClick reads only id and title.
				mHolder.tv_txt1.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+0).get("id")), StringUtils.getString(mapArrays.get(postion*4+0).get("cover")), StringUtils.getString(mapArrays.get(postion*4+0).get("title"))));
				mHolder.img_item1.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+0).get("id")), StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+0).get("cover")).get("url")), StringUtils.getString(mapArrays.get(postion*4+0).get("title"))));
			}else if (mapArrays.size()%4==2) {
				mHolder.tv_txt1.setText(StringUtils.getString(mapArrays.get(postion*4+0).get("title")));
				mHolder.tv_txt2.setText(StringUtils.getString(mapArrays.get(postion*4+1).get("title")));
				showImage(mHolder.img_item1, StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+0).get("cover")).get("url")));
				showImage(mHolder.img_item2,StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+1).get("cover")).get("url")));
				
				mHolder.tv_txt1.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+0).get("id")), StringUtils.getString(mapArrays.get(postion*4+0).get("cover")), StringUtils.getString(mapArrays.get(postion*4+0).get("title"))));
				mHolder.img_item1.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+0).get("id")), StringUtils.getString(mapArrays.get(postion*4+0).get("cover")), StringUtils.getString(mapArrays.get(postion*4+0).get("title"))));
				mHolder.tv_txt2.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+1).get("id")), StringUtils.getString(mapArrays.get(postion*4+1).get("cover")), StringUtils.getString(mapArrays.get(postion*4+1).get("title"))));
				mHolder.img_item2.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+1).get("id")), StringUtils.getString(mapArrays.get(postion*4+1).get("cover")), StringUtils.getString(mapArrays.get(postion*4+1).get("title"))));
			}else if (mapArrays.size()%4==3) {
				mHolder.tv_txt1.setText(StringUtils.getString(mapArrays.get(postion*4+0).get("title")));
				mHolder.tv_txt2.setText(StringUtils.getString(mapArrays.get(postion*4+1).get("title")));
				mHolder.tv_txt3.setText(StringUtils.getString(mapArrays.get(postion*4+2).get("title")));
				
				showImage(mHolder.img_item1, StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+0).get("cover")).get("url")));
				showImage(mHolder.img_item2,StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+1).get("cover")).get("url")));
				showImage(mHolder.img_item3, StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+2).get("cover")).get("url")));
				
				mHolder.tv_txt1.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+0).get("id")), StringUtils.getString(mapArrays.get(postion*4+0).get("cover")), StringUtils.getString(mapArrays.get(postion*4+0).get("title"))));
				mHolder.img_item1.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+0).get("id")), StringUtils.getString(mapArrays.get(postion*4+0).get("cover")), StringUtils.getString(mapArrays.get(postion*4+0).get("title"))));
				mHolder.tv_txt2.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+1).get("id")), StringUtils.getString(mapArrays.get(postion*4+1).get("cover")), StringUtils.getString(mapArrays.get(postion*4+1).get("title"))));
				mHolder.img_item2.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+1).get("id")), StringUtils.getString(mapArrays.get(postion*4+1).get("cover")), StringUtils.getString(mapArrays.get(postion*4+1).get("title"))));
				mHolder.tv_txt3.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+2).get("id")), StringUtils.getString(mapArrays.get(postion*4+2).get("cover")), StringUtils.getString(mapArrays.get(postion*4+2).get("title"))));
				mHolder.img_item3.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+2).get("id")), StringUtils.getString(mapArrays.get(postion*4+2).get("cover")), StringUtils.getString(mapArrays.get(postion*4+2).get("title"))));
			}else if (mapArrays.size()%4==0) {
				mHolder.tv_txt1.setText(StringUtils.getString(mapArrays.get(postion*4+0).get("title")));
				mHolder.tv_txt2.setText(StringUtils.getString(mapArrays.get(postion*4+1).get("title")));
				mHolder.tv_txt3.setText(StringUtils.getString(mapArrays.get(postion*4+2).get("title")));
				mHolder.tv_txt4.setText(StringUtils.getString(mapArrays.get(postion*4+3).get("title")));
				
				showImage(mHolder.img_item1, StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+0).get("cover")).get("url")));
				showImage(mHolder.img_item2,StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+1).get("cover")).get("url")));
				showImage(mHolder.img_item3, StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+2).get("cover")).get("url")));
				showImage(mHolder.img_item4,StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+3).get("cover")).get("url")));
				
				mHolder.tv_txt1.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+0).get("id")), StringUtils.getString(mapArrays.get(postion*4+0).get("cover")), StringUtils.getString(mapArrays.get(postion*4+0).get("title"))));
				mHolder.img_item1.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+0).get("id")), StringUtils.getString(mapArrays.get(postion*4+0).get("cover")), StringUtils.getString(mapArrays.get(postion*4+0).get("title"))));
				mHolder.tv_txt2.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+1).get("id")), StringUtils.getString(mapArrays.get(postion*4+1).get("cover")), StringUtils.getString(mapArrays.get(postion*4+1).get("title"))));
				mHolder.img_item2.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+1).get("id")), StringUtils.getString(mapArrays.get(postion*4+1).get("cover")), StringUtils.getString(mapArrays.get(postion*4+1).get("title"))));
				mHolder.tv_txt3.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+2).get("id")), StringUtils.getString(mapArrays.get(postion*4+2).get("cover")), StringUtils.getString(mapArrays.get(postion*4+2).get("title"))));
				mHolder.img_item3.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+2).get("id")), StringUtils.getString(mapArrays.get(postion*4+2).get("cover")), StringUtils.getString(mapArrays.get(postion*4+2).get("title"))));
				mHolder.tv_txt4.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+3).get("id")), StringUtils.getString(mapArrays.get(postion*4+3).get("cover")), StringUtils.getString(mapArrays.get(postion*4+3).get("title"))));
				mHolder.img_item4.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+3).get("id")), StringUtils.getString(mapArrays.get(postion*4+3).get("cover")), StringUtils.getString(mapArrays.get(postion*4+3).get("title"))));
			}
		}else {
			// Rows before the last always have four items, since the row count rounds up only for
			// the final partial group.
			mHolder.tv_txt1.setText(StringUtils.getString(mapArrays.get(postion*4+0).get("title")));
			mHolder.tv_txt2.setText(StringUtils.getString(mapArrays.get(postion*4+1).get("title")));
			mHolder.tv_txt3.setText(StringUtils.getString(mapArrays.get(postion*4+2).get("title")));
			mHolder.tv_txt4.setText(StringUtils.getString(mapArrays.get(postion*4+3).get("title")));
			
			showImage(mHolder.img_item1, StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+0).get("cover")).get("url")));
			showImage(mHolder.img_item2,StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+1).get("cover")).get("url")));
			showImage(mHolder.img_item3, StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+2).get("cover")).get("url")));
			showImage(mHolder.img_item4,StringUtils.getString(((HashMap<String, Object>)mapArrays.get(postion*4+3).get("cover")).get("url")));
			
			mHolder.tv_txt1.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+0).get("id")), StringUtils.getString(mapArrays.get(postion*4+0).get("cover")), StringUtils.getString(mapArrays.get(postion*4+0).get("title"))));
			mHolder.img_item1.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+0).get("id")), StringUtils.getString(mapArrays.get(postion*4+0).get("cover")), StringUtils.getString(mapArrays.get(postion*4+0).get("title"))));
			mHolder.tv_txt2.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+1).get("id")), StringUtils.getString(mapArrays.get(postion*4+1).get("cover")), StringUtils.getString(mapArrays.get(postion*4+1).get("title"))));
			mHolder.img_item2.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+1).get("id")), StringUtils.getString(mapArrays.get(postion*4+1).get("cover")), StringUtils.getString(mapArrays.get(postion*4+1).get("title"))));
			mHolder.tv_txt3.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+2).get("id")), StringUtils.getString(mapArrays.get(postion*4+2).get("cover")), StringUtils.getString(mapArrays.get(postion*4+2).get("title"))));
			mHolder.img_item3.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+2).get("id")), StringUtils.getString(mapArrays.get(postion*4+2).get("cover")), StringUtils.getString(mapArrays.get(postion*4+2).get("title"))));
			mHolder.tv_txt4.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+3).get("id")), StringUtils.getString(mapArrays.get(postion*4+3).get("cover")), StringUtils.getString(mapArrays.get(postion*4+3).get("title"))));
			mHolder.img_item4.setTag(new GuideTagPo(StringUtils.getString(mapArrays.get(postion*4+3).get("id")), StringUtils.getString(mapArrays.get(postion*4+3).get("cover")), StringUtils.getString(mapArrays.get(postion*4+3).get("title"))));
		}
		return convertView;
	}
	/**
	 * Row view holder; ViewUtils.inject fills its fields from the row view in getView, and its
	 * onClick receives taps on all eight cells.
	 */
	private class GuideView{
		@OnClick({R.id.guide_list_tv1,R.id.guide_list_tv2,R.id.guide_list_tv3,R.id.guide_list_tv4,R.id.guide_list_img1,R.id.guide_list_img2,R.id.guide_list_img3,R.id.guide_list_img4})
		public void onClick(View v){
			// Cells that were never filled have no tag, so taps on them do nothing.
			if (v.getTag()!=null) {
				GuideTagPo po=(GuideTagPo)v.getTag();
				String id=po.id;
				String title=po.title;
				// The detail screen gets the item's id and title as the "id" and "title" extras.
				Intent mIntent=new Intent(AcitivityAicGuide.this,ActivityAicGuideDetail.class);
				mIntent.putExtra("id", id);
				mIntent.putExtra("title", title);
				startActivity(mIntent);
			}
		}
		@ViewInject(R.id.guide_list_tv1)
		private TextView tv_txt1;
		@ViewInject(R.id.guide_list_tv2)
		private TextView tv_txt2;
		@ViewInject(R.id.guide_list_tv3)
		private TextView tv_txt3;
		@ViewInject(R.id.guide_list_tv4)
		private TextView tv_txt4;
		@ViewInject(R.id.guide_list_img1)
		private ImageView img_item1;
		@ViewInject(R.id.guide_list_img2)
		private ImageView img_item2;
		@ViewInject(R.id.guide_list_img3)
		private ImageView img_item3;
		@ViewInject(R.id.guide_list_img4)
		private ImageView img_item4;
	}
	/**
	 * Value object stored as a cell's tag to carry one item's id, cover and title from getView to
	 * onClick.
	 */
	private class GuideTagPo{
		private String id;
		private String cover;
		private String title;
		public GuideTagPo(String id,String cover,String title) {
			this.id=id;
			this.cover=cover;
			this.title=title;
		}

	}
}
