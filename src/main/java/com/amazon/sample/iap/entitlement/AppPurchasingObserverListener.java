/*
 * Callback contract through which the purchasing observer reports successful purchases and
 * restored receipts.
 */
package com.amazon.sample.iap.entitlement;

public interface AppPurchasingObserverListener {
	void onPurchaseResponseSuccess(String userId,String sku,String token);
	void onPurchaseUpdatesResponseSuccess(String userId,String sku,String token);
}
