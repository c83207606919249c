/*
 * Groups seven slots, each a TextView paired with an ImageView flag, plus an outer view given
 * through setView. Callers get a slot's views from the getters, mark its flag with setCheck, hide
 * single slots with inVisible or the whole outer view with goneView. reset undoes all of these,
 * leaving every slot blank, unchecked and visible.
 */
package com.welvolix.yunchebao.po;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CalenderPo {

	/**
	 * These fields are filled by xUtils view injection from the given ids, so they stay null until
	 * injection has run.
	 */
	@ViewInject(R.id.check_item_txt1)
	private TextView tv_no1;
	@ViewInject(R.id.check_item_img1)
	private ImageView img_flag1;
	@ViewInject(R.id.check_item_txt2)
	private TextView tv_no2;
	@ViewInject(R.id.check_item_img2)
	private ImageView img_flag2;
	@ViewInject(R.id.check_item_txt3)
	private TextView tv_no3;
	@ViewInject(R.id.check_item_img3)
	private ImageView img_flag3;
	@ViewInject(R.id.check_item_txt4)
	private TextView tv_no4;
	@ViewInject(R.id.check_item_img4)
	private ImageView img_flag4;
	@ViewInject(R.id.check_item_txt5)
	private TextView tv_no5;
	@ViewInject(R.id.check_item_img5)
	private ImageView img_flag5;
	@ViewInject(R.id.check_item_txt6)
	private TextView tv_no6;
	@ViewInject(R.id.check_item_img6)
	private ImageView img_flag6;
	@ViewInject(R.id.check_item_txt7)
	private TextView tv_no7;
	@ViewInject(R.id.check_item_img7)
	private ImageView img_flag7;

	/**
	 * Set through setView. Both reset and goneView dereference it, so setView must be called
	 * first.
	 */
	private View view;
	
	
	/**
	 * Puts every slot back to the unchecked drawable, empty text and VISIBLE, and shows the outer
	 * view again. This reverses any earlier setCheck(true), inVisible or goneView.
	 */
	public void reset(Context context){
		img_flag7.setImageDrawable(context.getResources().getDrawable(R.drawable.iqiandao2));
		img_flag6.setImageDrawable(context.getResources().getDrawable(R.drawable.iqiandao2));
		img_flag5.setImageDrawable(context.getResources().getDrawable(R.drawable.iqiandao2));
		img_flag4.setImageDrawable(context.getResources().getDrawable(R.drawable.iqiandao2));
		img_flag3.setImageDrawable(context.getResources().getDrawable(R.drawable.iqiandao2));
		img_flag2.setImageDrawable(context.getResources().getDrawable(R.drawable.iqiandao2));
		img_flag1.setImageDrawable(context.getResources().getDrawable(R.drawable.iqiandao2));
		tv_no7.setText("");
		tv_no6.setText("");
		tv_no4.setText("");
		tv_no5.setText("");
		tv_no3.setText("");
		tv_no2.setText("");
		tv_no1.setText("");
		tv_no1.setVisibility(View.VISIBLE);
		tv_no2.setVisibility(View.VISIBLE);
		tv_no3.setVisibility(View.VISIBLE);
		tv_no4.setVisibility(View.VISIBLE);
		tv_no5.setVisibility(View.VISIBLE);
		tv_no6.setVisibility(View.VISIBLE);
		tv_no7.setVisibility(View.VISIBLE);
		img_flag1.setVisibility(View.VISIBLE);
		img_flag2.setVisibility(View.VISIBLE);
		img_flag3.setVisibility(View.VISIBLE);
		img_flag4.setVisibility(View.VISIBLE);
		img_flag5.setVisibility(View.VISIBLE);
		img_flag6.setVisibility(View.VISIBLE);
		img_flag7.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	public TextView getTv_no1() {
		return tv_no1;
	}

	public ImageView getImg_flag1() {
		return img_flag1;
	}

	public TextView getTv_no2() {
		return tv_no2;
	}

	public ImageView getImg_flag2() {
		return img_flag2;
	}

	public TextView getTv_no3() {
		return tv_no3;
	}

	public ImageView getImg_flag3() {
		return img_flag3;
	}

	public TextView getTv_no4() {
		return tv_no4;
	}

	public ImageView getImg_flag4() {
		return img_flag4;
	}

	public TextView getTv_no5() {
		return tv_no5;
	}

	public ImageView getImg_flag5() {
		return img_flag5;
	}

	public TextView getTv_no6() {
		return tv_no6;
	}

	public ImageView getImg_flag6() {
		return img_flag6;
	}

	public TextView getTv_no7() {
		return tv_no7;
	}

	public ImageView getImg_flag7() {
		return img_flag7;
	}
	
	public void setView(View view) {
		this.view = view;
	}

	/**
	 * GONE removes the outer view from layout entirely. Only reset makes it visible again.
	 */
	public void goneView() {
		this.view.setVisibility(View.GONE);
	}
	
	/**
	 * Chooses the drawable from the flag. For example, true shows iqiandao1 and false shows
	 * iqiandao2, which is the same image reset uses.
	 */
	public void setCheck(boolean flag,ImageView img,Context context){
		img.setImageDrawable(context.getResources().getDrawable(flag?R.drawable.iqiandao1:R.drawable.iqiandao2));
	}
	
	/**
	 * INVISIBLE hides the slot but keeps its layout space, so the other slots keep their
	 * positions, unlike the GONE used in goneView.
	 */
	public void inVisible(ImageView img,TextView tv){
		img.setVisibility(View.INVISIBLE);
		tv.setVisibility(View.INVISIBLE);
	}
}
