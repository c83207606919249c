// Stand-in for ShareSDK's PlatformDb: the signed-in account of one platform, kept in SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	void signIn(String userId) {
		prefs.edit().putString("userId", userId).putBoolean("valid", true).commit();
	}

	boolean isValid() {
		return prefs.getBoolean("valid", false);
	}

	/** The signed-in account's id, or null. */
	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public void removeAccount() {
		prefs.edit().clear().commit();
	}
}
