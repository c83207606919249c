// Stand-in for zzyutils' NoScollerListView: a ListView that is as tall as all its rows (for use inside scroll views).
package com.zzy.zzyutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScollerListView extends ListView {

	public NoScollerListView(Context context) {
		super(context);
	}

	public NoScollerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScollerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
