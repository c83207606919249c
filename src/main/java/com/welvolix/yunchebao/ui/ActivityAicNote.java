/*
 * Lists the sections of a car's manual for the car given by brandId, modelId and styleId, and
 * opens a tapped leaf section as a web page in ActivityAicNoteDetail. Both server requests are
 * sent from mHandler: message 1 asks for the top-level list and message 2 for the children of one
 * entry. The REQUEST_OK_1008611 reply is routed by its "flag" and "flag1" values to the main list,
 * the drawer list or ActivityNoteSeconde. getView fills rows from mapArrays or mapArraysCity and
 * tags each with a NotePoP that the click handlers read back, while a newly picked car arrives
 * through the shared Const.map, which onResume reads and then clears.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.utils.TDevice;
import com.zzy.zzyutils.view.NoScollerListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.simonvt.menudrawer.OverlayDrawer;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivityAicNote extends MyBaseActivity implements
		CommonBaseAdapter.GetView {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.weiz_change_car_icon)
	private ImageView img_car_icon;
	@ViewInject(R.id.weiz_change_car_name)
	private TextView tv_car_name;
	/**
	 * Set when the car picker is opened and cleared on every onResume, so a pick triggers a reload
	 * only on the resume that follows the picker.
	 */
	private boolean isFresh;
	private String brandId, modelId, styleId, name, logo, nameDetail;
	/**
	 * Rows of the main list and of the drawer list; each adapter is built on, and refreshed with,
	 * these same lists, so they are cleared and refilled in place.
	 */
	private ArrayList<HashMap<String, Object>> mapArrays,mapArraysCity;
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter,mAdapterCity;
	@ViewInject(R.id.weiz_pronvice_list_pro)
	private NoScollerListView mListView;
	@ViewInject(R.id.weiz_pronvice_list_city)
	private ListView list;
	@ViewInject(R.id.drawer)
	private OverlayDrawer mSlidingDrawer;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("brandId", brandId);
				mapLettle.put("modelId", modelId);
				mapLettle.put("styleId", styleId);
				HashMap<String, Object> maps = new HashMap<String, Object>();
				// Sent as text, "2" for a tablet or "1" for a phone.
				maps.put("client",  App.isTabletDevice()+"");
				maps.put("method", "mycar/getCarBookList");
				maps.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(maps)),
						mHandler, "", "正在请求数据", false);
				break;
			// "net" holds the reply's JSON text, and "flag"/"flag1" carry what case 2 put in its
			// Bundle; Bundle.getInt returns 0 for a missing key, so only a child-list reply has
			// flag 2.
			case MyRequestCallBack.REQUEST_OK_1008611: //网络请求返回
				try {
					Bundle bun = (Bundle) msg.obj;
					String netString = StringUtils.getString(bun.getString("net")).trim();
					int flag=bun.getInt("flag");
					int flag1=bun.getInt("flag1");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					//判断后台返回状态
					if (checkState(StringUtils
							.getString(netHashMap.get("result"))) ) {
						// A child list with flag1 above 0 opens ActivityNoteSeconde with the whole
						// reply map; with flag1 0 it fills the drawer list instead.
						if(flag==2){
							if(flag1>0){
								Intent mIntent=new Intent(ActivityAicNote.this, ActivityNoteSeconde.class);
								mIntent.putExtra("map", netHashMap);
								startActivity(mIntent);
							}else{
								Toast(StringUtils.getString(netHashMap.get("message")));
								@SuppressWarnings("unchecked")
								ArrayList<HashMap<String, Object>> map2 = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>)netHashMap.get("data")).get("list");
								// A missing or empty list leaves the previous rows on screen; the
								// message is still shown.
								if (map2 != null && map2.size() > 0) {
									mapArraysCity.clear();
									mapArraysCity.addAll(map2);
									// Built on the first reply with layout flag 1, which tells
									// getView to read mapArraysCity; later replies only refresh
									// it.
									if (mAdapterCity == null) {
										mAdapterCity = new CommonBaseAdapter<HashMap<String, Object>>(
												mapArraysCity, 1, ActivityAicNote.this);
										list.setAdapter(mAdapterCity);
									} else {
										mAdapterCity.refresh(mapArraysCity);
									}
								}
							}
						}else{
							Toast(StringUtils.getString(netHashMap.get("message")));
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, Object>> map2 = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>)netHashMap.get("data")).get("list");
							if (map2 != null && map2.size() > 0) {
								mapArrays.clear();
								mapArrays.addAll(map2);
								if (mAdapter == null) {
									mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
											mapArrays, 0, ActivityAicNote.this);
									mListView.setAdapter(mAdapter);
								} else {
									mAdapter.refresh(mapArrays);
								}
							}
						}
					}else{
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				}finally{
					dismissDialog();
				}
				break;
			// msg.obj is the parent id; msg.arg1 becomes flag1 and decides where the reply is
			// shown, and flag 2 marks the reply as a child list.
			case 2:
				Bundle bun1=new Bundle();
				bun1.putInt("flag", 2);
				bun1.putInt("flag1", msg.arg1);
				HashMap<String, String> mapLettle1 = new HashMap<String, String>();
				mapLettle1.put("id",StringUtils.getString(StringUtils.getString(msg.obj)));
				HashMap<String, Object> maps1 = new HashMap<String, Object>();
				maps1.put("client", App.isTabletDevice()+"");
				maps1.put("method", "mycar/getCarBookChildList");
				maps1.put("parameters", mapLettle1);
				handleHttp(StringUtils.getString(Json.toJson(maps1)),
						mHandler, "", "正在请求数据", false,bun1);
				break;
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;

			default:
				break;
			}
		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_aic_note);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		txt_title.setText("爱车手册");
		setBitmap2FileDir("imgcatch");
		// Drops any leftover car before onResume, which runs right after onCreate, can take it for
		// a new pick.
		Const.map.clear();
		mapArrays=new ArrayList<HashMap<String,Object>>();
		mapArraysCity=new ArrayList<HashMap<String,Object>>();
		// The drawer takes two thirds of the screen width, e.g. 720 px on a 1080 px wide screen.
		mSlidingDrawer.setMenuSize((int) (TDevice.getScreenWidth(this) * 2f / 3f));
		brandId = getIntent().getStringExtra("brandId");
		modelId = getIntent().getStringExtra("modelId");
		styleId = getIntent().getStringExtra("styleId");
		name = getIntent().getStringExtra("name");
		logo = getIntent().getStringExtra("logo");
		nameDetail = getIntent().getStringExtra("nameDetail");
		// The header and the first request happen only when StringUtils.checkNull accepts all
		// three ids.
		if (StringUtils.checkNull(brandId) && StringUtils.checkNull(modelId)
				&& StringUtils.checkNull(styleId)) {
			showImage(img_car_icon, StringUtils.getString(logo));
			tv_car_name.setText(name+" "+nameDetail);
			mHandler.sendEmptyMessage(1);
		} 
	}
	@Override
	protected void onResume() {
		Const.ModelName="AUCHENOTE";
		// The picked car's ids replace the current ones only when all three pass
		// StringUtils.checkNull; the header is updated then, but the list is reloaded only if
		// isFresh shows the picker was opened.
		if(Const.map.size()>0){
			if(StringUtils.checkNull(StringUtils.getString(Const.map.get("Id")))
					&& StringUtils
					.checkNull(StringUtils.getString(Const.map.get("detailId")))
					&& StringUtils.checkNull(StringUtils
							.getString(Const.map.get("detail_id")))){
				brandId = StringUtils
						.getString(StringUtils.getString(Const.map.get("Id")));
				modelId = StringUtils.getString(Const.map
						.get("detailId"));
				styleId = StringUtils.getString(Const.map
						.get("detail_id"));
				img_car_icon.setVisibility(View.VISIBLE);
				showImage(img_car_icon,
						StringUtils.getString(Const.map.get("logo")));
				tv_car_name.setText(StringUtils.getString(Const.map.get("name"))+" "+StringUtils
							.getString(Const.map.get("nameDetail")));
				if(isFresh){
					mHandler.sendEmptyMessage(1);
				}
			}
		}
		// Reset on every resume, so a pick is applied once and a later resume without a new pick
		// changes nothing.
		Const.map.clear();
		isFresh = false;
		super.onResume();
	}
	@Override
	@OnClick({ R.id.common_head_right_txt_back,R.id.weiz_change_car_name,R.id.weiz_change_car_icon})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.weiz_change_car_name:
		case R.id.weiz_change_car_icon:
			Intent mIntent1 = new Intent(this, ActivityWeizChooseCar.class);
			startActivity(mIntent1);
			// Read by the onResume that follows the picker's return.
			isFresh = true;
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		Const.map.clear();
		super.onDestroy();
	}

	@SuppressWarnings("all")
	@Override
	public View getView(int postion, View convertView, int flag) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.activity_weiz_pronvince_list_item, null);
			ViewHolder mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		// Made visible on every bind because a recycled row may have had it hidden; hidden again
		// only where isParent is "0".
		mHolder.img_go.setVisibility(View.VISIBLE);
		if(flag==0){
			final String id=StringUtils.getString(mapArrays.get(postion).get("id"));
			final String url=StringUtils.getString(mapArrays.get(postion).get("itemUrl"));
			final String isParent=StringUtils.getString(mapArrays.get(postion).get("isParent"));
			final String title=StringUtils.getString(mapArrays.get(postion).get("title"));
			mHolder.tv_title.setText(StringUtils.getString(mapArrays.get(postion).get("title")));
			mHolder.tv_title.setTag(new NotePoP(id, url, isParent,flag,title));
			mHolder.img_go.setTag(new NotePoP(id, url, isParent,flag,title));
			if(Strings.equals("0", isParent)){
				mHolder.img_go.setVisibility(View.GONE);
			}
		}else{
			final String id=StringUtils.getString(mapArraysCity.get(postion).get("id"));
			final String url=StringUtils.getString(mapArraysCity.get(postion).get("itemUrl"));
			final String isParent=StringUtils.getString(mapArraysCity.get(postion).get("isParent"));
			final String title=StringUtils.getString(mapArraysCity.get(postion).get("title"));
			mHolder.tv_title.setText(StringUtils.getString(mapArraysCity.get(postion).get("title")));
			mHolder.tv_title.setTag(new NotePoP(id, url, isParent,flag,title));
			mHolder.img_go.setTag(new NotePoP(id, url, isParent,flag,title));
			if(Strings.equals("0", isParent)){
				mHolder.img_go.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Routes like ViewHolder.onClick, but arg1 keeps the 0 from obtainMessage, so a parent's
	 * children go to the drawer list from either list, and the drawer is not toggled.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView tv_title=(TextView) view.getTag();
		if(tv_title.getTag()!=null){
			NotePoP mpo=(NotePoP) tv_title.getTag();
			int flag=mpo.flag;
			if (flag==0) {
				if(Strings.equals("1", mpo.isParent)){
					Message msg=mHandler.obtainMessage();
					msg.what=2;
					msg.obj=mpo.id;
					mHandler.sendMessage(msg);
				}else{
					Intent mIntent=new Intent(this, ActivityAicNoteDetail.class);
					mIntent.putExtra("title", mpo.title);
					mIntent.putExtra("url", mpo.itemUrl);
					startActivity(mIntent);
				}
			}else{
				if(Strings.equals("1", mpo.isParent)){
					Message msg=mHandler.obtainMessage();
					msg.what=2;
					msg.obj=mpo.id;
					mHandler.sendMessage(msg);
				}else{
					Intent mIntent=new Intent(this, ActivityAicNoteDetail.class);
					mIntent.putExtra("title", mpo.title);
					mIntent.putExtra("url", mpo.itemUrl);
					startActivity(mIntent);
				}
			}
		}
		super.onItemClick(parent, view, position, id);
	}

	
	//对象
		private class NotePoP{
			private String id;
			private String itemUrl;
			private String isParent;
			private String title;
			private int flag;
			
			public NotePoP(String id,String itemUrl,String isParent,int flag,String title){
				this.flag=flag;
				this.id=id;
				this.isParent=isParent;
				this.itemUrl=itemUrl;
				this.title=title;
			}
		}
		
		//列表项视图持有者
		private class ViewHolder {
			@ViewInject(R.id.activity_weiz_pronvince_list_text)
			private TextView tv_title;
			@ViewInject(R.id.activity_weiz_choose_go_img)
			private ImageView img_go;

			
			@OnClick({R.id.activity_weiz_pronvince_list_text,R.id.activity_weiz_choose_go_img})
			public void onClick(View v) {
				// Whichever view was tapped, the NotePoP is read from tv_title, whose tag matches
				// the arrow's.
				if(v.getTag()!=null){
					NotePoP mpo=(NotePoP) tv_title.getTag();
					int flag=mpo.flag;
					// In the main list a parent's children are requested with arg1 0, so they fill
					// the drawer list, and the drawer is toggled; in the drawer list arg1 is 2, so
					// the reply opens ActivityNoteSeconde.
					if (flag==0) {
						if(Strings.equals("1", mpo.isParent)){
							Message msg=mHandler.obtainMessage();
							msg.what=2;
							msg.obj=mpo.id;
							mHandler.sendMessage(msg);
							mSlidingDrawer.toggleMenu();
						}else{
							// Leaf entries in either list open the detail page with their title
							// and itemUrl.
							Intent mIntent=new Intent(ActivityAicNote.this, ActivityAicNoteDetail.class);
							mIntent.putExtra("title", mpo.title);
							mIntent.putExtra("url", mpo.itemUrl);
							startActivity(mIntent);
						}
					}else{
						if(Strings.equals("1", mpo.isParent)){
							Message msg=mHandler.obtainMessage();
							msg.what=2;
							msg.arg1=2;
							msg.obj=mpo.id;
							mHandler.sendMessage(msg);
						}else{
							Intent mIntent=new Intent(ActivityAicNote.this, ActivityAicNoteDetail.class);
							mIntent.putExtra("title", mpo.title);
							mIntent.putExtra("url", mpo.itemUrl);
							startActivity(mIntent);
						}
					}
				}
			}
		}

}
