/*
 * Drives the app's activities inside Robolectric as a user would, and talks to the test backend
 * directly. Screens opened with start or follow are kept in stack, whose last entry is the top
 * screen. View lookups, clicks and windows() all work on that top screen, while returnBelow,
 * showBelow, bringBack and back pop it and replay the lifecycle of the screen below. Every
 * interaction ends with settle, which runs the main looper and waits for the app's thread pools to
 * go quiet, so backend replies are handled before the next check. Backend requests are built by
 * params or signedParams and sent by call; signedCall and listOf take uid and sign from the user
 * field.
 */
package com.welvolix.yunchebao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.nutz.json.Json;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Drives the app's screens under Robolectric the way a user would: used by AppLauncher and the job tests. */
public class Driver {

	/**
	 * Controllers of the screens this driver opened, oldest first; the last entry is top(). Only
	 * start and the pop methods change it, so a screen the app starts on its own joins the stack
	 * only through follow.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	/** The member whose uid and sign signedCall and listOf send (a test sets it, e.g. from loginAs). */
	public Map<String, Object> user;

	/** Screens follow opened for a result (startActivityForResult). */
	private final Set<Activity> forResult = new HashSet<>();

	/** The page each WebView last reported loaded. */
	private final Map<WebView, String> loaded = new WeakHashMap<>();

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
		// Any failure becomes an AssertionError so that the test fails at this call. That includes
		// a 4xx or 5xx status, for which getInputStream throws.
		try {
			Map<String, Object> body = new HashMap<String, Object>();
			body.put("client", "1");
			body.put("method", method);
			body.put("parameters", parameters);
			// The request goes to the same Const.BASE_URL the app uses, and setDoOutput(true)
			// makes HttpURLConnection send it as a POST.
			HttpURLConnection con = (HttpURLConnection) new URL(Const.BASE_URL).openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml");
			con.getOutputStream().write(Json.toJson(body).getBytes("UTF-8"));
			// The reply is parsed by Nutz Json into nested maps and lists. A reply that is not a
			// JSON object fails the Map cast with ClassCastException, which is also turned into an
			// AssertionError.
			return (Map<String, Object>) Json.fromJson(new String(con.getInputStream().readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Arguments alternate key and value, so params("a", 1, "b", 2) gives {a=1, b=2}. An odd count
	 * throws ArrayIndexOutOfBoundsException at the last key, a non-String key throws
	 * ClassCastException, and a repeated key keeps its last value.
	 */
	public static Map<String, Object> params(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Registers the mobile (password 123456) at the backend, logs in and stores the user as LoginActivity does. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> loginAs(String mobile) {
		// The backend hands back the code and codeId in data, and both go straight into the
		// registration call.
		Map<String, Object> code = (Map<String, Object>) call("public/getMobileCode", params("mobile", mobile, "type", "1")).get("data");
		call("member/accountRegister", params("mobile", mobile, "email", "", "mobileCode", code.get("code"),
				"password", "123456", "codeId", code.get("codeId"), "deviceToken", "t"));
		// The registration reply is not checked, so a mobile registered earlier with the same
		// password still logs in here.
		Map<String, Object> data = data(accountLogin(mobile, "123456"));
		// The login data is stored as JSON through App.setUserPar so that the app's screens see
		// the member; the same map is returned for signedCall and listOf.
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
		// uid and sign are put after the pairs, so they replace any uid or sign in kv. A member
		// map without them adds null values.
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
		// A reply without data throws NullPointerException, and data without a list gives null.
		return (List<Map<String, Object>>) data(reply).get("list");
	}

	/** The latest toast's text (null if none). */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The toast shown since the last look (null if none). */
	public static String toastSinceLastLook() {
		// Resetting ShadowToast makes the next look return null until a new toast appears, so each
		// check sees only toasts raised since the previous look.
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}

	/** Puts the location stand-in's device at lat, lng. */
	public static void placeDeviceAt(String lat, String lng) {
		// These are JVM system properties, so they stay set for later tests in the same JVM until
		// clearDevicePlace runs.
		System.setProperty("amap.lat", lat);
		System.setProperty("amap.lng", lng);
	}

	/** Puts the location stand-in's device back at its default place. */
	public static void clearDevicePlace() {
		System.clearProperty("amap.lat");
		System.clearProperty("amap.lng");
	}

	/** The phone's parts Robolectric lacks: a mounted SD card and the media scanner a camera request passes. */
	public static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Creating the provider under MediaStore.AUTHORITY registers it with Robolectric, so
		// resolver calls to the media authority reach MediaScanner.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
	}

	/** The media scanner (MediaStore.scanFile): a file:// camera output stays as it is. */
	public static class MediaScanner extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every call answers with a file Uri for the given path in EXTRA_STREAM, whatever the
		 * method name.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		/**
		 * The other provider operations are not used here and return null or 0.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Cuts the network: mobile and wifi report disconnected. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, and each gets a
		// disconnected NetworkInfo.
		for (int type = 0; type < 2; type++)
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * setup() takes the activity through create, start, postCreate and resume and makes it
	 * visible. The controller is pushed before settle, so work done while settling sees this
	 * screen as top().
	 */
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
		// Throws IndexOutOfBoundsException when no screen has been started yet.
		return stack.get(stack.size() - 1).get();
	}

	public static int id(String name) {
		// Resolves an id resource by name in the app's package. getIdentifier returns 0 for an
		// unknown name, so the test fails here rather than later on a null view.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		if (id == 0) throw new AssertionError("no id " + name);
		return id;
	}

	public View view(String name) {
		// Only the top activity's own view tree is searched, not its dialogs or popups; onTop and
		// shown cover those.
		View v = top().findViewById(id(name));
		if (v == null) throw new AssertionError("no view " + name + " on " + top().getClass().getSimpleName());
		return v;
	}

	public String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	public Driver click(String name) {
		View v = view(name);
		// performClick returns false when the view has no OnClickListener, so a view that reacts
		// only to touches or item clicks fails here.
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
		// Throws NullPointerException when parent does not contain the id.
		return ((TextView) parent.findViewById(id(id))).getText().toString();
	}

	/** The ListView of the top screen, laid out 720 x 6000 px so that its rows exist. */
	public ListView list(String id) {
		// ListView creates child views only for rows that fit its laid-out height, so the fixed
		// 6000 px lets getChildAt reach every row of a short list. The measure and layout run on
		// every call, so the rows reflect the adapter's current data.
		ListView lv = (ListView) view(id);
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 6000);
		return lv;
	}

	public View row(String listId, int pos) {
		// pos is a child index, which equals the adapter position only while the list is at its
		// top. The result is null for a row that was not laid out.
		return list(listId).getChildAt(pos);
	}

	public String rowText(String listId, int pos, String id) {
		return text(row(listId, pos), id);
	}

	/** Clicks the row as the list's own item click. */
	public void clickRow(String listId, int pos) {
		ListView lv = list(listId);
		// Goes through performItemClick, so the list's OnItemClickListener runs as for a finger on
		// the row, not any listener set on the row itself.
		lv.performItemClick(lv.getChildAt(pos), pos, lv.getItemIdAtPosition(pos));
		settle();
	}

	/** Clicks the view id inside the row. */
	public void clickIn(String listId, int pos, String id) {
		// Throws NullPointerException when the row lacks the id; whether the click was handled is
		// not checked.
		row(listId, pos).findViewById(id(id)).performClick();
		settle();
	}

	public int rows(String listId) {
		// Counts every adapter item, laid out or not. With header or footer views the adapter is
		// ListView's wrapper, and its count includes them.
		return list(listId).getAdapter().getCount();
	}

	/** The screen the top screen started last, by class name. */
	public String started() {
		// getNextStartedActivity consumes the intent, so follow can no longer open it. It throws
		// NullPointerException when nothing was started.
		return shadowOf(top()).getNextStartedActivity().getComponent().getClassName();
	}

	/** The shown TextView with the text under root (hidden parts of the screen are skipped), or null. */
	public static TextView findShownText(View root, String text) {
		// A view that is not VISIBLE hides its whole subtree, so the search stops there; the text
		// must match in full.
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = findShownText(((ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	/** Waits until the top screen shows the text and returns its view (the topmost window's, see windows). */
	public TextView shown(String text) {
		try {
			// waitFor gives up after 200 settle rounds; its error is replaced by one that lists
			// what the screen does show.
			waitFor(() -> findShown(text) != null);
		} catch (AssertionError e) {
			throw new AssertionError("no \"" + text + "\" on\n" + dump());
		}
		// The view is looked up again after the wait, because waitFor keeps only the condition's
		// boolean.
		return findShown(text);
	}

	private TextView findShown(String text) {
		// windows() lists the topmost window first, so text on a dialog wins over the same text in
		// the activity behind it.
		for (View w : windows()) {
			TextView t = findShownText(w, text);
			if (t != null) return t;
		}
		return null;
	}

	/** Taps the shown text in the topmost window that shows it (a dialog button, a popup item, a list row, an info window). */
	public void tap(String text) {
		tap(shown(text));
	}

	/** A finger's tap on v: the first of v and its parents that takes clicks gets it, or the list whose row it is. */
	public static void tap(View v) {
		// Walks up from v. The first view that is clickable or has a listener gets performClick,
		// but only if enabled, so a disabled button swallows the tap. For example, a plain
		// TextView in a list row climbs to the row, whose parent is the AdapterView, and the
		// list's item click fires for that row's position.
		for (View c = v;; c = (View) c.getParent()) {
			if (c.isClickable() || c.hasOnClickListeners()) {
				if (c.isEnabled()) c.performClick();
				break;
			}
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				break;
			}
			// The root's parent is not a View, so reaching it without a taker fails the test.
			if (!(c.getParent() instanceof View)) throw new AssertionError("nothing takes a tap on " + v);
		}
		settle();
	}

	/** A finger on the middle of v: the view under it that takes touches gets the tap; if none in v does, see tap(View). */
	public static void press(View v) {
		// Coordinates are relative to v, so a view 200 px wide and 80 px high is touched at (100,
		// 40).
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		// dispatchTouchEvent returns false when no view under the point consumes ACTION_DOWN; the
		// up is then never sent, and tap(View) looks for a click target instead.
		boolean taken = v.dispatchTouchEvent(down);
		down.recycle();
		if (!taken) {
			tap(v);
			return;
		}
		touch(v, MotionEvent.ACTION_UP, x, y);
		// Advancing the clock 100 ms lets the messages a view posts after the up with a delay run
		// before settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
	}

	/** The top screen's shown windows, topmost first: its dialogs and popups, then the activity. */
	public List<View> windows() {
		List<View> out = new ArrayList<>();
		View decor = top().getWindow().getDecorView();
		// WindowManagerGlobal holds every window the process added. A window belongs to the top
		// screen when its unwrapped context is the top activity and it is shown. Each match is
		// inserted at the front, so later-added windows come first, and the activity's decor is
		// appended last whatever its state.
		for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
			Context c = w.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			if (w != decor && c == top() && w.isShown()) out.add(0, w);
		}
		out.add(decor);
		return out;
	}

	/** The shown view id in the topmost window that has it. */
	public View onTop(String id) {
		for (View w : windows()) {
			View v = w.findViewById(id(id));
			// A view that exists in a window but is not shown is passed over in favour of a lower
			// window.
			if (v != null && v.isShown()) return v;
		}
		throw new AssertionError("no shown view " + id + " on\n" + dump());
	}

	/** Types text into field id of the topmost window, as the keyboard does: the field (and its window) gets focus first. */
	public Driver input(String id, String text) {
		EditText e = (EditText) onTop(id);
		// When the field's window lacks window focus, a focus change is sent through its
		// ViewRootImpl, so that requestFocus and focus listeners act as on a device.
		if (!e.hasWindowFocus()) ((ShadowViewRootImpl) Shadow.extract(e.getViewRootImpl())).callWindowFocusChanged(true);
		e.requestFocus();
		e.setText(text);
		settle();
		return this;
	}

	/** The keyboard's Done on field id. */
	public void done(String id) {
		((TextView) onTop(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
	}

	/** Row pos of the list, scrolled into view first if it is not shown. */
	public static View rowView(AdapterView<?> list, int pos) {
		// Only a row outside the visible range is scrolled. setSelection brings it into view, and
		// the list is measured again at its current size so the child exists. The child index is
		// the position minus the first visible one, so with rows 5 to 9 shown, pos 7 is child 2.
		if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
			list.setSelection(pos);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** The list's own item click on row pos. */
	public static void clickRow(AdapterView<?> list, int pos) {
		list.performItemClick(rowView(list, pos), pos, list.getItemIdAtPosition(pos));
		settle();
	}

	/** One touch event at view pixel (x, y) of v. */
	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, and metaState 0 means no modifier keys.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags a row of the list from its right end to its left end. */
	public static void swipeLeft(ListView list, View row) {
		// y is the middle of the row in list coordinates. On a list 720 px wide the finger goes
		// down at 710 and moves to 710 - i * 700 / 8: 623 for i = 1, and exactly 10 for i = 8,
		// because the multiplication comes before the integer division. It then lifts at 10.
		float y = row.getTop() + row.getHeight() / 2f;
		int w = list.getWidth();
		touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
		for (int i = 1; i <= 8; i++)
			touch(list, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 8, y);
		touch(list, MotionEvent.ACTION_UP, 10, y);
		settle();
	}

	/** Swipes row pos of a swipe-menu list open and taps its menu's first item (delete, in this app). */
	public static void swipeDelete(ListView list, int pos) {
		ViewGroup row = (ViewGroup) rowView(list, pos);
		swipeLeft(list, row);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		settle();
	}

	/** Drags v from (100, y) by dy px in ten moves and lets go. */
	public static void drag(View v, int y, int dy) {
		// With y 300 and dy -400 the moves go to 260, 220 and so on down to -100, and the up lands
		// at -100. Ten small moves let the view see a drag past its touch slop.
		touch(v, MotionEvent.ACTION_DOWN, 100, y);
		for (int i = 1; i <= 10; i++)
			touch(v, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10);
		touch(v, MotionEvent.ACTION_UP, 100, y + dy);
		settle();
	}

	/** Drags the list up by 400 px inside its pull-to-refresh frame and lets go (the next page). */
	public static void pullUp(View list) {
		// The drag is sent to the list's parent at the list's vertical middle in the parent's
		// coordinates, so that the pull-to-refresh frame around the list receives it.
		drag((View) list.getParent(), list.getTop() + list.getHeight() / 2, -400);
	}

	/** The back key, given to the topmost window (a dialog or popup closes; the activity's onKeyDown decides). */
	public void backKey() {
		// Both down and up are sent, since the back action of dialogs and activities fires on the
		// key's up.
		View w = windows().get(0);
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Taps the marker with the title on a shown map of the top screen; returns its info window (null if none). */
	public View marker(String title) {
		List<String> titles = new ArrayList<>();
		// Only maps in the activity's decor are searched. Every title seen is collected for the
		// error message.
		for (MapView map : shownViews(top().getWindow().getDecorView(), MapView.class))
			for (Marker m : map.getMap().getMapScreenMarkers()) {
				if (title.equals(m.getTitle())) return window(map, m);
				titles.add(m.getTitle());
			}
		throw new AssertionError("no marker " + title + " among " + titles);
	}

	/** Taps the marker, as a finger on the map does; returns the info window it opened (null if none). */
	public static View window(MapView map, Marker m) {
		map.getMap().clickMarker(m);
		settle();
		// The info window is taken to be the map's last child, and only when the marker reports it
		// shown.
		return m.isInfoWindowShown() ? map.getChildAt(map.getChildCount() - 1) : null;
	}

	/** The shown views of the class under root. */
	public static <T extends View> List<T> shownViews(View root, Class<T> cls) {
		List<T> out = new ArrayList<>();
		// A hidden subtree is skipped whole, as in findShownText.
		if (root.getVisibility() != View.VISIBLE) return out;
		if (cls.isInstance(root)) out.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(shownViews(((ViewGroup) root).getChildAt(i), cls));
		return out;
	}

	/** A shown WebView given a new http(s) page reports it started, at 100 % and finished, as the engine would (nothing is fetched). */
	public void loadPages() {
		for (WebView w : shownViews(top().getWindow().getDecorView(), WebView.class)) {
			String url = shadowOf(w).getLastLoadedUrl();
			// Only http and https URLs are reported, and each only once per WebView, because
			// loaded remembers the last one. The keys are weak, so WebViews of finished screens
			// drop out of the map.
			if (url == null || !url.matches("https?:.*") || url.equals(loaded.get(w))) continue;
			loaded.put(w, url);
			// The callbacks follow a real load's order (started, progress 100, finished), each one
			// only if that client is set, with a settle after each WebView.
			if (shadowOf(w).getWebViewClient() != null) shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
			if (shadowOf(w).getWebChromeClient() != null) shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
			if (shadowOf(w).getWebViewClient() != null) shadowOf(w).getWebViewClient().onPageFinished(w, url);
			settle();
		}
	}

	/** A notification with the alert arrives as JPush hands it to the app (none while push is stopped). */
	public static void push(String alert) {
		if (JPushInterface.isPushStopped(RuntimeEnvironment.getApplication())) return;
		pushIntent(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, alert));
	}

	/** The user opens the last notification (JPush tells the app). */
	public static void pushOpened() {
		pushIntent(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
	}

	private static void pushIntent(Intent i) {
		// The app package is added as the category, so receivers that filter on it get the
		// broadcast.
		i.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		settle();
	}

	/** Answers the top screen's last camera or gallery request with a small JPEG (the camera writes it where the app said), or cancelled. */
	public void picture(boolean taken) throws Exception {
		ShadowActivity.IntentForResult r;
		List<String> kinds = Arrays.asList(MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_CHOOSER, Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT);
		// Skips requests without a request code (plain startActivity records -1) and other actions
		// until a camera, chooser, pick or get-content request is found. Each request looked at is
		// consumed.
		do r = shadowOf(top()).getNextStartedActivityForResult();
		while (r != null && (r.requestCode < 0 || !kinds.contains(r.intent.getAction())));
		if (r == null) throw new AssertionError("no camera or gallery request on " + top().getClass().getSimpleName());
		// The same intent also sits in the plain started list; it is taken off there so that
		// follow does not open it as a screen.
		if (shadowOf(top()).peekNextStartedActivity() == r.intent) shadowOf(top()).getNextStartedActivity();
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// With EXTRA_OUTPUT the image is written to that path and the result carries no data.
		// Otherwise the file goes to the cache dir and its Uri is returned as the result's data.
		File f = out != null ? new File(out.getPath()) : new File(top().getCacheDir(), "picked.jpg");
		if (taken) {
			f.getParentFile().mkdirs();
			try (FileOutputStream os = new FileOutputStream(f)) {
				// A blank 320 x 240 bitmap compressed at quality 90 gives a small, valid JPEG.
				Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
			}
		}
		Intent data = taken && out == null ? new Intent().setData(Uri.fromFile(f)) : null;
		shadowOf(top()).receiveResult(r.intent, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
		settle();
	}

	/** The top screen has finished: drop it; the one below gets its result (if forResult) and comes back (onResume). */
	public void returnBelow(boolean forResult) {
		Activity child = stack.remove(stack.size() - 1).get();
		// The child must already be finishing; when the screen below is finishing too, nothing is
		// resumed.
		if (!child.isFinishing()) throw new AssertionError(child.getClass().getSimpleName() + " has not finished");
		ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
		if (below.get().isFinishing()) return;
		// The screen below is paused first, so the result reaches it between pause and resume.
		below.pause();
		if (forResult)
			shadowOf(below.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		below.resume();
		settle();
	}

	/** As returnBelow(forResult), the result going below when follow opened the screen for one. */
	public void returnBelow() {
		// forResult.remove is true only when follow recorded the top screen as opened for a
		// result, and it also clears that mark. It is read before returnBelow pops the screen.
		returnBelow(forResult.remove(top()));
	}

	/** The top screen closed itself: drop it; the one below comes back to the front (stop, restart, resume). */
	public void showBelow() {
		if (!top().isFinishing()) throw new AssertionError(top().getClass().getSimpleName() + " has not finished");
		stack.remove(stack.size() - 1);
		// Stop, restart and start are replayed because the screen below was covered; a pause and
		// resume alone would miss onRestart and onStart.
		stack.get(stack.size() - 1).pause().stop().restart().start().resume();
		settle();
	}

	/** Opens the activity the top screen started last (Intent as the app sent it); a singleTask one in the stack comes back (see bringBack). */
	@SuppressWarnings("unchecked")
	public Activity follow() {
		Intent next = null;
		// Searches from the top down for the latest screen that started something, so a start made
		// by a screen under the top is followed too.
		for (int i = stack.size() - 1; i >= 0 && next == null; i--)
			next = shadowOf(stack.get(i).get()).getNextStartedActivity();
		if (next == null) throw new AssertionError("no activity started by " + top().getClass().getSimpleName());
		// Only a peek, so the result list keeps the request. The new screen counts as opened for a
		// result only when this is the same intent object and its request code is 0 or more.
		ShadowActivity.IntentForResult r = shadowOf(top()).peekNextStartedActivityForResult();
		try {
			// A component missing from the manifest throws NameNotFoundException, which becomes an
			// AssertionError.
			if (top().getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)
				for (int i = 0; i < stack.size(); i++)
					if (stack.get(i).get().getClass().getName().equals(next.getComponent().getClassName()) && !stack.get(i).get().isFinishing())
						return bringBack(i, next);
			Activity a = start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
			if (r != null && r.intent == next && r.requestCode >= 0) forResult.add(a);
			return a;
		} catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A singleTask start of screen i: the screens above it close, it gets the Intent and comes to the front. */
	@SuppressWarnings("unchecked")
	public Activity bringBack(int i, Intent next) {
		// Screens above i are finished and driven to destroyed, top first.
		while (stack.size() > i + 1) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
			c.get().finish();
			c.pause().stop().destroy();
		}
		((ActivityController<Activity>) stack.get(i)).pause().stop().newIntent(next).restart().start().resume();
		settle();
		return top();
	}

	public Driver back() {
		top().onBackPressed();
		settle();
		// The top screen is popped only when onBackPressed finished it and a screen remains below.
		// Unlike showBelow, the screen below is not resumed here.
		if (top().isFinishing() && stack.size() > 1) stack.remove(stack.size() - 1);
		return this;
	}

	/** Lets the main looper, the background threads and the backend replies run until things are quiet. */
	public static void settle() {
		// Needs four passes in a row that begin quiet: an empty main looper and no active task in
		// the ThreadManager pool or the HTTP pool. The state is read before idle(), so a pass that
		// ran messages restarts the count. With 25 ms sleeps this takes at least about 100 ms, and
		// after 400 passes it returns without failing.
		for (int quiet = 0, i = 0; quiet < 4 && i < 400; i++) {
			boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && !busy(ThreadManager.getPool()) && !busy(httpPool());
			shadowOf(Looper.getMainLooper()).idle();
			quiet = idle ? quiet + 1 : 0;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// On interrupt it returns at once and leaves the pending work.
				return;
			}
		}
	}

	private static boolean busy(Object pool) {
		// A null pool or one that is not a ThreadPoolExecutor never counts as busy.
		return pool instanceof ThreadPoolExecutor && ((ThreadPoolExecutor) pool).getActiveCount() > 0;
	}

	private static Object httpPool() {
		try {
			// The HTTP library's executor is read by reflection from its private static EXECUTOR
			// field. Any failure yields null, which busy treats as quiet.
			Field f = HttpUtils_2.class.getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static void waitFor(BooleanSupplier cond) {
		// Up to 200 settle rounds; the condition is checked once more after the loop, so one met
		// in the last round still passes.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) settle();
		if (!cond.getAsBoolean()) throw new AssertionError("condition not reached");
	}

	public static void later(long seconds) {
		// Advances the main looper's clock by the given seconds, which runs the delayed messages
		// due by then, and then settles.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		settle();
	}

	public String dump() {
		StringBuilder sb = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
		List<View> ws = windows();
		// Windows are printed bottom first: the activity, then each window above it under a "-- on
		// top:" line.
		for (int i = ws.size() - 1; i >= 0; i--) {
			if (i < ws.size() - 1) sb.append("-- on top: ").append(ws.get(i).getClass().getSimpleName()).append('\n');
			dump(ws.get(i), 0, sb);
		}
		return sb.toString();
	}

	private void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		String name = "";
		// Only positive ids get a name; an id without a resource entry is printed as its number.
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
		// An EditText is a TextView, so its hint is printed only while it has no text.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			line.append(" \"").append(((TextView) v).getText()).append('"');
		else if (v instanceof EditText && ((EditText) v).getHint() != null)
			line.append(" hint=\"").append(((EditText) v).getHint()).append('"');
		if (v instanceof MapView) {
			line.append(" markers:");
			for (Marker m : ((MapView) v).getMap().getMapScreenMarkers()) line.append(' ').append(m.getTitle());
		}
		// Only views with an id, and TextViews, get a line. Other views are folded away, and their
		// children stay at the same depth.
		if (!name.isEmpty() || v instanceof TextView) sb.append(line).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), name.isEmpty() && !(v instanceof TextView) ? depth : depth + 1, sb);
	}

	public File shot(String name) throws Exception {
		View root = top().getWindow().getDecorView();
		// At least 1 px on each side, since createBitmap rejects a zero width or height, as on a
		// screen that has not been laid out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// Files go under target/launcher relative to the working directory, and a shot with the
		// same name replaces the earlier one.
		File dir = new File("target/launcher");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (FileOutputStream os = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return f;
	}
}
