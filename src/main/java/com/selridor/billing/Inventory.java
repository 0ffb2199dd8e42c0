/*
 * Holds what one inventory query found, as two maps keyed by SKU, one for details and one for
 * owned purchases. A second entry with the same SKU replaces the first.
 */
package com.selridor.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items' details and the purchases owned, as the last query found them.
 */
public class Inventory {
	/**
	 * Filled only by IabHelper's details query; getSkuDetails returns null for an SKU not listed.
	 */
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchaseMap.containsKey(sku);
	}

	public boolean hasDetails(String sku) {
		return skuMap.containsKey(sku);
	}

	public void addPurchase(Purchase p) {
		// The SKU key comes from the purchase's productId field.
		purchaseMap.put(p.getSku(), p);
	}

	void addSkuDetails(SkuDetails d) {
		skuMap.put(d.getSku(), d);
	}
}
