/*
 * Shows a bottom popup of 30 checkboxes that act as a single choice and reports the picked box's
 * tag string back to the activity that owns the popup. Building the window inflates the layout and
 * registers this object as the click listener for every checkbox and for the two confirm buttons.
 * A checkbox click stores that box's tag in the activity's ProJian field, keeps the clicked box
 * checked, calls the activity's setProJian and unchecks every box whose tag differs. The confirm
 * buttons only dismiss the window. The popup must be created with an ActivityChangeCar, because it
 * writes that activity's field directly.
 */
package com.welvolix.yunchebao.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.ActivityChangeCar;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;

import org.nutz.lang.Strings;

public class ChooseCityPopupWindow extends PopupWindow implements View.OnClickListener{
	private View view;
	/**
	 * Kept as the concrete activity type so onClick can assign ProJian and call setProJian on it.
	 */
	private ActivityChangeCar context;
	/**
	 * Holds all 30 option boxes, filled once by initView; onClick walks the whole list to clear
	 * every box except the chosen one.
	 */
	private ArrayList<CheckBox>mArrayList;
	public ChooseCityPopupWindow(Context context) {
		super();
		// The cast throws ClassCastException for any other Context, so only ActivityChangeCar can
		// open this popup.
		this.context=(ActivityChangeCar) context;
		showShareWindow();
	}

	/**
	 * Only builds the content and the window settings; it does not show the window, so the caller
	 * still has to call a PopupWindow show method such as showAtLocation.
	 */
	public void showShareWindow(){
		 view = LayoutInflater.from(context).inflate(R.layout.activity_weiz_change_car_province, null);
		
		   // initView has to run after inflation, because it looks the checkboxes up inside view.
		   initView();

		    //设置弹出窗体的View 
        this.setContentView(view); 	
	     //设置弹出窗体的宽 
        this.setWidth(LayoutParams.MATCH_PARENT); 
	     //设置弹出窗体的高 
        this.setHeight(LayoutParams.WRAP_CONTENT);        
	     //设置弹出窗体可点击 
	     this.setFocusable(true);  
	     
	     this.setAnimationStyle(R.style.AnimBottom);
	     //设置弹出窗体的背景 
	     BitmapDrawable bit=new BitmapDrawable();
	     // Setting a background drawable, even an empty one, lets the focusable popup close on an
	     // outside touch or the back key.
	     this.setBackgroundDrawable(bit);
	}

