// Stand-in for zzyutils' ViewPagerAdapter: pages are the caller's views; the caller puts each page into the pager.
package com.zzy.zzyutils.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

	/** Adds page position of viewList to container and returns it. */
	public interface GetView {
		Object getView(ViewGroup container, int position, int flag, ArrayList<View> viewList);
	}

	private final GetView getView;
	private final int flag;
	private final ArrayList<View> views;

	public ViewPagerAdapter(GetView getView, int flag, ArrayList<View> views) {
		this.getView = getView;
		this.flag = flag;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return getView.getView(container, position, flag, views);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
