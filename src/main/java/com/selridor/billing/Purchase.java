package com.selridor.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the JSON data the store signed.
 */
public class Purchase {
	private final String sku;

	public Purchase(String json) throws JSONException {
		this.sku = new JSONObject(json).getString("productId");
	}

	public String getSku() {
		return sku;
	}
}
