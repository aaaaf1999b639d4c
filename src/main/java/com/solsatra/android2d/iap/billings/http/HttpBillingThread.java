/*
 * Sends one purchase verification request over HTTP on its own thread, moving traffic onto mobile
 * data when it can, then records the outcome in IapConfig. It shares startTime, timeoutMillis and
 * dataSwitched with the owning HttpBilling. startTime is reset before each timed wait, and
 * dataSwitched tells whether Wi-Fi must be restored. The steps are: switch if possible, wait for
 * Wi-Fi off and phone data up, send and poll until finished, restore Wi-Fi, then map the error
 * code.
 */
package com.solsatra.android2d.iap.billings.http;

import com.solsatra.android2d.iap.IapConfig;
import com.solsatra.android2d.iap.util.DataConnection;
import com.solsatra.android2d.iap.util.HttpRequest;
import com.solsatra.android2d.iap.util.Logger;

class HttpBillingThread extends Thread {
    
    final HttpBilling owner;
    private final String appId;
    private final String appSecret;
    private final String productId;
    private final String userId;
    private final String receiptId;
    private final String purchaseToken;
    private final String currency;
    private final String price;
    private final String description;

    HttpBillingThread(HttpBilling owner, String appId, String appSecret, String productId, String userId, String receiptId,
            String purchaseToken, String currency, String price, String description) {
        this.owner = owner;
        this.appId = appId;
        this.appSecret = appSecret;
        this.productId = productId;
        this.userId = userId;
        this.receiptId = receiptId;
        this.purchaseToken = purchaseToken;
        this.currency = currency;
        this.price = price;
        this.description = description;
    }

    @Override
    public void run() {
        boolean disabledWifi = false;
        HttpRequest request = new HttpRequest(new DataConnection(appId, appSecret));
        
        DataConnection dtCon = HttpRequest.getDataConnection();
        // It switches only when switching is allowed and the network name is null or blank;
        // otherwise it keeps the current connection.
        if (DataConnection.canSwitchToPhoneData() && (dtCon.getNetworkName() == null || dtCon.getNetworkName().trim().equals(""))) {
            dtCon.switchToPhoneData();
            owner.startTime = System.currentTimeMillis();
            owner.dataSwitched = true;
        } else {
            owner.dataSwitched = false;
        }
        
        if (owner.dataSwitched) {
            // waiting for Wi-Fi disabling
            while (dtCon.isWifiEnabled() && (System.currentTimeMillis() - owner.startTime) <= owner.timeoutMillis) {
                Logger.log("IAP-HTTPBilling", "Disabling Wi-Fi");
            }
            
            // waiting for transfer on Phone Data
            while (!dtCon.isPhoneDataActive() && (System.currentTimeMillis() - owner.startTime) <= owner.timeoutMillis)
            {
                Logger.log("IAP-HTTPBilling", "Waiting for transference on Phone Data Service");
            }
        }
        
        // The request is sent only over active phone data. If no switch happened, phone data must
        // already be active, or the attempt fails without sending.
        if (dtCon.isPhoneDataActive()) {
            // sending request
            request.send(productId, userId, receiptId, purchaseToken, currency, price, description);
            
            // waiting for response
            while (!request.isFinished()) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
        } else {
            disabledWifi = true;
        }
        
        if (owner.dataSwitched) {
            // restoring Wi-Fi state
            dtCon.restoreWifi();
            owner.dataSwitched = false;
            
            // waiting for achieve it
            owner.startTime = System.currentTimeMillis();
            while (dtCon.isWifiBeingEnabled() && (System.currentTimeMillis() - owner.startTime) <= owner.timeoutMillis) {
                Logger.log("IAP-HTTPBilling", "ENABLING Wi-Fi!!!");
            }
        }
        
        // Without phone data the result is 3 with error -1. On an HttpRequest error the result is
        // 3, with -2 mapped to -1 and other codes passed through. Otherwise the result is 7.
        if (disabledWifi) {
            IapConfig.setResult(3);
            IapConfig.setErrorCode(-1);
        } else if (HttpRequest.getErrorCode() != 0) {
            IapConfig.setResult(3);
            if (HttpRequest.getErrorCode() == -2) {
                IapConfig.setErrorCode(-1);
            } else {
                IapConfig.setErrorCode(HttpRequest.getErrorCode());
            }
        } else {
            IapConfig.setResult(7);
        }
    }
}
