package com.selridor.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the store reports it: its JSON data and the store's signature of it.
 */
public class Purchase {
	private final String sku;
	private final String originalJson;
	private final String signature;

	public Purchase(String json, String signature) throws JSONException {
		this.sku = new JSONObject(json).getString("productId");
		this.originalJson = json;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson + " signed " + signature;
	}
}
