// Stand-in for Google Mobile Ads (an ad service, not rebuilt): placeholder ads, no network.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
