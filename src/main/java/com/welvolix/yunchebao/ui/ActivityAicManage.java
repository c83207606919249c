/*
 * Shows one car's upkeep status and fetches its upcoming maintenance items. init loads the first
 * stored WeizCarPO into string fields and fills the summary rows. It queues a cost request
 * (message 2) and, through checkUpload, a guide request (message 1) once car, mileage and purchase
 * date are all present. mHandler sends both requests and receives their replies, copying the guide
 * list into mapsArray, which initExValue, HandleButton and getView draw as up to three collapsible
 * lists. The mileage dialog edits the string fields and onStop writes them back to the row, while
 * a newly picked car arrives through the static Const.map in onResume.
 */
package com.welvolix.yunchebao.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.adapter.ExpandableAdapter;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.po.WeizCarPO;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.StringUtils;
import com.zzy.zzyutils.view.NoScollerListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Times;

/**
 * Also builds the rows of the three check-item lists: each CommonBaseAdapter made in initExValue
 * calls back into getView with the entry's index as its flag.
 */
public class ActivityAicManage extends MyBaseActivity implements CommonBaseAdapter.GetView{
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;//标题
	@ViewInject(R.id.aic_type_no)
	private TextView tv_car_name;//车名
	
	@ViewInject(R.id.car_manage_price)
	private TextView tv_price;//当前费用
	
	@ViewInject(R.id.aic_type_long)
	private TextView tv_long;//仪表里程
	
	@ViewInject(R.id.aic_type_long1)
	private TextView tv_logn1;//年审截止时间
	@ViewInject(R.id.aic_type_time1)
	private TextView tv_yunyue;//4S店养护预约
	@ViewInject(R.id.aic_type_long3)
	private TextView tv_long3;//保险到期时间
	@ViewInject(R.id.aic_type_time)
	private TextView tv_time;//距离下次保养里程
	@ViewInject(R.id.weiz_change_car_icon)
	private ImageView img_car_icon;//车标
	@ViewInject(R.id.ex_contain_1)
	private LinearLayout lin_ex_1;
	@ViewInject(R.id.ex_contain_2)
	private LinearLayout lin_ex_2;
	@ViewInject(R.id.ex_contain_3)
	private LinearLayout lin_ex_3;
	@ViewInject(R.id.ex_contain_all)
	private LinearLayout lin_ex_all;
	
	@ViewInject(R.id.ex_but_1)
	private Button but_1;
	@ViewInject(R.id.ex_but_2)
	private Button but_2;
	@ViewInject(R.id.ex_but_3)
	private Button but_3;
	
	@ViewInject(R.id.ex_list_1)
	private NoScollerListView list_1;
	@ViewInject(R.id.ex_list_2)
	private NoScollerListView list_2;
	@ViewInject(R.id.ex_list_3)
	private NoScollerListView list_3;
	
	@ViewInject(R.id.aic_type_time1224)
	private TextView tv_guz;
	/**
	 * Its checked state is sent as isPush, as "1" or "0", with every guide request.
	 */
	@ViewInject(R.id.forget_pw_check)
	private CheckBox check_push;//推送开关
	
	private ExpandableAdapter mAdapter;
	/**
	 * Captured once in init, so the purchase-date picker always opens on the day the screen was
	 * created, not on the date already entered.
	 */
	private Calendar mCalendar;
	
	/**
	 * These four strings are what the dialog edits, what the guide request sends and what onStop
	 * writes back; an empty or null value means not yet set, since StringUtils.checkNull is used
	 * throughout as a has-value test.
	 */
	private String buyCarDate="";//购车日期
	/**
	 * Set together with NSCarDate by the date picker, one year after the picked purchase date.
	 */
	private String BXCarDate="";//保险日期
	private String NSCarDate="";//年审日期
	/**
	 * Must hold a whole number whenever it is non-empty, because init and checkUpload parse it
	 * with Long.parseLong to work out the distance to the next service.
	 */
	private String mileage="";//行驶里程
	
	/**
	 * First WeizCarPO row found in the database, or null when none is stored; onStop writes back
	 * only when it is non-null.
	 */
	private WeizCarPO po;//车辆信息
	private String brandId;
	private String logo;
	/**
	 * String form of the stored row's id, sent as carId in the guide request; it stays null when
	 * no row exists.
	 */
	private String carId;
	private String name;
	private String nameDetail;
	private String modelId;
	private String styleId;
	
