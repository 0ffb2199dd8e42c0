package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the store's in-app billing service, which is not part of this project and is not
 * rebuilt. It supports in-app billing, lists the items of catalogue.properties beside it and owns
 * nothing. Its purchase screen answers unpaid; only a test's own call to setPaid(true) makes it
 * answer paid, and then it signs the purchase with a key of its own, not the app's.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_UNAVAILABLE = 4;

	private final Context context;
	private final Properties catalogue = new Properties();
	private final ArrayList<String> purchases = new ArrayList<String>();
	private final ArrayList<String> signatures = new ArrayList<String>();
	private boolean paid = false;
	private String pendingSku;

	public StandInBillingService(Context context) {
		this.context = context;
		try (InputStream in = getClass().getResourceAsStream("catalogue.properties")) {
			catalogue.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** For tests only: whether the purchase screen answers paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			String title = catalogue.getProperty(sku + ".title");
			if (title != null)
				details.add(json("productId", sku, "type", type, "title", title, "price", catalogue.getProperty(sku + ".price")));
		}
		Bundle answer = answer(RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (catalogue.getProperty(sku + ".title") == null)
			return answer(RESULT_ITEM_UNAVAILABLE);
		pendingSku = sku;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle answer = answer(RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = answer(RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return answer;
	}

	/**
	 * The purchase screen's answer to the last getBuyIntent, as the store hands it to
	 * onActivityResult: the user cancelled unless setPaid(true), else the signed purchase.
	 */
	public Intent answerPurchase() {
		Intent data = new Intent();
		if (!paid)
			return data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		String purchase = json("productId", pendingSku, "purchaseState", "0", "purchaseToken", UUID.randomUUID().toString());
		String signature = sign(purchase);
		purchases.add(purchase);
		signatures.add(signature);
		return data.putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchase)
				.putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	private static Bundle answer(int response) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", response);
		return bundle;
	}

	private static String json(String... pairs) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < pairs.length; i += 2)
				o.put(pairs[i], pairs[i + 1]);
			return o.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String sign(String data) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(generator.generateKeyPair().getPrivate());
			signature.update(data.getBytes());
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
