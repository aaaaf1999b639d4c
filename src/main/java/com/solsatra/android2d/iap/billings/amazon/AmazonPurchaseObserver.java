/*
 * Receives the Amazon purchasing SDK callbacks for one AmazonBilling. Every callback logs what it
 * got. Each response callback then passes the response to a new AsyncTask that holds the same
 * AmazonBilling, so the handling runs on a background thread. When the SDK reports that it is
 * available, a user id request is started, and its answer comes back through onGetUserIdResponse.
 */
package com.solsatra.android2d.iap.billings.amazon;

import android.app.Activity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.solsatra.android2d.iap.util.Logger;

class AmazonPurchaseObserver extends BasePurchasingObserver
{
	/**
	 * Shared with every task created here, which report results back to it; UserIdTask, for
	 * example, calls setCurrentUserId.
	 */
	final AmazonBilling listener;

    public AmazonPurchaseObserver(AmazonBilling listener, Activity activity)
    {
        // The activity goes to the SDK base observer.
        super(activity);
        this.listener = listener;

    }

    @Override
    public void onSdkAvailable(final boolean isSandboxMode)
    {
        Logger.log("IAP-AmazonBilling", "onSdkAvailable recieved: Response -" + isSandboxMode);
        // The sandbox flag is only logged; this request begins the flow, and its result arrives
        // later in onGetUserIdResponse.
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onGetUserIdResponse(final GetUserIdResponse response)
    {
        Logger.log("IAP-AmazonBilling","onGetUserIdResponse recieved: Response -" + response);
        Logger.log("IAP-AmazonBilling","RequestId:" + response.getRequestId());
        Logger.log("IAP-AmazonBilling","IdRequestStatus:" + response.getUserIdRequestStatus());
        // A new task is made for each response because an Android AsyncTask instance can be
        // executed only once.
        UserIdTask userIdTask = new UserIdTask(listener);
        userIdTask.execute(new GetUserIdResponse[]{response});
    }

    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse)
    {
        Logger.log("IAP-AmazonBilling","onItemDataResponse recieved");
        Logger.log("IAP-AmazonBilling","ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        Logger.log("IAP-AmazonBilling","ItemDataRequestId" + itemDataResponse.getRequestId());
        ItemDataTask itemDataTask = new ItemDataTask(listener);
        itemDataTask.execute(new ItemDataResponse[]{itemDataResponse});
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse)
    {
        Logger.log("IAP-AmazonBilling","onPurchaseResponse recieved");
        Logger.log("IAP-AmazonBilling","PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());

            // The task is started for every purchase status, failures included, so
            // AmazonPurchaseTask must read the status itself.
            AmazonPurchaseTask purchaseTask = new AmazonPurchaseTask( listener );
            purchaseTask.execute(new PurchaseResponse[]{purchaseResponse});
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse)
    {
        Logger.log("IAP-AmazonBilling","onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
        Logger.log("IAP-AmazonBilling","PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
        Logger.log("IAP-AmazonBilling","RequestID:" + purchaseUpdatesResponse.getRequestId());
        AmazonPurchaseUpdatesTask purchaseUpdatesTask = new AmazonPurchaseUpdatesTask(listener);
        purchaseUpdatesTask.execute( new PurchaseUpdatesResponse[]{purchaseUpdatesResponse} );
    }

}
