// Part of the SwipeMenuListView stand-in: one list row = the adapter's row view with its menu buttons to its right,
// shown by scrolling the row left.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

class SwipeMenuLayout extends ViewGroup {

	private View contentView;
	private final LinearLayout menuView;
	private final SwipeMenu menu;
	private int menuWidth;
	private int offset;
	int position;

	SwipeMenuLayout(View content, SwipeMenu menu, final SwipeMenuListView listView) {
		super(content.getContext());
		this.menu = menu;
		Context context = getContext();
		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			ImageView button = new ImageView(context);
			button.setBackground(item.getBackground());
			if (item.getIcon() != 0) {
				button.setImageResource(item.getIcon());
			}
			button.setScaleType(ImageView.ScaleType.CENTER);
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuButtonClick(SwipeMenuLayout.this, index);
				}
			});
			menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT));
			menuWidth += item.getWidth();
		}
		contentView = content;
		addView(contentView);
		addView(menuView);
	}

	SwipeMenu getMenu() {
		return menu;
	}

	View getContentView() {
		return contentView;
	}

	void setContentView(View content) {
		if (content != contentView) {
			removeView(contentView);
			contentView = content;
			addView(contentView, 0);
		}
	}

	int getMenuWidth() {
		return menuWidth;
	}

	int getOffset() {
		return offset;
	}

	boolean isOpen() {
		return menuWidth > 0 && offset == menuWidth;
	}

	/** How far the row is moved left, 0 (closed) to the menu width (open). */
	void setOffset(int x) {
		offset = Math.max(0, Math.min(menuWidth, x));
		scrollTo(offset, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = contentView.getLayoutParams();
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
				lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
		contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
		int height = contentView.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		contentView.layout(0, 0, width, height);
		menuView.layout(width, 0, width + menuWidth, height);
	}
}
