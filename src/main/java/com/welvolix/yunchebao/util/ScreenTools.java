package com.welvolix.yunchebao.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸 (像素)
 */
public class ScreenTools {

	public static int getScreentWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreentHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
