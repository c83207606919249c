/*
 * Binds Mall entries to rows inflated from R.layout.item_mall, showing the name, an icon and, when
 * the constructor flag is set, the total. The icon size depends on Const.AccessoryOrGoods. Icons
 * load through MyBaseAdapter.showImage, using the "imgcatch" cache. setData replaces the list.
 * Count and item lookups treat a null list as empty.
 */
package com.welvolix.yunchebao.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.entity.Mall;

import java.util.List;

public class MallAdapter extends MyBaseAdapter {

	private ViewHolder viewHolder;
	private Mall mMall;
	private List<Mall> listMall;
	/**
	 * Only the three-argument constructor sets this; with the one-argument constructor it stays
	 * false and no totals are written.
	 */
	private boolean mShowFlag = false;

	public MallAdapter(Context context) {
		mContext = context;
		setBitmap2FileDir("imgcatch");
	}

	public MallAdapter(Context context, List<Mall> listMall,
			boolean pShowFlag) {
		mContext = context;
		setBitmap2FileDir("imgcatch");
		this.listMall = listMall;
		this.mShowFlag = pShowFlag;
	}

	public void setData(List<Mall> listMall) {
		this.listMall = listMall;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listMall == null || listMall.size() == 0 ? 0 : listMall.size();
	}

	@Override
	public Object getItem(int position) {
		return listMall == null || listMall.size() <= position ? null
				: listMall.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_mall, null);
			viewHolder = new ViewHolder();
			viewHolder.img_mall = (ImageView) convertView
					.findViewById(R.id.img_mall);
			viewHolder.tv_mallName = (TextView) convertView
					.findViewById(R.id.tv_mallName);
			viewHolder.tv_mallCount = (TextView) convertView
					.findViewById(R.id.tv_mallCount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (listMall != null && listMall.size() > position) {
			mMall = listMall.get(position);
			viewHolder.tv_mallName.setText(mMall.getName());
			ViewGroup.LayoutParams lp = viewHolder.img_mall.getLayoutParams();
			// Const.AccessoryOrGoods must be non-null here. "Accessory" gives a 60-pixel square
			// icon and any other value gives 120; LayoutParams sizes are in pixels.
			if (Const.AccessoryOrGoods.equals("Accessory")) {
				lp.width = 60;
				lp.height = 60;
			} else {
				lp.width = 120;
				lp.height = 120;
			}
			viewHolder.img_mall.setLayoutParams(lp);
			// Each Mall must have a non-null icon.
			showImage(viewHolder.img_mall, mMall.getIcon().getUrl());
			if (mShowFlag) {
				// Appending "" turns the total into a string, so a numeric total is shown as text
				// rather than being read as a resource id. Example: 12 is shown as "12".
				viewHolder.tv_mallCount.setText(mMall.getTotal() + "");
			}
		}
		return convertView;
	}

	/**
	 * A saturation of 0 turns the image grey. The drawable must be non-null, and mutate() keeps
	 * the filter off other views that share the same drawable.
	 */
	private void grayImg(ImageView iv) {
		iv.setDrawingCacheEnabled(true);
		// Initialize a drawable with the original image
		Drawable drawable = iv.getDrawable();
		// Change "drawable" to a mutable one. This MUST BE
		// CALLED before modifying the drawable.
		drawable.mutate();
		// Create a new ColorMatrix
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
		drawable.setColorFilter(cf);
		iv.setImageDrawable(drawable);
	}

	/**
	 * Sets the view's current drawable back as it is, without adding a filter.
	 */
	private void setNormalImg(ImageView iv) {
		iv.setDrawingCacheEnabled(true);
		// Initialize a drawable with the original image
		Drawable drawable = iv.getDrawable();
		iv.setImageDrawable(drawable);
	}

	class ViewHolder {

		ImageView img_mall;
		TextView tv_mallName;
		TextView tv_mallCount;
	}

	/**
	 * Stays -1 until setSelector is called.
	 */
	private int selectorPosition = -1;

	public void setSelector(int position) {
		selectorPosition = position;
	}
}
