/*
 * Pages a ViewPager over a list of fragments. instantiateItem adds a fragment to the
 * FragmentManager with no container and hands its view to the pager, and destroyItem takes the
 * view back out while the fragment stays added. The constructor registers the adapter as both the
 * pager's adapter and its only page-change listener, and each scroll callback is also forwarded to
 * an optional OnExtraPageChangeListener. currentPageIndex is the state carried from one
 * onPageSelected call to the next.
 */
package com.welvolix.yunchebao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 页卡适配器：每页一个fragment
 * <p>
 * Attaches itself to the pager it is given. A fragment is added to the FragmentManager only once
 * (the caller may build a new adapter over a growing list), and its view is put into the pager
 * when the page is created. The page that becomes selected gets onResume(), the page left behind
 * onPause().
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener {

	private List<Fragment> fragments;// 每个页卡的fragment
	private FragmentManager fragmentManager;
	private ViewPager viewPager;
	/**
	 * Starts at 0 with no callback, so the first move away from page 0 pauses fragment 0.
	 */
	private int currentPageIndex = 0;// 当前页卡

	private OnExtraPageChangeListener onExtraPageChangeListener;// 页卡切换的额外监听

	public FragmentViewPagerAdapter(FragmentManager fragmentManager,
			ViewPager viewPager, List<Fragment> fragments) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
		this.viewPager = viewPager;
		// A second adapter built over the same pager replaces this one both as its adapter and as
		// its page-change listener.
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// instantiateItem returns the fragment's own view as the page key, so comparing identity
		// is enough.
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 只移除视图，fragment保留在FragmentManager里
		if (object instanceof View) {
			// Only a View key is removed; a null key, returned when the fragment has no view, is
			// skipped.
			container.removeView((View) object);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// With no container id the fragment gets no parent view; the tag is the simple class
			// name plus the position, e.g. SomeFragment at position 2 gets tag SomeFragment2.
			ft.add(fragment, fragment.getClass().getSimpleName() + position);
			ft.commit();
			// 立即执行，保证fragment的视图已创建
			fragmentManager.executePendingTransactions();
		}
		View view = fragment.getView();
		// A view that still has a parent is not added again, since addView would throw for it.
		if (view != null && view.getParent() == null) {
			container.addView(view);
		}
		// Can be null when the fragment made no view; destroyItem then has nothing to remove.
		return view;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public OnExtraPageChangeListener getOnExtraPageChangeListener() {
		return onExtraPageChangeListener;
	}

	/**
	 * 设置页卡切换的额外功能
	 */
	public void setOnExtraPageChangeListener(
			OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {
		if (null != onExtraPageChangeListener) {
			onExtraPageChangeListener.onExtraPageScrolled(i, v, i2);
		}
	}

	@Override
	public void onPageSelected(int i) {
		// The bound check keeps an old index from failing after the list has shrunk; reselecting
		// the same page sends no pause.
		if (currentPageIndex != i && currentPageIndex < fragments.size()) {
			Fragment old = fragments.get(currentPageIndex);
			if (old.isAdded()) {
				// Called straight on the fragment: its code runs, but the FragmentManager's
				// lifecycle state doesn't change.
				old.onPause();
			}
		}
		// 新选中的页卡执行onResume，加载数据
		Fragment selected = fragments.get(i);
		if (selected.isAdded()) {
			selected.onResume();
		}
		// Recorded after the pause and resume so the next selection knows which fragment to pause.
		currentPageIndex = i;
		if (null != onExtraPageChangeListener) {
			onExtraPageChangeListener.onExtraPageSelected(i);
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		if (null != onExtraPageChangeListener) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(i);
		}
	}

	/**
	 * 页卡切换的额外监听，按需重写
	 */
	public static class OnExtraPageChangeListener {
		public void onExtraPageScrolled(int i, float v, int i2) {
		}

		public void onExtraPageSelected(int i) {
		}

		public void onExtraPageScrollStateChanged(int i) {
		}
	}

}
