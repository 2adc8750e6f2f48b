/*
 * Callbacks reporting whether a native ad loaded or failed to load.
 */
package com.core.adslib.sdk;

public interface NativeLoadListener {
    void onAdLoadFalse();

    void onAdLoaded();
}
