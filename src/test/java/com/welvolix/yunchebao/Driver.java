package com.welvolix.yunchebao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils_2;
import com.welvolix.yunchebao.config.Const;
import com.zzy.zzyutils.classes.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.nutz.json.Json;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens under Robolectric the way a user would: used by AppLauncher and the job tests. */
public class Driver {

	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	/** The member whose uid and sign signedCall and listOf send (a test sets it, e.g. from loginAs). */
	public Map<String, Object> user;

	/** Starts the backend once and points the app at it; also drops App's static user cache left by an earlier test. */
	public static server.Backend backend() {
		App.unLogin();
		server.Backend b = server.Backend.start();
		b.setProxyProperties();
		return b;
	}

	/** Sends one backend call the way the app does (POST of {client, method, parameters}) and returns the reply. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> call(String method, Map<String, Object> parameters) {
		try {
			Map<String, Object> body = new HashMap<String, Object>();
			body.put("client", "1");
			body.put("method", method);
			body.put("parameters", parameters);
			HttpURLConnection con = (HttpURLConnection) new URL(Const.BASE_URL).openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml");
			con.getOutputStream().write(Json.toJson(body).getBytes("UTF-8"));
			return (Map<String, Object>) Json.fromJson(new String(con.getInputStream().readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static Map<String, Object> params(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Registers the mobile (password 123456) at the backend, logs in and stores the user as LoginActivity does. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> loginAs(String mobile) {
		Map<String, Object> code = (Map<String, Object>) call("public/getMobileCode", params("mobile", mobile, "type", "1")).get("data");
		call("member/accountRegister", params("mobile", mobile, "email", "", "mobileCode", code.get("code"),
				"password", "123456", "codeId", code.get("codeId"), "deviceToken", "t"));
		Map<String, Object> data = data(accountLogin(mobile, "123456"));
		App.setUserPar(Json.toJson(data));
		return data;
	}

	/** The backend's reply to a login with mobile and password, sent as LoginActivity sends it (nothing is stored). */
	public static Map<String, Object> accountLogin(String mobile, String password) {
		return call("member/accountLogin", params("mobile", mobile, "password", password, "deviceName", "t", "deviceOS", "t",
				"deviceID", "t", "deviceType", "1", "deviceToken", "t"));
	}

	/** The parameters with the member's uid and sign added, as a logged-in call sends them. */
	public static Map<String, Object> signedParams(Map<String, Object> member, Object... kv) {
		Map<String, Object> p = params(kv);
		p.put("uid", member.get("uid"));
		p.put("sign", member.get("sign"));
		return p;
	}

	/** A backend call with the uid and sign of user. */
	public Map<String, Object> signedCall(String method, Object... kv) {
		return call(method, signedParams(user, kv));
	}

	/** The rows (data.list) of a backend call with the uid and sign of user. */
	public List<Map<String, Object>> listOf(String method, Object... kv) {
		return dataList(signedCall(method, kv));
	}

	/** The data of a backend reply. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> data(Map<String, Object> reply) {
		return (Map<String, Object>) reply.get("data");
	}

	/** The rows (data.list) of a backend reply. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> dataList(Map<String, Object> reply) {
		return (List<Map<String, Object>>) data(reply).get("list");
	}

	/** The latest toast's text (null if none). */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The toast shown since the last look (null if none). */
	public static String toastSinceLastLook() {
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}

	/** Puts the location stand-in's device at lat, lng. */
	public static void placeDeviceAt(String lat, String lng) {
		System.setProperty("amap.lat", lat);
		System.setProperty("amap.lng", lng);
	}

	/** Puts the location stand-in's device back at its default place. */
	public static void clearDevicePlace() {
		System.clearProperty("amap.lat");
		System.clearProperty("amap.lng");
	}

	/** Cuts the network: mobile and wifi report disconnected. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type = 0; type < 2; type++)
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
		stack.add(c);
		settle();
		return c.get();
	}

	public <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	public static int id(String name) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		if (id == 0) throw new AssertionError("no id " + name);
		return id;
	}

	public View view(String name) {
		View v = top().findViewById(id(name));
		if (v == null) throw new AssertionError("no view " + name + " on " + top().getClass().getSimpleName());
		return v;
	}

	public String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	public Driver click(String name) {
		View v = view(name);
		if (!v.performClick()) throw new AssertionError(name + " has no click listener");
		settle();
		return this;
	}

	public Driver type(String name, String text) {
		((EditText) view(name)).setText(text);
		return this;
	}

	/** The text of the TextView id inside parent (a list row, an info window). */
	public static String text(View parent, String id) {
		return ((TextView) parent.findViewById(id(id))).getText().toString();
	}

