/*
 * Handles one Amazon purchase response off the main thread: it turns the purchase status into a
 * result code on IapConfig and returns whether the item counts as delivered. If the response
 * belongs to a different user than the one cached in AmazonBilling, it first caches the new user.
 * It then asks for purchase updates from the offset kept in AmazonBilling's preferences, which
 * AmazonPurchaseUpdatesTask writes. doInBackground and onPostExecute only forward to
 * processResponse and deliverResult.
 */
package com.solsatra.android2d.iap.billings.amazon;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.solsatra.android2d.iap.IapConfig;
import com.solsatra.android2d.iap.util.Logger;

class AmazonPurchaseTask extends AsyncTask<PurchaseResponse, Object, Boolean> {
    
    /**
     * Preference key for the purchase-updates offset; it must match the literal key
     * AmazonPurchaseUpdatesTask writes.
     */
    private static final String OFFSET_KEY = "offset";
    
    final AmazonBilling callback;
    
    AmazonPurchaseTask(AmazonBilling callback) {
        this.callback = callback;
    }

    protected Boolean processResponse(PurchaseResponse... params) {
        try {
            final PurchaseResponse purchaseResponse = params[0];
            final String currentUserId = callback.getCurrentUserId();
            // Another user: request purchase updates from the stored offset
            if (!purchaseResponse.getUserId().equals(currentUserId)) {
                callback.setCurrentUserId(purchaseResponse.getUserId());
                // With no stored offset the default is the beginning offset, so updates for a new
                // user are requested from the start.
                final Offset offset = Offset.fromString(callback.getPreferences().getString(OFFSET_KEY, Offset.BEGINNING.toString()));
                PurchasingManager.initiatePurchaseUpdatesRequest(offset);
            }
            
            Boolean delivered = false;
            
            // Only SUCCESSFUL and ALREADY_ENTITLED return true; FAILED, INVALID_SKU and any other
            // status set result 3 and return false.
            switch (purchaseResponse.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    Logger.log("IAP-AmazonBilling", "Success purchase");
                    
                    final Receipt receipt = purchaseResponse.getReceipt();
                    switch (receipt.getItemType()) {
                        case CONSUMABLE:
                            Logger.log("IAP-AmazonBilling", "Item type: CONSUMABLE");
                            // Only consumables also call IapConfig.finish(); entitled and
                            // subscription items are just logged, yet still count as delivered.
                            IapConfig.setResult(7);
                            IapConfig.finish();
                            break;
                        case ENTITLED:
                            Logger.log("IAP-AmazonBilling", "Item type: ENTITLED");
                            break;
                        case SUBSCRIPTION:
                            Logger.log("IAP-AmazonBilling", "Item type: SUBSCRIPTION");
                            break;
                    }
                    delivered = true;
                    break;
                case FAILED:
                    Logger.log("IAP-AmazonBilling", "Failed purchase");
                    IapConfig.setResult(3);
                    break;
                case INVALID_SKU:
                    Logger.log("IAP-AmazonBilling", "Invalid Sku");
                    IapConfig.setResult(3);
                    // INVALID_SKU is the only status that also sets an error code.
                    IapConfig.setErrorCode(-2);
                    break;
                case ALREADY_ENTITLED:
                    Logger.log("IAP-AmazonBilling", "Already entitled");
                    IapConfig.setResult(7);
                    delivered = true;
                    break;
                default:
                    Logger.log("IAP-AmazonBilling", "Failed purchase with unknow reason!");
                    IapConfig.setResult(3);
                    break;
            }
            return delivered;
        } catch (Exception e) {
            // Any exception, such as an empty params array or a null item type reaching the
            // switch, is logged and reported as result 3 instead of escaping the task.
            Logger.log("IAP-AmazonBilling", "Failed purchase with exception: " + e.toString());
            IapConfig.setResult(3);
        }
        return false;
    }

    protected void deliverResult(Boolean delivered) {
        // Calls the base onPostExecute directly, because calling onPostExecute here would recurse
        // through this class's override.
        super.onPostExecute(delivered);
    }

    @Override
    protected Boolean doInBackground(PurchaseResponse... params) {
        return processResponse(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }
}
