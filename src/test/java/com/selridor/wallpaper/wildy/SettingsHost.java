package com.selridor.wallpaper.wildy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The system's part of the settings screen: binds the stand-in store for the billing intent, opens
 * the real SettingsActivity, lets the list lay out and the inventory arrive, taps its views and
 * hands the store's answer to a purchase back through onActivityResult, as the store would.
 */
class SettingsHost {
	final StandInBillingService store;
	final ActivityController<SettingsActivity> controller;
	final SettingsActivity activity;

	SettingsHost(StandInBillingService store) {
		this.store = store;
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", store.getClass().getName()), store);
		// A screen tall enough to show every row, so that none scrolls out of the list.
		RuntimeEnvironment.setQualifiers("h2000dp");
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		activity = controller.get();
		// The inventory is asked on a thread of its own and handed back on the main looper.
		for (int i = 0; i < 500 && grid(1) != null && grid(1).getVisibility() != View.VISIBLE; i++) {
			idle();
			sleep();
		}
		idle();
	}

	static SettingsHost open() {
		return new SettingsHost(new StandInBillingService(RuntimeEnvironment.getApplication()));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The characters grid (row 1) or the themes grid (row 3), or null before the list has rows. */
	GridView grid(int row) {
		return (GridView) activity.getListView().findViewById(row == 1 ? R.id.characters_gridview : R.id.themes_gridview);
	}

	/** The grid entry titled name (case ignored), in either grid. */
	View entry(String name) {
		for (int row = 1; row <= 3; row += 2) {
			GridView grid = grid(row);
			for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
				View item = grid.getChildAt(i);
				if (((TextView) item.findViewById(R.id.title)).getText().toString().equalsIgnoreCase(name))
					return item;
			}
		}
		throw new IllegalArgumentException("no grid entry " + name);
	}

	/** Taps the button of the entry: select, preview or purchase. */
	void tap(String button, String name) {
		View entry = entry(name);
		int id = button.equals("select") ? R.id.select_button : button.equals("preview") ? R.id.preview_button : R.id.purchase_button;
		entry.findViewById(id).performClick();
		idle();
	}

	/** Taps the list row of the preference with the key, as a check box is toggled. */
	void tapPreference(String key) {
		Preference preference = activity.findPreference(key);
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference)
				list.performItemClick(null, i, adapter.getItemId(i));
		}
		idle();
	}

	/** Hands the store's answer to the last purchase flow to onActivityResult, as the store does. */
	void answerPurchase() {
		Intent data = store.answerPurchase();
		int resultCode = data.getIntExtra("RESPONSE_CODE", -1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, data);
		idle();
	}

	/** One line for an entry: title, the buttons shown and the purchase button's text. */
	static String describe(View entry) {
		StringBuilder line = new StringBuilder(((TextView) entry.findViewById(R.id.title)).getText());
		for (int id : new int[] { R.id.select_button, R.id.preview_button, R.id.purchase_button }) {
			Button button = (Button) entry.findViewById(id);
			if (button.getVisibility() == View.VISIBLE)
				line.append(" [").append(button.getText()).append(']');
		}
		return line.toString();
	}

	/** Closes the screen as the system does once it finishes. */
	void close() {
		controller.pause().stop().destroy();
	}
}
