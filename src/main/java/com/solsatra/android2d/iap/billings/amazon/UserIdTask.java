package com.solsatra.android2d.iap.billings.amazon;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.solsatra.android2d.iap.util.Logger;

class UserIdTask extends AsyncTask {
	final AmazonBilling listener;
	
	UserIdTask( AmazonBilling listener ) {
		super();
		
		this.listener = listener;
	}
  
	/**
	 * Runs on the background thread. setCurrentUserId is called only for a SUCCESSFUL status.
	 */
	protected Boolean processUserId( GetUserIdResponse... params ) {
		Boolean result = false;
		// Gets current response
		GetUserIdResponse response = params[0];
		
		// Check if it was a successful request
        if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
        {
            String userId = response.getUserId();
            
            listener.setCurrentUserId( userId );
            result = true;
        } else {
        	Logger.log("IAP-AmazonBilling","onGetUserIdResponse: Unable to get user ID.");
        }
		
		return result;
	}
	
    @Override
    protected Object doInBackground(Object... params) {
    	// params must be the GetUserIdResponse[] given to execute, or the cast fails.
    	return processUserId( ( GetUserIdResponse[] ) params );
    }
}
