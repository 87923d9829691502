package com.android.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for Google Play billing (a billing service is not rebuilt here): one purchase, made by
 * IabHelper's purchase flow.
 */
public class Purchase {
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String originalJson;

	Purchase(String sku, String developerPayload) {
		this.orderId = "GPA." + UUID.randomUUID();
		this.sku = sku;
		this.developerPayload = developerPayload;
		try {
			this.originalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis()).put("developerPayload", developerPayload)
					.put("purchaseToken", UUID.randomUUID().toString()).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getOriginalJson() {
		return originalJson;
	}

	/** Empty: the stand-in holds no Play key to sign with. */
	public String getSignature() {
		return "";
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}
}
