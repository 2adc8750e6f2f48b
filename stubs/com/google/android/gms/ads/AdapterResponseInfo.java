// Stand-in for Google Mobile Ads (an ad service, not rebuilt): placeholder ads, no network.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    /**
     * Fixed here; the SDK names whichever source served.
     */
    public String getAdSourceName() {
        return "AdMob Network";
    }
}
