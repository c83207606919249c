/*
 * Gives a Gallery one ImageView per Icon, center-fitted and filling the gallery, reusing the
 * recycled view when there is one. Each URL is loaded through showImage into the imgcatch cache
 * folder. setData replaces the list and redraws.
 */
package com.welvolix.yunchebao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welvolix.yunchebao.entity.Icon;

import java.util.List;

/**
 * 商品详情图片画廊适配器：每张图片一个ImageView。A null list shows no pictures.
 */
@SuppressWarnings("deprecation")
public class RepaireGalleryAdapter extends MyBaseAdapter {
	private List<Icon> listIcon;

	public RepaireGalleryAdapter(Context mContext, List<Icon> listIcon) {
		this.mContext = mContext;
		this.listIcon = listIcon;
		setBitmap2FileDir("imgcatch");
	}

	public void setData(List<Icon> listIcon) {
		this.listIcon = listIcon;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listIcon == null ? 0 : listIcon.size();
	}

	@Override
	public Object getItem(int position) {
		return listIcon != null && listIcon.size() > position ? listIcon
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Gallery's own LayoutParams type, with MATCH_PARENT in both directions so each
			// picture fills a slide.
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		// A null Icon or a position past the list leaves the view as it is instead of failing.
		if (listIcon != null && listIcon.size() > position
				&& listIcon.get(position) != null) {
			showImage(imageView, listIcon.get(position).getUrl());
		}
		return imageView;
	}

}
