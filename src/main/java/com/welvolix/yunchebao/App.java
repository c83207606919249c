/*
 * Holds process-wide state in static fields that onCreate fills: a stack of activities, the
 * "yuncar" SharedPreferences, the application context, a push-message counter and an xUtils
 * DbUtils handle. onCreate runs initLocalParm first (crash handler, the "/ju/" directory on
 * external storage, preferences, context), then initDB, then starts JPush. If a user is stored, it
 * also sets the push alias to that user's "uid". The user is kept as a JSON string under
 * "user_info" and cached in userJson; getUserPar parses it, saveUserPar merges one key into it and
 * unLogin empties it. The static getters return null until onCreate has set these fields.
 */
package com.welvolix.yunchebao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.po.PushPo;
import com.welvolix.yunchebao.po.WeizCarPO;
import com.welvolix.yunchebao.util.CrashHandler;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.HashMap;
import java.util.Stack;

import org.nutz.json.Json;
import org.nutz.lang.Files;

public class App extends Application {

	/**
	 * Filled by addActivityStack; PushRecevier walks it to finish open ActivityMsgCenter screens.
	 * Nothing in this class removes entries.
	 */
	public static Stack<Activity> mActivitiesStack;

	private static SharedPreferences mPreferences;

	private static Context context;

	/**
	 * Loaded from preference key "msgCount" at start, raised by one for each notification
	 * PushRecevier stores, and recounted from the database by resetNewMsgCount.
	 */
	public static long msgCount = 0;

	private static DbUtils mDbUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		// initLocalParm must run first: it sets context, which initDB hands to DaoConfig, and
		// mPreferences, which isLogin reads below.
		initLocalParm();
		initDB();

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		if (isLogin()) {
			// The alias is the "uid" entry of the stored user map, turned into a string by
			// StringUtils.getString.
			JPushInterface.setAlias(context,
					StringUtils.getString(getUserPar().get("uid")), null);
		}
	}



	@Deprecated
	public static void resetNewMsgCount() {
		try {
			// Counts PushPo rows whose state is "0", the state PushRecevier gives each new
			// notification; on DbException msgCount keeps its old value.
			msgCount = mDbUtils.count(Selector.from(PushPo.class).where(WhereBuilder.b("state", "=", "0")));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static int isTabletDevice(){
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephony.getPhoneType();
		// 2: no phone radio (tablet), 1: phone
		return type==TelephonyManager.PHONE_TYPE_NONE?2:1;
	}

	public static String getTableOSId(Context context){
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return androidId;
	}

	/**
	 * 初始化默认信息
	 */
	public void initLocalParm() {
		// Setting up the crash handler first puts it in place before the rest of the setup runs.
		CrashHandler crash = CrashHandler.getInstance();
		crash.init(getApplicationContext());
		Files.createDirIfNoExists(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ju/");
		mActivitiesStack = new Stack<Activity>();
		// Must be assigned before getMsgCount and getUserPar below, which both read from it.
		mPreferences = App.this.getSharedPreferences("yuncar",
				Context.MODE_PRIVATE);
		context = getApplicationContext();

		getMsgCount();
		getUserPar();

	}

	private static void getMsgCount() {
		// Defaults to 0 when the key has never been written.
		msgCount = mPreferences.getLong("msgCount", 0);
	}

	public static void setMsgCount() {
		// Stores 0 under "msgCount"; the in-memory msgCount field is left as it is.
		mPreferences.edit().putLong("msgCount", 0).commit();
	}
	
	public static void addActivityStack(Activity activity){
		mActivitiesStack.add(activity);
	}

	public static Context getContext( ) {
		return context;
	}

	public static SharedPreferences getSharedPreferences() {
		return mPreferences;
	}

	/**
	 * 存入基本用户消息
	 */
	public static void setUserPar(String userInfo) {
		App.getSharedPreferences()
				.edit()
				.putString("user_info", userInfo)
				.commit();
		
	}

	/**
	 * 是否登录
	 */
	public static boolean isLogin() {
		// getUserPar refreshes userJson from preferences when needed, so the check sees the stored
		// value.
		getUserPar();
		return StringUtils.checkNull(userJson);
	}

	/**
	 * Filled lazily by getUserPar, rewritten by saveUserPar and emptied by unLogin. setUserPar
	 * alone writes preferences without touching it.
	 */
	private static String userJson;

	/**
	 * 获取基本用户信息
	 */
	public static HashMap<String, Object> getUserPar() {
		// Preferences are read only while the cache fails checkNull; once filled, the cached
		// string is used as is.
		if(!StringUtils.checkNull(userJson))
			userJson = getSharedPreferences().getString("user_info", "");
		// Each call parses the JSON anew with Nutz Json, so each caller gets its own map; an empty
		// cache yields a new empty map.
		return StringUtils.checkNull(userJson) ? (HashMap<String, Object>) Json.fromJson(
				userJson) : new HashMap<String, Object>();
	}

	public static void saveUserPar(String key, Object value) {
		HashMap<String, Object> p = App.getUserPar();
		// Example: with {"uid":5} stored, saveUserPar("name","a") writes {"uid":5,"name":"a"} to
		// both preferences and the cache.
		p.put(key, value);
		App.setUserPar(Json.toJson(p));
		userJson = Json.toJson(p);
	}

	public static void unLogin() {
		if(userJson != null){
			userJson = "";
		}
		SharedPreferences.Editor mEditor = mPreferences.edit();
		// clear() drops every key in the "yuncar" file, including "msgCount", not just
		// "user_info".
		mEditor.clear();
		mEditor.commit();
	}

	public void initDB(){
		DbUtils.DaoConfig mConfig = new DbUtils.DaoConfig(context);
		// The database is "yuncar.db" under Const.BASE_DB_PATH, opened with the context set in
		// initLocalParm.
		mConfig.setDbDir(Const.BASE_DB_PATH);
		mConfig.setDbName("yuncar.db");
		mDbUtils = DbUtils.create(mConfig);
		try {
			// Creates the PushPo and WeizCarPO tables if they are absent. A failure is only
			// printed, and mDbUtils stays set.
			mDbUtils.createTableIfNotExist(PushPo.class);
			mDbUtils.createTableIfNotExist(WeizCarPO.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DbUtils getDbUtils(){
		return mDbUtils;
	}
}