	/**
	 * Set when the car picker is opened, so that onResume requests a fresh guide list for the car
	 * picked there; onResume resets it on every resume.
	 */
	private boolean isFresh;//是否刷新
	/**
	 * Entries of the last guide-list reply in server order. Indexes 0 to 2 feed buttons and lists
	 * 1 to 3 and the flag passed to getView. Each entry must carry num, max, checkItem and
	 * checkContent.
	 */
	private ArrayList<HashMap<String, Object>> mapsArray;
	private int postion=0;
	private CommonBaseAdapter<HashMap<String, Object>> maAdapter1;
	private CommonBaseAdapter<HashMap<String, Object>> maAdapter2;
	private CommonBaseAdapter<HashMap<String, Object>> maAdapter3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass onCreate, and init reads the annotated view
		// fields, so init runs only after both.
		setContentView(R.layout.activity_aic_manage);
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * The annotation routes every id listed here to this method; ids without a case still reach
	 * super.onClick at the end.
	 */
	@Override
	@OnClick({R.id.common_head_right_txt_back,R.id.mange_car_go_yh,
			R.id.weiz_change_car_icon,R.id.forget_pw_check,
		R.id.aic_type_no,R.id.ex_but_1,R.id.ex_but_2,R.id.ex_but_3,R.id.aic_type_edit,
		R.id.aic_type_time1,R.id.aic_type_time23,R.id.aic_type_time12,R.id.aic_type_time1212,
		R.id.aic_type_time122,R.id.aic_type_time124,R.id.aic_type_time1224,R.id.car_manage_price,})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		// Opening the item panel needs brand, model and style all set and a network connection,
		// but closing it needs neither.
		case R.id.mange_car_go_yh://展开或收起保养项目
			if(StringUtils.checkNull(brandId)&&StringUtils.checkNull(modelId)&&StringUtils.checkNull(styleId)){
				if(lin_ex_all.getVisibility()==View.VISIBLE){
					lin_ex_all.setVisibility(View.GONE);
				}else{
					if(checkNetworkInfo()){
						lin_ex_all.setVisibility(View.VISIBLE);
					}else{
						Toast("网络异常");
					}
					
				}
			} else {
				Toast("请先选择车型");
			}
			break;
		// Toggling the push switch re-runs checkUpload, which resends the guide request with the
		// new isPush value when all inputs are present.
		case R.id.forget_pw_check://推送开关
			checkUpload();
			break;
		case R.id.ex_but_1://第一个保养
			HandleButton(0);
			break;
		case R.id.ex_but_2://第二个保养
			HandleButton(1);
			break;
		case R.id.ex_but_3://第三个保养
			HandleButton(2);
			break;
		case R.id.aic_type_edit://修改车实际里程
			showValueInputDialog();
			break;
		// Both the logo and the car name open the picker; isFresh makes onResume reload the guide
		// list once a car comes back.
		case R.id.weiz_change_car_icon://更换车辆
		case R.id.aic_type_no:
			Intent mIntent1=new Intent(this,ActivityWeizChooseCar.class);
			startActivity(mIntent1);
			isFresh=true;
			break;
		// The booking screen receives only the brand id and name, yet still requires brand, model
		// and style all to be set.
		case R.id.aic_type_time1://预约保养
			if(StringUtils.checkNull(brandId)&&StringUtils.checkNull(modelId)&&StringUtils.checkNull(styleId)){
				Intent mIntents1=new Intent(this,ActivityAicYuYue.class);
				mIntents1.putExtra("brandId", StringUtils.getString(brandId));
				mIntents1.putExtra("name", StringUtils.getString(name));
				startActivity(mIntents1);
			} else {
				Toast("请先选择车型");
			}
			break;
		// The cost screen opens with no extras and needs no car to be chosen.
		case R.id.aic_type_time23://费用
		case R.id.car_manage_price:
			Intent mIntents=new Intent(this,ActivityAicPrice.class);
			startActivity(mIntents);
			break;
		case R.id.aic_type_time12://养护指南
		case R.id.aic_type_time1212:
			if(StringUtils.checkNull(brandId)&&StringUtils.checkNull(modelId)&&StringUtils.checkNull(styleId)){
				Intent mIntent2=new Intent(this,AcitivityAicGuide.class);
				mIntent2.putExtra("brandId", StringUtils.getString(brandId));
				mIntent2.putExtra("modelId", StringUtils.getString(modelId));
				mIntent2.putExtra("styleId", StringUtils.getString(styleId));
				startActivity(mIntent2);
			} else {
				Toast("请先选择车型");
			}
			break;
		// Opens without checking that a car is chosen and passes all six car fields, even when
		// some of them are still unset.
		case R.id.aic_type_time122://用车记录
			Intent mIntent21=new Intent(this,ActivityAicNote.class);
			mIntent21.putExtra("brandId", StringUtils.getString(brandId));
			mIntent21.putExtra("modelId", StringUtils.getString(modelId));
			mIntent21.putExtra("styleId", StringUtils.getString(styleId));
			mIntent21.putExtra("logo", StringUtils.getString(logo));
			mIntent21.putExtra("name", StringUtils.getString(name));
			mIntent21.putExtra("nameDetail", StringUtils.getString(nameDetail));
			startActivity(mIntent21);
			break;
		case R.id.aic_type_time1224:
		case R.id.aic_type_time124:
			Intent mIntent11=new Intent(this,ActivityAicLearn.class);
			startActivity(mIntent11);
			break;
		default:
			break;
		}
		// Runs after every case, including back, which has already called finish.
		super.onClick(view);
	}

	/**
	 * 展开或收起指定的保养项目列表，其余列表收起
	 */
	private void HandleButton(int postion) {
		// For the chosen index, toggles its list if its button has text, and either way collapses
		// the other two. A button has text only when mapsArray has an entry for it, which keeps
		// the mapsArray.get calls in range. Open headers get yellow text, the down arrow and the
		// green frame; closed ones get green text, the right arrow, a white background and the
		// plain frame. Example: num "2" and max "15000" give the header 第3次保养15000KM保养项目, because
		// the ordinal shown is num plus one. num must parse as an int.
		if(postion==0){
			if(StringUtils.checkNull(but_1.getText().toString())){
				if(list_1.getVisibility()==View.GONE){
					but_1.setText(Html.fromHtml("第<font color='#DEE10D'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(0).get("num")))+1)+"</font>次保养<font color='#DEE10D'>"+StringUtils.getString(mapsArray.get(0).get("max"))+"KM</font>保养项目"));
					// setCompoundDrawables draws nothing without bounds, so each arrow is first
					// given its natural size.
					Drawable drawable= getResources().getDrawable(R.drawable.downbtn);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					but_1.setCompoundDrawables(null, null, drawable, null);
					list_1.setVisibility(View.VISIBLE);
					but_1.setBackgroundColor(getResources().getColor(R.color.but_click_normal));
					lin_ex_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_green_shape));
				}else {
					list_1.setVisibility(View.GONE);
					Drawable drawable= getResources().getDrawable(R.drawable.nextbtn);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					but_1.setCompoundDrawables(null, null, drawable, null);
					but_1.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(0).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(0).get("max"))+"KM</font>保养项目"));
					list_1.setVisibility(View.GONE);
					but_1.setBackgroundColor(getResources().getColor(R.color.white));
					lin_ex_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_shape));
				}
			}
			// Each other header that has text is reset to closed, so after the call only the
			// chosen list can remain open among them.
			if(StringUtils.checkNull(but_2.getText().toString())){
				but_2.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(1).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(1).get("max"))+"KM</font>保养项目"));
				list_2.setVisibility(View.GONE);
				but_2.setBackgroundColor(getResources().getColor(R.color.white));
				Drawable drawable= getResources().getDrawable(R.drawable.nextbtn);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				but_2.setCompoundDrawables(null, null, drawable, null);
				lin_ex_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_shape));
			}
			if(StringUtils.checkNull(but_3.getText().toString())){
				but_3.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(2).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(2).get("max"))+"KM</font>保养项目"));
				list_3.setVisibility(View.GONE);
				but_3.setBackgroundColor(getResources().getColor(R.color.white));
				Drawable drawable= getResources().getDrawable(R.drawable.nextbtn);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				but_3.setCompoundDrawables(null, null, drawable, null);
				lin_ex_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_shape));
			}
		}else if(postion==1){
			if(StringUtils.checkNull(but_2.getText().toString())){
				if(list_2.getVisibility()==View.GONE){
					but_2.setText(Html.fromHtml("第<font color='#DEE10D'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(1).get("num")))+1)+"</font>次保养<font color='#DEE10D'>"+StringUtils.getString(mapsArray.get(1).get("max"))+"KM</font>保养项目"));
					Drawable drawable= getResources().getDrawable(R.drawable.downbtn);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					but_2.setCompoundDrawables(null, null, drawable, null);
					list_2.setVisibility(View.VISIBLE);
					but_2.setBackgroundColor(getResources().getColor(R.color.but_click_normal));
					lin_ex_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_green_shape));
				}else {
					list_2.setVisibility(View.GONE);
					Drawable drawable= getResources().getDrawable(R.drawable.nextbtn);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					but_2.setCompoundDrawables(null, null, drawable, null);
					but_2.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(1).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(1).get("max"))+"KM</font>保养项目"));
					list_2.setVisibility(View.GONE);
					but_2.setBackgroundColor(getResources().getColor(R.color.white));
					lin_ex_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_shape));
				}
			}
			if(StringUtils.checkNull(but_1.getText().toString())){
				but_1.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(0).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(0).get("max"))+"KM</font>保养项目"));
				list_1.setVisibility(View.GONE);
				but_1.setBackgroundColor(getResources().getColor(R.color.white));
				Drawable drawable= getResources().getDrawable(R.drawable.nextbtn);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				but_1.setCompoundDrawables(null, null, drawable, null);
				lin_ex_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_shape));
			}
			if(StringUtils.checkNull(but_3.getText().toString())){
				but_3.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(2).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(2).get("max"))+"KM</font>保养项目"));
				list_3.setVisibility(View.GONE);
				but_3.setBackgroundColor(getResources().getColor(R.color.white));
				Drawable drawable= getResources().getDrawable(R.drawable.nextbtn);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				but_3.setCompoundDrawables(null, null, drawable, null);
				lin_ex_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_shape));
			}
		}else if(postion==2){
			if(StringUtils.checkNull(but_3.getText().toString())){
				if(list_3.getVisibility()==View.GONE){
					but_3.setText(Html.fromHtml("第<font color='#DEE10D'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(2).get("num")))+1)+"</font>次保养<font color='#DEE10D'>"+StringUtils.getString(mapsArray.get(2).get("max"))+"KM</font>保养项目"));
					Drawable drawable= getResources().getDrawable(R.drawable.downbtn);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					but_3.setCompoundDrawables(null, null, drawable, null);
					list_3.setVisibility(View.VISIBLE);
					but_3.setBackgroundColor(getResources().getColor(R.color.but_click_normal));
					lin_ex_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_green_shape));
				}else {
					list_3.setVisibility(View.GONE);
					Drawable drawable= getResources().getDrawable(R.drawable.nextbtn);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					but_3.setCompoundDrawables(null, null, drawable, null);
					but_3.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(2).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(2).get("max"))+"KM</font>保养项目"));
					list_3.setVisibility(View.GONE);
					but_3.setBackgroundColor(getResources().getColor(R.color.white));
					lin_ex_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_shape));
				}
			}
			if(StringUtils.checkNull(but_2.getText().toString())){
				but_2.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(1).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(1).get("max"))+"KM</font>保养项目"));
				list_2.setVisibility(View.GONE);
				but_2.setBackgroundColor(getResources().getColor(R.color.white));
				Drawable drawable= getResources().getDrawable(R.drawable.nextbtn);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				but_2.setCompoundDrawables(null, null, drawable, null);
				lin_ex_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_shape));
			}
			if(StringUtils.checkNull(but_1.getText().toString())){
				but_1.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(0).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(0).get("max"))+"KM</font>保养项目"));
				list_1.setVisibility(View.GONE);
				but_1.setBackgroundColor(getResources().getColor(R.color.white));
				Drawable drawable= getResources().getDrawable(R.drawable.nextbtn);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				but_1.setCompoundDrawables(null, null, drawable, null);
				lin_ex_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_shape));
			}
		}
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		tv_title.setText("爱车管家");
		setBitmap2FileDir("imgcatch");
		tv_price.setText(Html.fromHtml("当前费用：<font color='#83cf53'>0</font>元"));
		// The cost request is only queued here; mHandler handles it after onCreate returns, and
		// its reply touches nothing but tv_price.
		mHandler.sendEmptyMessage(2);
		lin_ex_all.setVisibility(View.GONE);
		// Clears any car choice left in the static map, so the first onResume after creation has
		// nothing to apply.
		Const.map.clear();
		mCalendar= Calendar.getInstance();
		mapsArray=new ArrayList<>();
			try {
				// Only the first stored car is used. A DbException is printed and leaves po and
				// the car fields unset.
				po=mDbUtils.findFirst(WeizCarPO.class);
				if(po!=null){
					brandId=po.getBrandId();
					modelId=po.getModelId();
					styleId=po.getStyleId();
					carId=StringUtils.getString(po.getId());
					Log.i("result", "=carId=="+carId);
					buyCarDate=po.getBuyCarDate();//购车日期
					BXCarDate=po.getBaoXian();//保险日期
					NSCarDate=po.getYearJieZhi();//年审日期
					mileage=po.getLongKm();//行驶里程
					name = po.getBrandName();
					nameDetail = po.getModelName();
					logo = po.getUrl();
					// Empty values are shown as 0 and 00-00-00 placeholders without changing the
					// fields themselves.
					tv_long.setText(Html.fromHtml("当前仪表里程  <font color='#83cf53'>"+(StringUtils.checkNull(mileage)?mileage:"0")+"</font> KM"));
					tv_logn1.setText(Html.fromHtml("年审截止时间  <font color='#83cf53'>"+(StringUtils.checkNull(NSCarDate)?NSCarDate:"00-00-00")+"</font> "));
					tv_long3.setText(Html.fromHtml("保险到期时间 <font color='#83cf53'>"+(StringUtils.checkNull(BXCarDate)?BXCarDate:"00-00-00")+"</font> "));
					// With no stored mileage, the display starts at a full 5000 km interval.
					// buyCarDate is set to today as yyyy-MM-dd and mileage to "0", so checkUpload
					// below finds every input present.
					if(!StringUtils.checkNull(mileage)){//每5000公里保养一次
						tv_time.setText(Html.fromHtml("距下次保养"+" <font color='#83cf53'>"+5000+"</font> KM"));
						buyCarDate = Times.format("yyyy-MM-dd", new Date(System.currentTimeMillis()));
						mileage="0";
					}else{
						// Distance left in the current 5000 km interval: 12300 km gives 12300 %
						// 5000 = 2300, shown as 5000 - 2300 = 2700; an exact multiple such as
						// 10000 shows a full 5000.
						tv_time.setText(Html.fromHtml("距下次保养"+" <font color='#83cf53'>"+(5000-(Long.parseLong(mileage)%5000))+"</font> KM"));
					}
					tv_car_name.setText(StringUtils.getString(name)+" "+StringUtils.getString(nameDetail));
					tv_yunyue.setText(Html.fromHtml("<font color='#83cf53'>"+StringUtils.getString(name+"</font> 4S店养护预约")));
					img_car_icon.setVisibility(View.VISIBLE);
					showImage(img_car_icon, logo);
					// Runs after the car name is written, since checkUpload checks tv_car_name's
					// text before it sends the guide request.
					checkUpload();
				}else{
					// With no stored car, only placeholders are shown, po and carId stay null, and
					// init sends no guide request.
					tv_long.setText(Html.fromHtml("当前仪表里程  <font color='#83cf53'>0</font> KM"));
					tv_logn1.setText(Html.fromHtml("年审截止时间  <font color='#83cf53'>00-00-00</font> "));
					tv_long3.setText(Html.fromHtml("保险到期时间 <font color='#83cf53'>00-00-00</font> "));
					tv_time.setText(Html.fromHtml("距下次保养"+" <font color='#83cf53'>5000</font> KM"));
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		
	}
	@Override
	protected void onStop() {
		// Writes only the four named columns, so dialog edits survive leaving the screen; brand,
		// model and style taken in onResume are not part of this update. A failed update is only
		// printed.
		if(po!=null){
			po.setBaoXian(BXCarDate);//保险日期
			po.setBuyCarDate(buyCarDate);//购车日期
			po.setLongKm(mileage);//行驶里程
			po.setYearJieZhi(NSCarDate);//年审日期
			try {
				mDbUtils.update(po, "buyCarDate","yearJieZhi","baoXian","longKm");
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending car choice so that a later instance of this screen cannot apply it.
		Const.map.clear();
		super.onDestroy();
	}
	/**
	 * 刷新里程、年审和保险显示，信息齐全时请求保养项目
	 */
	private void checkUpload(){
		// Redraws the summary rows from the fields, then checks inputs in order: car name,
		// mileage, purchase date. Only the first missing one is reported, and message 1 is sent
		// only when all three are present. Example: with a name shown and mileage "0" but no
		// purchase date, the user sees 请输入购车时间 and nothing is requested.
		if(StringUtils.checkNull(mileage)){
			tv_long.setText(Html.fromHtml("当前仪表里程  <font color='#83cf53'>"+mileage+"</font> KM"));	
		}
		// Both date rows depend on the annual date alone, because the dialog's date picker sets
		// the annual and insurance dates together.
		if(StringUtils.checkNull(NSCarDate)){
		tv_logn1.setText(Html.fromHtml("年审截止时间  <font color='#83cf53'>"+NSCarDate+"</font> "));
		tv_long3.setText(Html.fromHtml("保险到期时间 <font color='#83cf53'>"+BXCarDate+"</font> "));
		}
		if(StringUtils.checkNull(mileage)){
			Long longs=Long.parseLong(mileage);
			tv_time.setText(Html.fromHtml("距下次保养 <font color='#83cf53'>"+(5000-longs%5000)+"</font> KM"));
			}
		// The name is read from the view rather than from name, so the check passes once init or
		// onResume has written a car name.
		if(!StringUtils.checkNull(tv_car_name.getText().toString())){
			Toast("请选择爱车型号");
		}else if(!StringUtils.checkNull(mileage)){
			Toast("请输入行驶里程");
		}else if(!StringUtils.checkNull(buyCarDate)){
			Toast("请输入购车时间");
		}else{
			mHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * 显示里程和购车日期输入框
	 */
	private ViewHolders mHolders;
	/**
	 * Each call inflates a fresh dialog and binds a new ViewHolders to it, stored in mHolders so
	 * the date and OK listeners reach the current dialog's fields. Both fields are prefilled from
	 * buyCarDate and mileage.
	 */
	private void showValueInputDialog() {
		LayoutInflater factory = getLayoutInflater();
		View layout = factory.inflate(R.layout.activity_aic_car_mange_dialog_layout, null);
		mHolders=new ViewHolders();
		ViewUtils.inject(mHolders, layout);
		mHolders.edit_date.setText(buyCarDate);
		mHolders.edit_long.setText(mileage);
		// The date field opens a picker instead of taking typed text.
		mHolders.edit_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog=new DatePickerDialog(ActivityAicManage.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int year, int month, int day) {
						// The picker's month is zero-based, so one is added, and a month or day
						// below 10 gets a leading zero: year Y, month index 2, day 5 gives
						// Y-03-05.
						mHolders.edit_date.setText(year+"-"+((month+1)>=10 ? (month+1) : "0"+(month+1))+"-"+(day>=10 ? day : "0"+day));
						//保险日期为一年后，年审日期为两年后
						BXCarDate=(year+1)+"-"+((month+1)>=10 ? (month+1) : "0"+(month+1))+"-"+(day>=10 ? day : "0"+day);
						// These two fields change as soon as a date is picked, whether or not OK
						// is pressed later; a pick of Y-03-05 sets (Y+1)-03-05 and (Y+2)-03-05.
						NSCarDate=(year+2)+"-"+((month+1)>=10 ? (month+1) : "0"+(month+1))+"-"+(day>=10 ? day : "0"+day);
					}
				}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		new AlertDialog.Builder(this).setTitle("设置仪表里程")
		.setView(layout)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					// Only OK copies the shown purchase date and the typed mileage into the
					// fields. checkUpload then redraws the rows and resends the guide request if
					// all inputs are present. The mileage must be digits, since checkUpload parses
					// it as a long.
					buyCarDate=StringUtils.getString(mHolders.edit_date.getText());
					mileage=StringUtils.getString(mHolders.edit_long.getText());
					checkUpload();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	/**
	 * Binds the dialog's two fields. The lookup runs inside the inflated dialog layout, so the
	 * date id, which the main screen also uses, resolves to the dialog's own view.
	 */
	private class ViewHolders{
		@ViewInject(R.id.mange_car_go_yh)
		private TextView edit_date;
		@ViewInject(R.id.mange_car_go_yh1)
		private EditText edit_long;
	}

	  /**
	   * Takes a car chosen on the picker screen from the static Const.map. Id, detailId and
	   * detail_id must all be non-empty, or the map is ignored.
	   */
	  @Override  
	  protected void onResume() {  
		  Const.ModelName= "CARMANAGE";
	  	if(Const.map.size()>0){
	  		if(StringUtils.checkNull(StringUtils.getString(Const.map.get("Id")))
	  				&&StringUtils.checkNull(StringUtils.getString(Const.map.get("detailId")))
	  				&&StringUtils.checkNull(StringUtils.getString(Const.map.get("detail_id")))){
	  			brandId=StringUtils.getString(StringUtils.getString(Const.map.get("Id")));
	  			modelId=StringUtils.getString(Const.map.get("detailId"));
	  			styleId=StringUtils.getString(Const.map.get("detail_id"));
				logo = StringUtils.getString(Const.map.get("logo"));
				name = StringUtils.getString(Const.map.get("name"));
				nameDetail = StringUtils.getString(Const.map.get("nameDetail"));
				img_car_icon.setVisibility(View.VISIBLE);
				showImage(img_car_icon,StringUtils.getString(Const.map.get("logo")));
				tv_car_name.setText(StringUtils.getString(Const.map.get("name"))+" "+
						StringUtils.getString(Const.map.get("nameDetail")));//车名
				tv_yunyue.setText(Html.fromHtml("<font color='#83cf53'>"+StringUtils.getString(Const.map.get("name")+"</font> 4S店养护预约")));
				// The guide list is re-requested only when the picker was opened from this screen,
				// and message 1 is sent directly, without the input checks in checkUpload.
				if(isFresh){
					mHandler.sendEmptyMessage(1);
				}
	  		}
	  	}
	  	// The map is cleared and isFresh reset on every resume, whether or not a choice was used,
	  	// so each choice is applied at most once.
	  	Const.map.clear();
	  	isFresh=false;
	    super.onResume();  
	  }  
	  /**
	   * Created as a field on the main thread, so the queued requests and their replies are both
	   * handled there. result, mapLettle and map are scratch fields rebuilt by each message.
	   */
	  public Handler mHandler=new Handler(){

		private String result;
		private HashMap<String, String> mapLettle;
		private HashMap<String, Object> map;

		@Override
		public void handleMessage(Message msg) {
			Bundle bun = new Bundle();
			switch (msg.what) {
				case 1://请求保养项目
					// The guide request body is JSON of client, method and parameters. parameters
					// holds the three car ids, mileage, purchase date, the push flag, the user's
					// uid and sign, carId, and empty count and lastId. No bundle is passed, so the
					// reply is told apart from the cost reply only by lacking flag 2.
					mapLettle = new HashMap<String, String>();
					mapLettle.put("brandId",brandId);
					mapLettle.put("modelId",modelId);
					mapLettle.put("styleId",styleId);
					mapLettle.put("mileage",StringUtils.getString(mileage));
					mapLettle.put("count",StringUtils.getString(""));
					mapLettle.put("lastId",StringUtils.getString(""));
					mapLettle.put("buyCarDate",StringUtils.getString(buyCarDate));
					mapLettle.put("isPush",StringUtils.getString(check_push.isChecked()?"1":"0"));
					mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
					mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
					mapLettle.put("carId", carId);
					map= new HashMap<String, Object>();
					map.put("client",App.isTabletDevice()+ "");
					map.put("method", "mycar/getGuideList");
					map.put("parameters", mapLettle);
					result =StringUtils.getString(Json.toJson(map));
					handleHttp(result, mHandler,"", "正在请求数据", false);
					break;
				case 2://请求当前费用
					// flag 2 travels with the request so that the reply branch can tell the cost
					// reply apart.
					bun.putInt("flag", 2);
					mapLettle = new HashMap<String, String>();
					// Asks for costs as of today's date, formatted yyyy-MM-dd.
					mapLettle.put("costDateTime",StringUtils.getString(Times.format("yyyy-MM-dd", new Date(System.currentTimeMillis()))));
					mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
					mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
					map= new HashMap<String, Object>();
					map.put("client",App.isTabletDevice()+ "");
					map.put("method", "mycar/getCarCostList");
					map.put("parameters", mapLettle);
					result =StringUtils.getString(Json.toJson(map));
					handleHttp(result, mHandler,"", "", false,bun);
					break;
				// Reply handling needs checkState to accept the result field. Any exception from
				// parsing or casting, such as a missing data object, shows the failure toast
				// instead, and the finally block dismisses the progress dialog.
				case MyRequestCallBack.REQUEST_OK_1008611://网络返回
				Bundle bunble = null;
				try {
					bunble=(Bundle) msg.obj;
					result = StringUtils.getString(bunble.getString("net")).trim();
					// Bundle.getInt returns 0 when the key is absent, so any reply without flag 2
					// takes the guide-list branch.
					int flag = bunble.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(result);
					if(checkState(StringUtils.getString(netHashMap.get("result")))){
						if(flag==2){//当前费用
							// Only data.total is read; an empty or absent data object leaves the
							// price at its last value.
							HashMap<String, Object> map=(HashMap<String, Object>) netHashMap.get("data");
							if(map!=null&&map.size()>0){
								tv_price.setText(Html.fromHtml("当前费用：<font color='#83cf53'>"+StringUtils.getString(map.get("total"))+"</font>元"));	
							}
						} else {
							mapsArray.clear();
							// A shorter reply leaves no list or button of an entry it lacks.
							lin_ex_1.setVisibility(View.GONE);
							lin_ex_2.setVisibility(View.GONE);
							lin_ex_3.setVisibility(View.GONE);
							but_1.setText("");
							but_2.setText("");
							but_3.setText("");
							// data.list must be an array of objects; its entries replace mapsArray
							// entirely.
							ArrayList<HashMap<String, Object>> map=(ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>)netHashMap.get("data")).get("list");
							// An empty or absent list leaves all three item blocks hidden and the
							// headers empty.
							if(map!=null&&map.size()>0){
								lin_ex_all.setVisibility(View.VISIBLE);
								mapsArray.addAll(map);
								initExValue();
							}else{
								Toast("暂无数据");
							}
						}
					}else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
			} catch (Exception e) {
				Toast("数据请求失败");
			} finally {
				dismissDialog();
			}
			// The OK case has no break, so it falls into this case and dismissDialog runs a second
			// time. A request error only dismisses the dialog.
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			default:
				break;
		}
		}
	  };

	/**
	 * Draws at most the first three entries; any later ones are not shown. Each header's text is
	 * set before HandleButton runs, since HandleButton skips buttons with empty text. Each list's
	 * adapter gets its index as the flag getView uses to find the entry. If the lists start
	 * hidden, one entry ends with list 1 open, and two with list 2 open and list 1 closed. Three
	 * entries end with all closed, because the index 2 block closes list 3 again after
	 * HandleButton opened it.
	 */
	private void initExValue() {
		if(mapsArray!=null){
			lin_ex_all.setVisibility(View.VISIBLE);
			for (int i = 0; i < mapsArray.size(); i++) {
				ArrayList<HashMap<String, String>> checkItemList = (ArrayList<HashMap<String, String>>) mapsArray.get(i).get("checkItem");
				if(i==0){
					lin_ex_1.setVisibility(View.VISIBLE);
					but_1.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(0).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(0).get("max"))+"KM</font>保养项目"));
					list_1.setAdapter(new CommonBaseAdapter<HashMap<String,String>>(checkItemList, i, this));
					HandleButton(0);
				}else if(i==1){
					lin_ex_2.setVisibility(View.VISIBLE);
					list_2.setAdapter(new CommonBaseAdapter<HashMap<String,String>>(checkItemList, i, this));
					but_2.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(1).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(1).get("max"))+"KM</font>保养项目"));
					HandleButton(1);
				}else if(i==2){
					lin_ex_3.setVisibility(View.VISIBLE);
					list_3.setAdapter(new CommonBaseAdapter<HashMap<String,String>>(checkItemList, i, this));
					
					but_3.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(2).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(2).get("max"))+"KM</font>保养项目"));
					HandleButton(2);
					list_3.setVisibility(View.GONE);
					Drawable drawable= getResources().getDrawable(R.drawable.nextbtn);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					but_3.setCompoundDrawables(null, null, drawable, null);
					but_3.setText(Html.fromHtml("第<font color='#83cf53'>"+(Integer.parseInt(StringUtils.getString(mapsArray.get(2).get("num")))+1)+"</font>次保养<font color='#83cf53'>"+StringUtils.getString(mapsArray.get(2).get("max"))+"KM</font>保养项目"));
					list_3.setVisibility(View.GONE);
					but_3.setBackgroundColor(getResources().getColor(R.color.white));
					lin_ex_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.juxing_shape));
				}
			}
		}
	}
	@Deprecated
	private void fillValue(HashMap<String, Object> map) {
		tv_logn1.setText(Html.fromHtml("年审截止时间<font color='#83cf53'>"+StringUtils.getString(map.get("insurance"))+"</font>"));
		tv_long3.setText(Html.fromHtml("年审截止时间<font color='#83cf53'>"+StringUtils.getString(map.get("annualCheck"))+"</font>"));
	}
	private int  HandleNetValCount(){
		int count=0;
		for (int i = 0; i < mapsArray.size(); i++) {
			ArrayList<HashMap<String, String>> checkItemList = (ArrayList<HashMap<String, String>>) mapsArray.get(i).get("checkItem");
			if(checkItemList!=null&&checkItemList.size()>0){
				for (int j = 0; j < checkItemList.size(); j++) {
					count=count+Integer.parseInt(checkItemList.get(j).get("price"));
				}
			}
		}
		return count;
	}
	
	/**
	 * Holds the text views of one check-item row; it is bound once when the row is inflated and
	 * kept as the row view's tag.
	 */
	private class ChildViewHolder{
		@ViewInject(R.id.aic_mange_ex_child_tv6)
		private View line_view;
		@ViewInject(R.id.aic_mange_ex_child_tv7)
		private View line_7;
		@ViewInject(R.id.aic_mange_ex_child_tv1)
		private TextView tv_content1;
		@ViewInject(R.id.aic_mange_ex_child_tv2)
		private TextView tv_content2;
		@ViewInject(R.id.aic_mange_ex_child_tv3)
		private TextView tv_content3;
		@ViewInject(R.id.aic_mange_ex_child_tv4)
		private TextView tv_content4;
		@ViewInject(R.id.aic_mange_ex_child_tv5)
		private TextView tv_content5;
	}

	/**
	 * Builds row postion of the list for entry flag in mapsArray, reusing convertView and its
	 * holder when one is given. Row 0 also shows the entry's checkContent, while every row shows
	 * the item name and its reference price. Example: for an entry with three items, row 0 shows
	 * checkContent together with item one, and rows 1 and 2 show only name and price.
	 */
	@Override
	public View getView(int postion, View convertView, int flag) {
		if(convertView==null){
			convertView=LayoutInflater.from(this).inflate(R.layout.activity_aic_manage_ex_child_layout, null);
			ChildViewHolder mHolder=new ChildViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		ChildViewHolder mHolder=(ChildViewHolder) convertView.getTag();

		// Every view is hidden first, because a recycled row keeps the visibility it had for the
		// row it showed before.
		mHolder.tv_content1.setVisibility(View.GONE);
		mHolder.tv_content2.setVisibility(View.GONE);
		mHolder.tv_content3.setVisibility(View.GONE);
		mHolder.tv_content4.setVisibility(View.GONE);
		mHolder.tv_content5.setVisibility(View.GONE);
		if(postion==0){
			mHolder.tv_content1.setVisibility(View.VISIBLE);
			mHolder.tv_content2.setVisibility(View.VISIBLE);
			mHolder.tv_content3.setVisibility(View.VISIBLE);
			mHolder.tv_content4.setVisibility(View.VISIBLE);
			mHolder.tv_content5.setVisibility(View.VISIBLE);
			mHolder.tv_content2.setText(StringUtils.getString(mapsArray.get(flag).get("checkContent")));
		}else{
			mHolder.tv_content4.setVisibility(View.VISIBLE);
			mHolder.tv_content5.setVisibility(View.VISIBLE);
		}
		// The item list is read from mapsArray on every call, so it follows the latest reply only
		// as long as the adapter was rebuilt by initExValue for it.
		ArrayList<HashMap<String, String>> checkItemArrayList =  (ArrayList<HashMap<String, String>>) mapsArray.get(flag).get("checkItem");
		mHolder.tv_content4.setText(StringUtils.getString(checkItemArrayList.get(postion).get("name")));//项目名称
		// The price is shown as sent, between the 参考价: prefix and the 元 suffix.
		mHolder.tv_content5.setText(Html.fromHtml("参考价:<font color='#83cf53'>"+StringUtils.getString(checkItemArrayList.get(postion).get("price"))+"</font>元"));
		return convertView;
	}
	
}