	/** The ListView of the top screen, laid out 720 x 6000 px so that its rows exist. */
	public ListView list(String id) {
		ListView lv = (ListView) view(id);
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 6000);
		return lv;
	}

	public View row(String listId, int pos) {
		return list(listId).getChildAt(pos);
	}

	public String rowText(String listId, int pos, String id) {
		return text(row(listId, pos), id);
	}

	/** Clicks the row as the list's own item click. */
	public void clickRow(String listId, int pos) {
		ListView lv = list(listId);
		lv.performItemClick(lv.getChildAt(pos), pos, lv.getItemIdAtPosition(pos));
		settle();
	}

	/** Clicks the view id inside the row. */
	public void clickIn(String listId, int pos, String id) {
		row(listId, pos).findViewById(id(id)).performClick();
		settle();
	}

	public int rows(String listId) {
		return list(listId).getAdapter().getCount();
	}

	/** The screen the top screen started last, by class name. */
	public String started() {
		return shadowOf(top()).getNextStartedActivity().getComponent().getClassName();
	}

	/** The shown TextView with the text under root (hidden parts of the screen are skipped), or null. */
	public static TextView findShownText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = findShownText(((ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	/** Waits until the top screen shows the text and returns its view. */
	public TextView shown(String text) {
		try {
			waitFor(() -> findShownText(top().getWindow().getDecorView(), text) != null);
		} catch (AssertionError e) {
			throw new AssertionError("no \"" + text + "\" on\n" + dump());
		}
		return findShownText(top().getWindow().getDecorView(), text);
	}

	/** Taps the shown text (a row title, a list cell). */
	public void tap(String text) {
		if (!shown(text).performClick()) throw new AssertionError(text);
		settle();
	}

	/** Opens the activity the top screen started last (Intent as the app sent it). */
	@SuppressWarnings("unchecked")
	public Activity follow() {
		Intent next = null;
		for (int i = stack.size() - 1; i >= 0 && next == null; i--)
			next = shadowOf(stack.get(i).get()).getNextStartedActivity();
		if (next == null) throw new AssertionError("no activity started by " + top().getClass().getSimpleName());
		try {
			return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public Driver back() {
		top().onBackPressed();
		settle();
		if (top().isFinishing() && stack.size() > 1) stack.remove(stack.size() - 1);
		return this;
	}

	/** Lets the main looper, the background threads and the backend replies run until things are quiet. */
	public static void settle() {
		for (int quiet = 0, i = 0; quiet < 4 && i < 400; i++) {
			boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && !busy(ThreadManager.getPool()) && !busy(httpPool());
			shadowOf(Looper.getMainLooper()).idle();
			quiet = idle ? quiet + 1 : 0;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean busy(Object pool) {
		return pool instanceof ThreadPoolExecutor && ((ThreadPoolExecutor) pool).getActiveCount() > 0;
	}

	private static Object httpPool() {
		try {
			Field f = HttpUtils_2.class.getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) settle();
		if (!cond.getAsBoolean()) throw new AssertionError("condition not reached");
	}

	public static void later(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		settle();
	}

	public String dump() {
		StringBuilder sb = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
		dump(top().getWindow().getDecorView(), 0, sb);
		return sb.toString();
	}

	private void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		String name = "";
		if (v.getId() > 0) {
			try {
				name = v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				name = String.valueOf(v.getId());
			}
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < depth; i++) line.append("  ");
		line.append(v.getClass().getSimpleName());
		if (!name.isEmpty()) line.append(" #").append(name);
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			line.append(" \"").append(((TextView) v).getText()).append('"');
		else if (v instanceof EditText && ((EditText) v).getHint() != null)
			line.append(" hint=\"").append(((EditText) v).getHint()).append('"');
		if (!name.isEmpty() || v instanceof TextView) sb.append(line).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), name.isEmpty() && !(v instanceof TextView) ? depth : depth + 1, sb);
	}

	public File shot(String name) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/launcher");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (FileOutputStream os = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return f;
	}
}
