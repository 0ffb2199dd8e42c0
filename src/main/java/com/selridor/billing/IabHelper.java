/*
 * Talks to the store's billing service through the IInAppBillingService binder that connect
 * obtains; queries and purchases call that binder directly, so connect must have reported success
 * before either is used. queryInventoryAsync fills an Inventory on a worker thread and posts the
 * result back through a Handler made on the calling thread. launchPurchaseFlow starts the store's
 * screen and leaves the request code and listener in fields that handleActivityResult later reads
 * and clears. Both paths pass each signed purchase through verify against the Base64 RSA key given
 * to the constructor, and drop or reject any that fail. Every outcome reaches a listener as an
 * IabResult holding a store code or a negative IABHELPER code.
 */
package com.selridor.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the store's in-app billing service (version 3): connects to it, queries the inventory
 * off the main thread and runs the purchase flow. Every purchase is checked against the public key
 * given to the constructor; one that does not verify counts as not made.
 */
public class IabHelper {
	// The store's response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Also stands for a null binder and for a refused bind, so callers see this one code when
	 * billing cannot be reached.
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// IabHelper's own error codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/**
	 * Passed to every service call here, and connect checks support for exactly this version.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Key of the status code in every Bundle the service returns and in the purchase reply's
	 * extras.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnBillingServiceConnectedListener {
		void onBillingServiceConnected(IabResult result);
	}

	public interface OnBillingServiceDisconnectedListener {
		void onBillingServiceDisconnected();
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Context context;
	private final String base64PublicKey;
	/**
	 * Null until onServiceConnected runs, and null again after a loss or disconnect; the query and
	 * purchase methods use it without a null check.
	 */
	private IInAppBillingService service;
	/**
	 * Kept so that disconnect unbinds the same object that was bound; null when no bind is in
	 * place.
	 */
	private ServiceConnection serviceConnection;
	/**
	 * Set only when a buy intent is about to start; a second launch overwrites the first one's
	 * code and listener.
	 */
	private int purchaseRequestCode;
	/**
	 * Non-null while one purchase is outstanding; handleActivityResult clears it, which is how it
	 * ignores a repeated answer.
	 */
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context;
		this.base64PublicKey = base64PublicKey;
	}

	/**
	 * Binds to the store's billing service and reports whether in-app billing is supported. A
	 * refused binding is reported to the connected listener, a lost one to the disconnected
	 * listener.
	 */
	public void connect(final OnBillingServiceConnectedListener connectedListener,
			final OnBillingServiceDisconnectedListener disconnectedListener) {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					// asInterface returns null for a null binder, which is reported as billing
					// unavailable instead of failing on the call below.
					int response = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION);
				}
				connectedListener.onBillingServiceConnected(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Cleared before the listener runs, so the listener already sees the helper with
				// no service.
				service = null;
				disconnectedListener.onBillingServiceDisconnected();
			}
		};

		// The explicit package means only the store's own service can answer, and Android rejects
		// implicit service intents from version 5.0 on.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When bindService returns false no ServiceConnection callback follows, so the connected
		// listener is told here, synchronously on the caller's thread.
		if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			// Cleared so that disconnect does not unbind a connection that was never bound.
			serviceConnection = null;
			connectedListener.onBillingServiceConnected(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
		}
	}

	public void disconnect() {
		// With the guard, calling disconnect twice, or after a refused bind, does nothing more.
		if (serviceConnection != null)
			context.unbindService(serviceConnection);
		serviceConnection = null;
		service = null;
	}

	/**
	 * Asks the store for the purchases owned and, if querySkuDetails is set, the details of the
	 * given SKUs, on a thread of its own. The listener gets the result on the caller's thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
			final QueryInventoryFinishedListener listener) {
		// Made on the caller's thread, which therefore needs a Looper; the post below returns the
		// result to that thread.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				// Created before the queries so the listener always gets an Inventory, which may
				// be partly filled when a later step fails.
				final Inventory inv = new Inventory();
				int response;
				try {
					response = queryPurchases(inv);
					// Details are asked for only after purchases succeed; otherwise the purchases'
					// failing code is what gets reported.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
						response = querySkuDetails(inv, skus);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
				final IabResult result = new IabResult(response);
				handler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
		// On a non-OK code the store's value is returned unchanged and nothing is added to inv.
		int response = owned.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK)
			return response;
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The two lists are parallel: signature i signs data i. An entry that fails verify is
		// skipped and the result stays OK; with three entries and the second failing, the
		// inventory holds two purchases and reports success.
		for (int i = 0; i < data.size(); i++) {
			if (verify(data.get(i), signatures.get(i)))
				inv.addPurchase(new Purchase(data.get(i)));
		}
		return response;
	}

	private int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
		Bundle query = new Bundle();
		// The Bundle takes only an ArrayList, so the caller's List is copied into one.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK)
			return response;
		for (String json : details.getStringArrayList("DETAILS_LIST"))
			inv.addSkuDetails(new SkuDetails(json));
		return response;
	}

	/**
	 * Starts the store's purchase screen for the SKU. Its answer comes back through the
	 * activity's onActivityResult, which hands it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			// The last argument is the developer payload, sent empty.
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buy.getInt(RESPONSE_CODE);
			// On a refused buy intent the listener hears at once and the pending code and listener
			// are left as they were.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Stored before the screen starts, so the answer can be matched when it comes back
			// through onActivityResult.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION), null);
		}
	}

	/**
	 * Reads the store's answer to the purchase flow. Returns false for another request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// False lets the activity route its other results elsewhere; it is also false when no
		// purchase is pending, even for a matching code.
		if (requestCode != purchaseRequestCode || purchaseListener == null)
			return false;

		// A reply without RESPONSE_CODE counts as OK (0); missing data altogether counts as a bad
		// response.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		Purchase purchase = null;
		// Any result code other than RESULT_OK becomes IABHELPER_USER_CANCELLED, overriding
		// whatever code the data carried.
		if (resultCode != Activity.RESULT_OK) {
			response = IABHELPER_USER_CANCELLED;
		} else if (response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (purchaseData == null || signature == null) {
				response = IABHELPER_BAD_RESPONSE;
			} else if (!verify(purchaseData, signature)) {
				response = IABHELPER_VERIFICATION_FAILED;
			} else {
				try {
					purchase = new Purchase(purchaseData);
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
			}
		}

		// Cleared before the call so that a listener starting another purchase is not wiped out
		// afterwards.
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		listener.onIabPurchaseFinished(new IabResult(response), purchase);
		return true;
	}

	/**
	 * Whether the store signed the data with the key that belongs to the public key.
	 */
	private boolean verify(String signedData, String signature) {
		try {
			// The key is rebuilt from base64PublicKey on each call; any key, algorithm or Base64
			// failure returns false, so a malformed key fails every purchase.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey))));
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature));
		} catch (GeneralSecurityException e) {
			return false;
		} catch (Base64DecoderException e) {
			return false;
		}
	}
}
