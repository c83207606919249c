// Stand-in for zzyutils' DialogUtils: the loading, confirm and list dialogs the app shows.
package com.zzy.zzyutils.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class DialogUtils {

	/** Confirm dialog: the positive button sends what=500, obj=extra to the handler. */
	private static final int WHAT_POSITIVE = 500;
	/** List dialog: a pick sends what=507, obj=Bundle{"value": item}. */
	private static final int WHAT_ITEM = 507;

	/**
	 * Builds and shows a spinning loading dialog; cancelable = the back key may close it.
	 */
	@SuppressWarnings("deprecation")
	public static Dialog progressDialogNoProgressBar(String title, String content, Context context,
			boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		if (StringUtils.checkNull(title)) {
			dialog.setTitle(title);
		}
		dialog.setMessage(content);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static void twoChoiceDialog(final Handler handler, String message, String positiveText,
			String negativeText, Context context, final Bundle extra) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message msg = handler.obtainMessage(WHAT_POSITIVE, extra);
						handler.sendMessage(msg);
					}
				}).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public static void singleChoiceListDialog(String title, final String[] items, Context context,
			final Handler handler) {
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Bundle bundle = new Bundle();
						bundle.putString("value", items[which]);
						handler.sendMessage(handler.obtainMessage(WHAT_ITEM, bundle));
					}
				}).show();
	}
}
