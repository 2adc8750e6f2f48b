// Stand-in for Google Mobile Ads (an ad service, not rebuilt): placeholder ads, no network.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
