// Stand-in for ShareSDK's entry class (sign-in and sharing are not rebuilt): hands out stand-in Platforms.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context appContext;

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
	}

	/** Needs initSDK first (its context keeps the platform's sign-in state). */
	public static Platform getPlatform(String name) {
		if (appContext == null) {
			throw new IllegalStateException("ShareSDK.initSDK was not called");
		}
		return getPlatform(appContext, name);
	}

	public static Platform getPlatform(Context context, String name) {
		if (name == null) {
			return null;
		}
		if (appContext == null) {
			initSDK(context);
		}
		return new Platform(context.getApplicationContext() != null ? context
				.getApplicationContext() : context, name);
	}
}
