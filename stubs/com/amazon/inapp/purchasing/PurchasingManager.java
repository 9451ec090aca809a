/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing, not served): the billing
 * service. It answers unpaid: there is no store account (user id requests fail), every purchase
 * fails and purchase updates hold no receipt. Only a test's own call to setTestAnswer may make it
 * answer otherwise; nothing in the app calls it. Answers reach the registered observer on the main
 * thread, after the request returns.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PurchasingManager {
	private static BasePurchasingObserver observer;
	// Set only by setTestAnswer: a signed-in user and the receipt the store holds for them.
	private static String testUserId;
	private static Receipt testReceipt;

	private PurchasingManager() {
	}

	/** For tests only: answer as a store where userId is signed in and owns receipt (null: unpaid again). */
	public static synchronized void setTestAnswer(String userId, Receipt receipt) {
		testUserId = userId;
		testReceipt = receipt;
	}

	/**
	 * Always true here; the real service reports sandbox mode only when testing.
	 */
	public static synchronized void registerObserver(BasePurchasingObserver o) {
		observer = o;
		deliver(new Runnable() {
			@Override
			public void run() {
				observerNow().onSdkAvailable(true);
			}
		});
	}

	public static synchronized void initiateGetUserIdRequest() {
		final GetUserIdResponse response = testUserId != null
				? new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, testUserId)
				: new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.FAILED, null);
		deliver(new Runnable() {
			@Override
			public void run() {
				observerNow().onGetUserIdResponse(response);
			}
		});
	}

	public static synchronized void initiatePurchaseRequest(String sku) {
		final PurchaseResponse response = testReceipt != null && testReceipt.getSku().equals(sku)
				? new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, testUserId, testReceipt)
				: new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, testUserId, null);
		deliver(new Runnable() {
			@Override
			public void run() {
				observerNow().onPurchaseResponse(response);
			}
		});
	}

	/**
	 * offset is ignored; the real service pages receipts from it.
	 */
	public static synchronized void initiatePurchaseUpdatesRequest(Offset offset) {
		Set<Receipt> receipts = testReceipt != null ? Collections.singleton(testReceipt) : new HashSet<Receipt>();
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(testUserId, receipts, Offset.END, false);
		deliver(new Runnable() {
			@Override
			public void run() {
				observerNow().onPurchaseUpdatesResponse(response);
			}
		});
	}

	private static synchronized BasePurchasingObserver observerNow() {
		return observer;
	}

	private static void deliver(final Runnable answer) {
		if (observer == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (observerNow() != null) answer.run();
			}
		});
	}
}
