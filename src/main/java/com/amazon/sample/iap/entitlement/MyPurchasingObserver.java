/*
 * Receives asynchronous results from the Amazon in-app purchasing SDK and passes successful
 * outcomes to one registered listener. A successful purchase response hands on the user id, SKU
 * and purchase token. A purchase-updates response is scanned for the first receipt matching the
 * LIVEPRO SKU, and the next page is requested while the service reports more. The other callbacks
 * only log. If setListener has not been called, successes still occur but nothing receives them.
 */
package com.amazon.sample.iap.entitlement;

import android.app.Activity;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Set;

/**
 * This class is used to receive the purchase event results 
 * from the Amazon in-app purchasing service
 */
public class MyPurchasingObserver extends BasePurchasingObserver {

    /**
     * Tag used for log output.
     */
    private static final String TAG = "IAPPurchasingObserver";
    /**
     * Single receiver of success callbacks; while null, purchase successes are only logged and
     * matching receipts from updates are dropped.
     */
    private AppPurchasingObserverListener listener;

    /**
     * Creates a new <code>MyPurchasingObserver</code>.
     *
     * @param iapActivity the main {@link Activity} associated with the
     *                    sample.
     */
    public MyPurchasingObserver(final Activity iapActivity) {
        super(iapActivity);
    }

    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
        Log.i("PurchasingObverver", "SDK is available !");
    }

    public void setListener(AppPurchasingObserverListener listener) {
		this.listener = listener;
	}

	@Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
        Log.i("PurchasingObverver", "onGetUserIdResponse !");
        // The user id is only logged; it is neither stored nor passed to the listener.
        if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
            Log.i("PurchasingObserver", "UserID:" + getUserIdResponse.getUserId());
        }
    }

    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        // Ignore
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {

        final PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();

        if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
            final Receipt receipt = purchaseResponse.getReceipt();
            Log.i("PurchasingObserver", "Successful!");
            // Without a listener the purchase is logged as successful but delivered nowhere.
            if(listener!=null){
            	listener.onPurchaseResponseSuccess(purchaseResponse.getUserId(), receipt.getSku(), receipt.getPurchaseToken());
            }
        } else {
        	Log.i("PurchasingObserver", "Failed!");
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {

        Set<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
        for (Receipt receipt : receipts) {
            // Null receipts are skipped, and only the LIVEPRO SKU counts; the break stops at the
            // first match, so the listener fires at most once per page of receipts.
            if(receipt != null && receipt.getSku().equals(MySKU.LIVEPRO.getSku())) {
            	if(listener!=null){
                	listener.onPurchaseUpdatesResponseSuccess(purchaseUpdatesResponse.getUserId(), receipt.getSku(), receipt.getPurchaseToken());
                }
            	break;
            } 
        }

        // Receipts arrive in pages; asking again from the returned offset fetches the next page.
        if (purchaseUpdatesResponse.isMore()) {
            PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
        }
    }
}
