package com.welvolix.yunchebao;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the backend replacement, then the manifest's launcher activity under Robolectric. Prints each screen,
 * saves it as a PNG under target/launcher/ and runs the commands of -Dapp.script, separated by ';':
 * click ID, type ID TEXT, follow, back, wait [SECONDS], shot.
 * Run: mvn -q test -Dtest=AppLauncher -Dapp.script="wait 3; follow; shot"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Driver.backend();
		Driver d = new Driver();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		d.start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		int shots = 0;
		show(d, shots++);
		for (String cmd : System.getProperty("app.script", "").split(";")) {
			String[] w = cmd.trim().split("\\s+", 3);
			if (w[0].isEmpty()) continue;
			System.out.println("> " + cmd.trim());
			switch (w[0]) {
			case "click": d.click(w[1]); break;
			case "type": d.type(w[1], w.length > 2 ? w[2] : ""); break;
			case "follow": d.follow(); show(d, shots++); break;
			case "back": d.back(); break;
			case "wait": Driver.later(w.length > 1 ? Long.parseLong(w[1]) : 1); break;
			case "shot": show(d, shots++); break;
			default: System.out.println("unknown command " + w[0]);
			}
			// A screen that closed itself hands the script back to the one below it, which resumes.
			if (d.stack.size() > 1 && d.top().isFinishing()) {
				while (d.stack.size() > 1 && d.top().isFinishing()) d.stack.remove(d.stack.size() - 1);
				d.stack.get(d.stack.size() - 1).pause().resume();
				Driver.settle();
			}
		}
	}

	private static void show(Driver d, int n) throws Exception {
		System.out.print(d.dump());
		System.out.println("saved " + d.shot(String.format("%02d-%s", n, d.top().getClass().getSimpleName())));
	}
}
