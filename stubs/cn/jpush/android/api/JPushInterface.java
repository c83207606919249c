// Stand-in for the JPush client SDK (the push service is not rebuilt): keeps the alias and the
// stopped/resumed state in SharedPreferences and offers the intent actions/extras PushRecevier reads.
// Nothing fakes messages: a push arrives as an Intent to PushRecevier with one of the ACTION_* actions
// and the EXTRA_* extras below.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static final String TAG = "JPush";

	private static final String PREFS = "jpush_standin";

	private static boolean debugMode;

	/** Told the result of setAlias (code 0 = set). */
	public interface TagAliasCallback {
		void gotResult(int code, String alias, Set<String> tags);
	}

	private JPushInterface() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Only logs in this stub; the JPush SDK's init starts its push service and registers the
	 * device.
	 */
	public static void init(Context context) {
		if (debugMode) {
			Log.d(TAG, "init, push stopped: " + isPushStopped(context));
		}
	}

	/**
	 * Stores the alias and calls back at once with code 0, unlike JPush, whose result arrives
	 * later, after its server answers.
	 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		prefs(context).edit().putString("alias", alias).commit();
		if (debugMode) {
			Log.d(TAG, "alias: " + alias);
		}
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
