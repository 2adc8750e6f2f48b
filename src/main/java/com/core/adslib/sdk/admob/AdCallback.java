/*
 * Base class with empty hooks, so a subclass overrides only the events it handles and the rest do
 * nothing.
 */
package com.core.adslib.sdk.admob;

import com.google.android.gms.ads.AdError;

/**
 * Events of an ad flow; override the ones needed.
 */
public class AdCallback {
    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdFailedToShow(AdError adError) {
    }

    public void onAdClosed() {
    }

    public void onNextAction() {
    }
}
