package com.android.vending.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play billing (a billing service is not rebuilt here): the owned purchases at
 * the time of a query.
 */
public class Inventory {
	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> purchases) {
		this.purchases = new HashMap<String, Purchase>(purchases);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
