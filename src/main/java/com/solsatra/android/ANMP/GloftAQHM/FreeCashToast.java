/*
 * Reports the free-cash result on the UI thread after FreeCashWaiter finishes: it shows a toast
 * and shows or hides the button to match the controller's enabled flag.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;
import android.widget.Toast;

class FreeCashToast implements Runnable {
	
	 final FreeCashWaiter task;
	 
	 FreeCashToast(FreeCashWaiter waiter) {
		 task = waiter;
	 }

	 // This method will be invoked on the UI thread.
	 @Override
	 public void run() 
	 {
		 if(task.host.controller.enabled)
		 {
			 Toast.makeText(task.host, "Free cash available.", Toast.LENGTH_SHORT).show();
			 task.button.setVisibility(View.VISIBLE);
		 }
		 else
		 {
			 Toast.makeText(task.host, "No free cash available.", Toast.LENGTH_SHORT).show();
			 task.button.setVisibility(View.GONE);
		 }
	 }
}
