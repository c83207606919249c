/*
 * Runs the app's launcher activity under Robolectric and plays a command script against it. It
 * gives a visual trace, not assertions. Each command acts through the Driver. Every command is
 * followed by the same sequence: finishing screens are popped and their results handed down, pages
 * are loaded, and any new toast is printed. Screenshots are numbered in the order they are taken.
 */
package com.welvolix.yunchebao;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvolix.yunchebao.view.PullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the backend replacement, then the manifest's launcher activity under Robolectric. Prints each screen,
 * saves it as a PNG under target/launcher/ and runs the commands of -Dapp.script, separated by ';' (see README):
 * click ID, tap TEXT, type ID TEXT, done ID, row ID POS, swipe ID POS, page ID N, more ID, refresh ID, marker TITLE,
 * sms ID MOBILE, push TEXT, push open, picture, cancel, follow, back, wait [SECONDS], shot.
 * Run: mvn -q test -Dtest=AppLauncher -Dapp.script="wait 3; follow; shot"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		server.Backend backend = Driver.backend();
		Driver.phone();
		Driver d = new Driver();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class is looked up from the launch intent, and the same intent is passed
		// on, so the app starts as it would from the home screen.
		d.start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		int shots = 0;
		show(d, shots++);
		for (String cmd : System.getProperty("app.script", "").split(";")) {
			// The command is split into at most three words, so that "type ID TEXT" keeps spaces
			// in TEXT. For example, "type login_acount a b" gives [type, login_acount, "a b"].
			String[] w = cmd.trim().split("\\s+", 3);
			// rest is everything after the command word. tap, marker and push use it, so their
			// text may contain spaces.
			String rest = cmd.trim().substring(w[0].length()).trim();
			// An empty script, or a trailing ';', yields empty commands, which are skipped.
			if (w[0].isEmpty()) continue;
			System.out.println("> " + cmd.trim());
			switch (w[0]) {
			case "click": Driver.press(d.onTop(w[1])); break;
			case "tap": d.tap(rest); break;
			case "type": d.input(w[1], w.length > 2 ? w[2] : ""); break;
			case "done": d.done(w[1]); break;
			case "row": Driver.press(Driver.rowView((AdapterView<?>) d.onTop(w[1]), Integer.parseInt(w[2]))); break;
			case "swipe": Driver.swipeDelete((ListView) d.onTop(w[1]), Integer.parseInt(w[2])); break;
			case "page": ((ViewPager) d.onTop(w[1])).setCurrentItem(Integer.parseInt(w[2])); Driver.settle(); break;
			case "more": case "refresh":
				View f = d.onTop(w[1]);
				while (!(f instanceof PullToRefreshView)) f = (View) f.getParent();
				Driver.drag(f, f.getHeight() / 2, w[0].equals("more") ? -400 : 400);
				break;
			case "marker": System.out.println(d.marker(rest) == null ? "no info window" : "info window shown"); break;
			case "sms": d.input(w[1], backend.lastMobileCode(w[2])); break;
			case "push": if (rest.equals("open")) Driver.pushOpened(); else Driver.push(rest); break;
			case "picture": case "cancel": d.picture(w[0].equals("picture")); break;
			case "follow": d.follow(); break;
			case "back": d.backKey(); break;
			case "wait": Driver.later(w.length > 1 ? Long.parseLong(w[1]) : 1); break;
			case "shot": show(d, shots++); break;
			default: System.out.println("unknown command " + w[0]);
			}
			// A screen that closed itself hands its result and the script back to the one below, and goes.
			while (d.stack.size() > 1 && d.top().isFinishing()) {
				ActivityController<? extends Activity> gone = d.stack.get(d.stack.size() - 1);
				// The screen below gets the result before the finished one is paused, stopped and
				// destroyed.
				d.returnBelow();
				gone.pause().stop().destroy();
			}
			d.loadPages();
			// A screen reached by follow gets a screenshot without a separate shot command.
			if (w[0].equals("follow")) show(d, shots++);
			String toast = Driver.toastSinceLastLook();
			if (toast != null) System.out.println("toast: " + toast);
		}
	}

	private static void show(Driver d, int n) throws Exception {
		System.out.print(d.dump());
		// The file name joins the two-digit shot number and the top activity's class, for example
		// 03-LoginActivity.
		System.out.println("saved " + d.shot(String.format("%02d-%s", n, d.top().getClass().getSimpleName())));
	}
}
