/*
 * Callbacks for a popup ad opening, closing or asking to reload.
 */
package com.core.adslib.sdk;

public interface OnAdsPopupListener {
    void onAdsClose();

    void onReloadPopupAds();

    void onAdOpened();
}
