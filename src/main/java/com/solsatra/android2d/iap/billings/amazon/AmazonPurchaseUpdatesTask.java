/*
 * Processes a page of Amazon purchase updates off the main thread, ignoring it unless it belongs
 * to the user cached in AmazonBilling. On success it looks for the subscription receipts with the
 * latest start date and logs whether none of them has ended. It then saves the response offset in
 * AmazonBilling's preferences under "offset" and requests the next page when more remain.
 * AmazonPurchaseTask reads that saved offset when a purchase arrives for another user. The task
 * returns true only for a successful page of the current user.
 */
package com.solsatra.android2d.iap.billings.amazon;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.solsatra.android2d.iap.util.Logger;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class AmazonPurchaseUpdatesTask extends AsyncTask<PurchaseUpdatesResponse, Object, Boolean> {
    
    final AmazonBilling callback;
    
    AmazonPurchaseUpdatesTask(AmazonBilling callback) {
        this.callback = callback;
    }

    protected Boolean processUpdates(PurchaseUpdatesResponse... params) {
        final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
        final String currentUserId = callback.getCurrentUserId();
        // Is it for the current user?
        if (!purchaseUpdatesResponse.getUserId().equals(currentUserId)) {
            // A response for another user changes nothing, not even the stored offset.
            return false;
        }
        
        // Revoked SKUs are logged for every status, before the status is checked.
        for (String revokedSku : purchaseUpdatesResponse.getRevokedSkus())
            Logger.log("IAP-AmazonBilling", "Revoked Sku:" + revokedSku);
        
        switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
            case SUCCESSFUL:
                // newestSubscription holds the latest start date seen; termination holds every
                // period that shares that date.
                SubscriptionPeriod newestSubscription = null;
                List<SubscriptionPeriod> termination = new LinkedList<SubscriptionPeriod>();
                for (Receipt r : purchaseUpdatesResponse.getReceipts()) {
                    Logger.log("IAP-AmazonBilling", "Sku: " + r.getSku());
                    switch (r.getItemType()) {
                        case SUBSCRIPTION:
                            final SubscriptionPeriod sub = r.getSubscriptionPeriod();
                            final Date startDate = sub.getStartDate();
                            // Example with start times 10, 30, 30, 20: 10 sets the newest period;
                            // 30 is later, so the list is reset to it; the next 30 is equal and is
                            // appended, giving two periods; 20 is older and ignored.
                            if (newestSubscription == null || startDate.after(newestSubscription.getStartDate())) {
                                newestSubscription = sub;
                                termination.clear();
                                termination.add(sub);
                            } else if (startDate.equals(newestSubscription.getStartDate())) {
                                termination.add(r.getSubscriptionPeriod());
                            }
                            break;
                    }
                }
                
                if (newestSubscription != null) {
                    // Active only if no period sharing the newest start date has an end date; one
                    // ended period among ties marks it inactive. The result is only logged.
                    boolean isActive = true;
                    for (SubscriptionPeriod t : termination) {
                        if (t.getEndDate() != null) {
                            // Has expired.
                            isActive = false;
                            break;
                        }
                    }
                    
                    Logger.log("IAP-AmazonBilling", "Have subscription: " + isActive);
                }
                final Offset offset = purchaseUpdatesResponse.getOffset();
                // The offset is saved before the follow-up request, so a later purchase for
                // another user resumes from this point.
                callback.getPreferences().edit().putString("offset", offset.toString()).commit();
                if (purchaseUpdatesResponse.isMore()) {
                    Logger.log("IAP-AmazonBilling", "Initiating Another Purchase Updates with offset: " + offset.toString());
                    // Asks for the next page from the same offset just stored.
                    PurchasingManager.initiatePurchaseUpdatesRequest(offset);
                }
                
                return true;
            // FAILED and unknown statuses return false and leave the stored offset unchanged.
            case FAILED:
            default:
                break;
        }
        return false;
    }

    protected void deliverResult(Boolean result) {
        // Calls the base onPostExecute directly; calling onPostExecute would recurse through the
        // override below.
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
        return processUpdates(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }
}
