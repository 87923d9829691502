package com.android.vending.util;

/**
 * Stand-in for Google Play billing (a billing service is not rebuilt here): the outcome of a
 * billing call.
 */
public class IabResult {
	private final boolean success;

	public IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}
}