	private void initView() {
		mArrayList=new ArrayList<>();
		
		CheckBox bj=(CheckBox) view.findViewById(R.id.keybroad_bj);
		CheckBox chuan=(CheckBox) view.findViewById(R.id.keybroad_chuan);
		CheckBox e=(CheckBox) view.findViewById(R.id.keybroad_e);
		CheckBox gan=(CheckBox) view.findViewById(R.id.keybroad_gan);
		CheckBox gan1=(CheckBox) view.findViewById(R.id.keybroad_gan1);
		CheckBox gui=(CheckBox) view.findViewById(R.id.keybroad_gui);
		CheckBox gui1=(CheckBox) view.findViewById(R.id.keybroad_gui1);
		CheckBox hei=(CheckBox) view.findViewById(R.id.keybroad_hei);
		CheckBox ji=(CheckBox) view.findViewById(R.id.keybroad_ji);
		CheckBox ji1=(CheckBox) view.findViewById(R.id.keybroad_ji1);
		CheckBox jin=(CheckBox) view.findViewById(R.id.keybroad_jin);
		CheckBox jin1=(CheckBox) view.findViewById(R.id.keybroad_jin1);
		CheckBox liao=(CheckBox) view.findViewById(R.id.keybroad_liao);
		CheckBox lu=(CheckBox) view.findViewById(R.id.keybroad_lu);
		CheckBox meng=(CheckBox) view.findViewById(R.id.keybroad_meng);
		CheckBox min=(CheckBox) view.findViewById(R.id.keybroad_min);
		CheckBox qing=(CheckBox) view.findViewById(R.id.keybroad_qing);
		CheckBox qiong=(CheckBox) view.findViewById(R.id.keybroad_qiong);
		CheckBox sh=(CheckBox) view.findViewById(R.id.keybroad_sh);
		CheckBox shan=(CheckBox) view.findViewById(R.id.keybroad_shan);
		CheckBox zj=(CheckBox) view.findViewById(R.id.keybroad_zj);
		CheckBox zang=(CheckBox) view.findViewById(R.id.keybroad_zang);
		CheckBox yun=(CheckBox) view.findViewById(R.id.keybroad_yun);
		CheckBox yue=(CheckBox) view.findViewById(R.id.keybroad_yue);
		CheckBox yu1=(CheckBox) view.findViewById(R.id.keybroad_yu1);
		CheckBox yu=(CheckBox) view.findViewById(R.id.keybroad_yu);
		CheckBox xin=(CheckBox) view.findViewById(R.id.keybroad_xin);
		CheckBox xiang=(CheckBox) view.findViewById(R.id.keybroad_xiang);
		CheckBox wan=(CheckBox) view.findViewById(R.id.keybroad_wan);
		CheckBox su=(CheckBox) view.findViewById(R.id.keybroad_su);
		
		// The order of the list does not matter for selection, because onClick compares tags
		// across every entry.
		mArrayList.add(su);
		mArrayList.add(wan);
		mArrayList.add(xiang);
		mArrayList.add(xin);
		mArrayList.add(yu);
		mArrayList.add(yu1);
		mArrayList.add(yue);
		mArrayList.add(yun);
		mArrayList.add(zang);
		mArrayList.add(zj);
		mArrayList.add(sh);
		mArrayList.add(qiong);
		mArrayList.add(qing);
		mArrayList.add(min);
		mArrayList.add(meng);
		mArrayList.add(lu);
		mArrayList.add(liao);
		mArrayList.add(jin1);
		mArrayList.add(jin);
		mArrayList.add(ji1);
		mArrayList.add(ji);
		mArrayList.add(hei);
		mArrayList.add( gui1);
		mArrayList.add(gui);
		mArrayList.add(gan1);
		mArrayList.add(gan);
		mArrayList.add(e);
		mArrayList.add(chuan);
		mArrayList.add(bj);
		mArrayList.add(shan);
		
		su.setOnClickListener(this);
		wan.setOnClickListener(this);
		xiang.setOnClickListener(this);
		xin.setOnClickListener(this);
		yu.setOnClickListener(this);
		yu1.setOnClickListener(this);
		yue.setOnClickListener(this);
		yun.setOnClickListener(this);
		zang.setOnClickListener(this);
		zj.setOnClickListener(this);
		sh.setOnClickListener(this);
		qiong.setOnClickListener(this);
		qing.setOnClickListener(this);
		min.setOnClickListener(this);
		meng.setOnClickListener(this);
		lu.setOnClickListener(this);
		liao.setOnClickListener(this);
		jin1.setOnClickListener(this);
		jin.setOnClickListener(this);
		ji.setOnClickListener(this);
		ji1.setOnClickListener(this);
		hei.setOnClickListener(this);
		gui1.setOnClickListener(this);
		gui.setOnClickListener(this);
		gan1.setOnClickListener(this);
		gan.setOnClickListener(this);
		e.setOnClickListener(this);
		chuan.setOnClickListener(this);
		bj.setOnClickListener(this);
		shan.setOnClickListener(this);
		
		
		// Both confirm buttons only close the popup, because each checkbox click has already
		// passed the selection to the activity.
		view.findViewById(R.id.ok1).setOnClickListener(this);
		view.findViewById(R.id.ok2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok1:
		case R.id.ok2:
			dismiss();
			break;
		default:
			// Any click that is not a confirm button comes from one of the 30 checkboxes, since
			// only those and ok1/ok2 have this listener.
			context.ProJian=StringUtils.getString(v.getTag());
			for(int i=0;i<mArrayList.size();i++){
				// A CheckBox toggles itself before its listener runs, so the clicked box is set
				// checked again here. For example, tapping the already checked box A turns it off,
				// ProJian stays A's tag, and this match turns A back on.
				if(Strings.equals(StringUtils.getString(mArrayList.get(i).getTag()), context.ProJian)){
					((CheckBox)v).setChecked(true);
					// The activity is notified only on a tag match, after ProJian already holds
					// the new tag.
					context.setProJian();
				}else{
					// Every box with a different tag is cleared, so after a click only boxes
					// carrying the chosen tag stay checked.
					mArrayList.get(i).setChecked(false);
				}
			}
			break;
		}
		
	}

}
