// Stand-in for zzyutils' MediaUtils: calls a phone number (ACTION_CALL when allowed, else the dialer).
package com.zzy.zzyutils.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MediaUtils {

	public static void Call(Context context, String phoneNumber) {
		if (!StringUtils.checkNull(phoneNumber)) {
			return;
		}
		Uri uri = Uri.parse("tel:" + phoneNumber.trim());
		boolean canCall = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
