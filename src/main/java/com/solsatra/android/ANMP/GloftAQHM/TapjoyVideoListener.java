/*
 * Receives Tapjoy video callbacks. Only the error callback does any work, mapping codes 1 to 3 to
 * message text; the other two callbacks are empty.
 */
package com.solsatra.android.ANMP.GloftAQHM;

class TapjoyVideoListener implements com.tapjoy.bc {
	
	final AdsBannerController host;
	
	TapjoyVideoListener(AdsBannerController controller) {
		host = controller;
	}
	
	@Override
	public void d(int i) {
		
		String status = "";
		
        // Codes outside 1 to 3 leave status empty, so the message ends right after its prefix.
        switch (i) {
                case 1:
                        status = "VIDEO ERROR: No SD card or external media storage mounted on device";
                        break;
                
                case 2:
                        status = "VIDEO ERROR: Network error on init videos";
                        break;
                
                case 3:
                        status = "VIDEO ERROR: Error playing video";
                        break;
        }
        
        String errorMessage = "TAPJPOY VIDEO ERROR: " + status;
        
	}

	@Override
	public void U() {
		
	}

	@Override
	public void V() {
		
	}

}
