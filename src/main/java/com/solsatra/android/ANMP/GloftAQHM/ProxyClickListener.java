/*
 * Forwards a click to the controller's ad view, then sets a global flag recording that an ad was
 * clicked.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

import framework.core.config.GameSettings;

class ProxyClickListener implements View.OnClickListener {
    final AdsBannerController owner;

    ProxyClickListener(AdsBannerController controller) {
        this.owner = controller;
    }

    @Override
    public void onClick(View v) {
        this.owner.adView.performClick();
        GameSettings.adClicked = true;
    }
}
