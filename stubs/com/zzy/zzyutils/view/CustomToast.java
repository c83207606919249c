// Stand-in for zzyutils' CustomToast: shows a plain Toast.
package com.zzy.zzyutils.view;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

	/** durationMs over 2000 shows a long toast, otherwise a short one. */
	public static void showToast(Context context, String text, int durationMs) {
		Toast.makeText(context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
