/*
 * Maps a billing name to a new instance of the matching BillingProfile subclass, so the payment
 * method can be chosen at run time by a string.
 */
package com.solsatra.android2d.iap.billings;

import com.solsatra.android2d.iap.billings.amazon.AmazonBilling;
import com.solsatra.android2d.iap.billings.cc.CcBilling;
import com.solsatra.android2d.iap.billings.google.GoogleBilling;
import com.solsatra.android2d.iap.billings.http.HttpBilling;
import com.solsatra.android2d.iap.billings.shenzhoufu.ShenzhoufuBilling;
import com.solsatra.android2d.iap.billings.sms.SmsBilling;
import com.solsatra.android2d.iap.billings.ump.UmpBilling;

public class BillingFactory {

    /**
     * The name is matched without regard to case against seven fixed names, and each call builds a
     * new object; for example "GOOGLE" and "google" both yield a GoogleBilling. A null name throws
     * NullPointerException at the first comparison.
     */
    public static BillingProfile createBilling(String billling) {
        if (billling.equalsIgnoreCase("google"))
            return new GoogleBilling();
        else if (billling.equalsIgnoreCase("sms_2d"))
            return new SmsBilling();
        else if (billling.equalsIgnoreCase("http_2d"))
            return new HttpBilling();
        else if (billling.equalsIgnoreCase("cc_2d"))
            return new CcBilling();
        else if (billling.equalsIgnoreCase("ump_2d"))
            return new UmpBilling();
        else if (billling.equalsIgnoreCase("shenzhoufu_2d"))
            return new ShenzhoufuBilling();
        else if (billling.equalsIgnoreCase("amazon"))
            return new AmazonBilling();
        
        // Any other name gives null, so callers must check the result before using it.
        return null;       
    }
    
}
