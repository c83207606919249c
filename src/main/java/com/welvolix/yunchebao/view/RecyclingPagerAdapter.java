/*
 * Keeps ViewPager page views for reuse. destroyItem detaches a page's view and files it under its
 * view type. instantiateItem passes the most recently filed view of the same type to getView as
 * convertView, then attaches the result. Because instantiateItem returns the view itself,
 * isViewFromObject only needs an identity check.
 */
package com.welvolix.yunchebao.view;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 回收页面视图的 PagerAdapter: 移除的页面按类型保存, 下次 getView 时作为 convertView 传入
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/**
	 * Scrap views per view type. A type's list is created the first time destroyItem files a view
	 * of that type, and it is only emptied after that, never removed.
	 */
	private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int viewType = getItemViewType(position);
		View convertView = null;
		ArrayList<View> scrap = scrapViews.get(viewType);
		if (scrap != null && !scrap.isEmpty()) {
			// Taking from the end of the list avoids shifting the other elements.
			convertView = scrap.remove(scrap.size() - 1);
		}
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// The type is looked up by position, so getItemViewType must give the same answer here as
		// it gave when this position was instantiated, or the view is filed under the wrong type.
		int viewType = getItemViewType(position);
		ArrayList<View> scrap = scrapViews.get(viewType);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			scrapViews.put(viewType, scrap);
		}
		scrap.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * A non-null convertView was last shown for some other position, so an implementation must
	 * reset everything it sets on it; convertView is null when no view of this type is waiting.
	 */
	public abstract View getView(int position, View convertView,
			ViewGroup container);
}
