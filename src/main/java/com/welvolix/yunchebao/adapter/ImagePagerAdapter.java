/*
 * Pager adapter over a list whose page views are built by the GetView callback. With infinite loop
 * on, getCount reports PAGE_COUNT pages and getPosition folds a page index back into the list;
 * with it off, both use the list size directly.
 */
package com.welvolix.yunchebao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvolix.yunchebao.view.RecyclingPagerAdapter;

import java.util.List;

public class ImagePagerAdapter<T> extends RecyclingPagerAdapter {

	private Context context;
	private List<T> imageIdList;

	private GetView mGetView;

	private int size;
	private boolean isInfiniteLoop;

	public static int PAGE_COUNT = 10000;

	public ImagePagerAdapter(Context context, List<T> imageIdList,
			GetView pGetView) {
		this.context = context;
		this.imageIdList = imageIdList;
		// The size is taken once here, so items added to the list later are not counted.
		this.size = imageIdList.size();
		this.mGetView = pGetView;
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		return isInfiniteLoop ? PAGE_COUNT : size;
	}

	/**
	 * get really position
	 */
	protected int getPosition(int position) {
		// Example: with 3 items, page 7 maps to 7 % 3 = 1. Folding requires a non-empty list.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		// The callback gets the raw page index, not the folded one from getPosition.
		return mGetView.getView(position, view, container);
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	public interface GetView {
		public View getView(int position, View view, ViewGroup container);
	}
}
