package com.android.vending.util;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play billing (a billing service is not rebuilt here). It keeps the store's
 * record of owned, unconsumed purchases for the whole process and answers every call at once. It
 * answers unpaid: a purchase only succeeds once a test switches {@link #paying} on.
 */
public class IabHelper {
	/** Owned, unconsumed purchases by sku, as Play keeps them between launches. */
	public static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	/** Off: every purchase fails, as for a user who doesn't pay. Only a test's own call sets it. */
	public static boolean paying = false;

	private boolean disposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		listener.onIabSetupFinished(new IabResult(true));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkNotDisposed();
		listener.onQueryInventoryFinished(new IabResult(true), new Inventory(owned));
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkNotDisposed();
		// Play sells no item twice while it is owned and not consumed.
		if (!paying || owned.containsKey(sku)) {
			listener.onIabPurchaseFinished(new IabResult(false), null);
		} else {
			Purchase purchase = new Purchase(sku, extraData);
			owned.put(sku, purchase);
			listener.onIabPurchaseFinished(new IabResult(true), purchase);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkNotDisposed();
		listener.onConsumeFinished(purchase, new IabResult(owned.remove(purchase.getSku()) != null));
	}

	public void dispose() {
		disposed = true;
	}

	private void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("IabHelper was disposed of");
		}
	}
}
