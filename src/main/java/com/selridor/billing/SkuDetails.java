/*
 * Parses one store listing; getString throws JSONException when productId or price is absent,
 * which the inventory query reports as a bad response.
 */
package com.selridor.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the store lists them.
 */
public class SkuDetails {
	private final String sku;
	private final String price;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.getString("productId");
		price = o.getString("price");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
