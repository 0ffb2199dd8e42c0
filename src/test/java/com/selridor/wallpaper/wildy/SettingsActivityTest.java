/*
 * Drives the real SettingsActivity through SettingsHost and checks its effect on the shared
 * settings preferences and on the billing helper. Several assertions read a boolean with the
 * opposite default, so a missing key fails just as a wrong value does.
 */
package com.selridor.wallpaper.wildy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.selridor.billing.IabHelper;
import com.selridor.billing.IabResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * Cast to this package's Application class, which holds the billing helper that tests inspect
	 * through getBilling.
	 */
	private final Application app = (Application) RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = WallpaperHost.settings(app);

	@Test
	public void showsTheVersionAndBothGridsWithStorePricesOnceTheInventoryArrives() {
		SettingsHost screen = SettingsHost.open();
		assertEquals("Version: 1.0", screen.activity.findPreference("version").getSummary());
		assertEquals("Deer [Select]", SettingsHost.describe(screen.entry("deer")));
		assertEquals("Owl [Preview] [Purchase: $0.99]", SettingsHost.describe(screen.entry("owl")));
		assertEquals("Crow [Preview] [Purchase: $1.49]", SettingsHost.describe(screen.entry("crow")));
		assertEquals("Spring [Select]", SettingsHost.describe(screen.entry("spring")));
		assertEquals("Winter [Select]", SettingsHost.describe(screen.entry("winter")));
		// With a default of true, the assertion passes only if the screen stored false for this
		// key.
		assertFalse(settings.getBoolean("has_purchased_kitty", true));

		screen.tapPreference("snowfall");
		screen.tapPreference("follow_touch");
		// Both defaults are true, so each key must have been stored as false after its tap.
		assertFalse(settings.getBoolean("snowfall", true) || settings.getBoolean("follow_touch", true));
		// The default is false, so this passes only with a stored true for a box that was not
		// tapped.
		assertTrue(settings.getBoolean("spinning_eyes", false));
	}

	@Test
	public void selectStoresTheChoiceDropsItsPreviewAndCloses() {
		// Previews are seeded before the screen opens, so the checks below show that Select
		// removes them.
		settings.edit().putString("preview_character", "owl").putString("preview_theme", "winter").commit();
		SettingsHost screen = SettingsHost.open();
		screen.tap("select", "deer");
		assertEquals("deer", settings.getString("character", null));
		assertFalse(settings.contains("preview_character"));
		assertTrue(screen.activity.isFinishing());
		// Destroys the finished screen before a second one is opened with the same bound store.
		screen.close();

		SettingsHost.open().tap("select", "winter");
		assertEquals("winter", settings.getString("theme", null));
		assertFalse(settings.contains("preview_theme"));
	}

	@Test
	public void previewOfACharacterNotOwnedStoresThePreviewAndCloses() {
		SettingsHost screen = SettingsHost.open();
		screen.tap("preview", "kitty");
		assertEquals("kitty", settings.getString("preview_character", null));
		assertFalse(settings.contains("character"));
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void unpaidPurchaseHidesTheDialogAndLeavesTheScreenOpen() {
		SettingsHost screen = SettingsHost.open();
		screen.tap("purchase", "owl");
		// A progress dialog is shown while the store's purchase screen is open.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// If the store answers with a non-zero code, SettingsHost passes RESULT_CANCELED and
		// handleActivityResult reports IABHELPER_USER_CANCELLED with no purchase.
		screen.answerPurchase();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.activity.isFinishing());
		assertFalse(settings.contains("character"));
		// Another request's result is not the store's.
		assertFalse(app.getBilling().handleActivityResult(1, Activity.RESULT_OK, null));
	}

	@Test
	public void aPaidPurchaseThatDoesNotVerifyIsNotMade() {
		SettingsHost screen = SettingsHost.open();
		screen.store.setPaid(true);
		screen.tap("purchase", "crow");
		// If verify rejects the signature, handleActivityResult reports
		// IABHELPER_VERIFICATION_FAILED with a null Purchase, so no character is stored.
		screen.answerPurchase();
		assertFalse(screen.activity.isFinishing());
		assertFalse(settings.contains("character"));
		screen.close();

		// Reopening with the same store runs the inventory query again, and queryPurchases leaves
		// out any entry whose signature fails verify.
		new SettingsHost(screen.store);
		assertFalse(settings.getBoolean("has_purchased_crow", true));
	}

	@Test
	public void closingTheScreenDisconnectsAndEndingTheAppDisposesBilling() {
		SettingsHost.open().close();
		// Closing unbinds exactly one connection, the one made when the screen opened.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		app.onTerminate();
		// Ending the app must drop the billing helper.
		assertNull(app.getBilling());
	}

	@Test
	public void aLostOrARefusedBindingIsReported() {
		final List<String> reports = new ArrayList<String>();
		class Listener implements IabHelper.OnBillingServiceConnectedListener, IabHelper.OnBillingServiceDisconnectedListener {
			public void onBillingServiceConnected(IabResult result) {
				reports.add("connected " + result.isSuccess());
			}

			public void onBillingServiceDisconnected() {
				reports.add("lost");
			}
		}
		// Opening the screen binds the store for the billing intent, so the helper below connects
		// successfully.
		SettingsHost.open();
		new IabHelper(app, "").connect(new Listener(), new Listener());
		SettingsHost.idle();
		// Index 1 is this test's connection, bound after the screen's; calling its disconnect
		// callback reports a lost service.
		shadowOf(app).getBoundServiceConnections().get(1).onServiceDisconnected(null);
		// With the action made unbindable, bindService returns false and connect reports billing
		// unavailable at once.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		new IabHelper(app, "").connect(new Listener(), new Listener());
		// The order is the connect success, then the loss, then the refused bind reported as not
		// successful.
		assertEquals("[connected true, lost, connected false]", reports.toString());
	}
}
