package com.selridor.wallpaper.wildy;

import android.content.SharedPreferences;

import com.android.vending.billing.StandInBillingService;

import example.reports.StandInReportServer;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

/**
 * The start (not a test): runs the settings screen and the live wallpaper in Robolectric, the
 * Android host here, playing only the system's part. It takes words from the command line, in
 * order:
 * <pre>
 * set:KEY=VALUE          store a setting in the "settings" preferences (true/false store booleans)
 * settings               open the settings screen, with the stand-in store bound
 * select=NAME            tap Select on a grid entry (deer, owl, doggy, kitty, crow, spring, winter)
 * preview=NAME           tap Preview on a grid entry
 * purchase=NAME          tap Purchase; the store's answer comes back through onActivityResult
 * check=KEY              tap the check box follow_touch, spinning_eyes or snowfall
 * wallpaper=WxH          start the home screen wallpaper on a surface of that size
 * wallpaper-preview=WxH  start the preview wallpaper
 * touch=X,Y  offset=X  resize=WxH  hide  show  run=MILLIS
 * crash                  hand an uncaught exception to the app's handler, with reports going to
 *                        the stand-in report server; ACRA then ends the app (exit code 10), as on
 *                        a device, so words after it are not run
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.setProperty("wildy.start", String.join(" ", args));
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		SharedPreferences settings = WallpaperHost.settings(RuntimeEnvironment.getApplication());
		StandInBillingService store = new StandInBillingService(RuntimeEnvironment.getApplication());
		SettingsHost screen = null;
		WallpaperHost wallpaper = null;
		for (String word : System.getProperty("wildy.start", "").trim().split("\\s+")) {
			if (word.isEmpty())
				continue;
			String key = word.split("=", 2)[0];
			String value = word.substring(Math.min(word.length(), key.length() + 1));
			System.out.println("> " + word);
			if (key.startsWith("set:")) {
				SharedPreferences.Editor editor = settings.edit();
				if (value.equals("true") || value.equals("false"))
					editor.putBoolean(key.substring(4), Boolean.parseBoolean(value));
				else
					editor.putString(key.substring(4), value);
				editor.commit();
				SettingsHost.idle();
			} else if (key.equals("settings")) {
				if (screen != null && !screen.activity.isDestroyed())
					screen.close();
				screen = new SettingsHost(store);
				System.out.println("  version row: " + screen.activity.findPreference("version").getSummary());
				for (String name : new String[] { "deer", "owl", "doggy", "kitty", "crow", "spring", "winter" })
					System.out.println("  " + SettingsHost.describe(screen.entry(name)));
				System.out.println("  stored: " + new TreeMap<String, Object>(settings.getAll()));
			} else if (key.equals("select") || key.equals("preview") || key.equals("purchase") || key.equals("check")) {
				if (key.equals("check"))
					screen.tapPreference(value);
				else
					screen.tap(key, value);
				if (key.equals("purchase")) {
					System.out.println("  progress dialog shown: " + ShadowDialog.getLatestDialog().isShowing());
					screen.answerPurchase();
					System.out.println("  store answered; progress dialog shown: " + ShadowDialog.getLatestDialog().isShowing());
				}
				System.out.println("  stored: " + new TreeMap<String, Object>(settings.getAll()));
				System.out.println("  screen closed: " + screen.activity.isFinishing());
				if (screen.activity.isFinishing())
					screen.close();
			} else if (key.startsWith("wallpaper")) {
				wallpaper = new WallpaperHost(key.endsWith("preview"));
				wallpaper.start(size(value)[0], size(value)[1]);
			} else if (key.equals("touch")) {
				wallpaper.touch(Float.parseFloat(value.split(",")[0]), Float.parseFloat(value.split(",")[1]));
			} else if (key.equals("offset")) {
				wallpaper.offsets(Float.parseFloat(value));
			} else if (key.equals("resize")) {
				wallpaper.resize(size(value)[0], size(value)[1]);
			} else if (key.equals("hide") || key.equals("show")) {
				wallpaper.engine.onVisibilityChanged(key.equals("show"));
			} else if (key.equals("run")) {
				int before = wallpaper.frames;
				wallpaper.run(Long.parseLong(value));
				System.out.println("  frames drawn: " + (wallpaper.frames - before));
			} else if (key.equals("crash")) {
				crash();
			} else {
				throw new IllegalArgumentException("unknown input " + word);
			}
		}
		if (wallpaper != null) {
			System.out.println("frames: " + wallpaper.frames);
			System.out.println("settings read: " + new TreeMap<String, Object>(settings.getAll()));
			System.out.println("last frame:\n  " + wallpaper.lastFrame().replace("\n", "\n  "));
			wallpaper.stop();
		}
	}

	/** The system's part when an app's thread dies: the thread's exception goes to the app's handler. */
	private static void crash() throws Exception {
		StandInReportServer reportServer = new StandInReportServer();
		ACRA.getConfig().setFormUri(reportServer.getUri());
		ACRA.getErrorReporter().setDefaultReportSenders();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash asked by the start"));
		Map<String, String> report = reportServer.nextReport(20000);
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++)
			Thread.sleep(10);
		System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("  report fields received: " + (report == null ? "none" : report.keySet()));
		// ACRA ends the app once its toast has had its time.
		for (int i = 0; i < 300; i++) {
			SettingsHost.idle();
			Thread.sleep(100);
		}
		throw new IllegalStateException("ACRA did not end the app");
	}

	private static int[] size(String value) {
		String[] wh = value.split("x");
		return new int[] { Integer.parseInt(wh[0]), Integer.parseInt(wh[1]) };
	}
}
