/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing, not served): a purchase
 * receipt. Only a test makes one (for PurchasingManager.setTestAnswer).
 */
package com.amazon.inapp.purchasing;

public final class Receipt {
	private final String sku;
	private final String purchaseToken;

	public Receipt(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
