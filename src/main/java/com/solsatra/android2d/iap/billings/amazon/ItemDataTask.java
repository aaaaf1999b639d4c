/*
 * Logs the result of an Amazon item data request on a background thread. It lists any unavailable
 * SKUs, then the title, type, SKU, price and description of each item returned. Nothing is
 * returned or reported beyond these log lines.
 */
package com.solsatra.android2d.iap.billings.amazon;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.solsatra.android2d.iap.util.Logger;

import java.util.Map;
import java.util.Set;

class ItemDataTask extends AsyncTask {
	final AmazonBilling listener;
	
	ItemDataTask( AmazonBilling listener ) {
		super();
		
		this.listener = listener;
	}
	
    protected Void processItemData( ItemDataResponse... itemDataResponse )
    {
        final ItemDataResponse response = itemDataResponse[0];

        switch (response.getItemDataRequestStatus())
        {
            // There is no break, so this case falls through to SUCCESSFUL and the available items
            // are logged after the unavailable SKUs.
            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                // Log the SKUs that cannot be purchased, then list the available items
                Set<String> unavailableSkus = response.getUnavailableSkus();
                for (String sKey : unavailableSkus) {
                    Logger.log("IAP-AmazonBilling","Unavailable SKU:" + sKey);
                }

            case SUCCESSFUL:
                // Get items that were successfully returned in the response
                final Map<String, Item> items = response.getItemData();
                for (String sItem : items.keySet())
                {
                    final Item item = items.get(sItem);

                    Logger.log( "IAP-AmazonBilling", String.format( "Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", item.getTitle(), item.getItemType(), item.getSku(), item.getPrice(), item.getDescription() ) );

                }

                break;
            // A failed request, and any other status, produces no output beyond the observer's own
            // logging.
            case FAILED:
                break;
            default:
                break;
        }
        
        return null;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
    	// AsyncTask is used raw, so params is cast back to an array. This works because the
    	// observer passes an ItemDataResponse[] as the varargs array, and only its first entry is
    	// read.
    	return processItemData( ( ItemDataResponse[] ) params );
    }
    
}
