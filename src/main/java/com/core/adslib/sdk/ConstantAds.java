/*
 * Static fields that live as long as the process and are seen by every screen; the counters start
 * at 0 and the ad fields at null.
 */
package com.core.adslib.sdk;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Ad state shared by all screens: the popup counters and the cached native ads.
 */
public class ConstantAds {
    public static int countDiscard = 0;
    public static int countPreviewPhoto = 0;
    public static int countSaveCamera = 0;
    public static int countEditor = 0;

    public static NativeAd unifiedNativeAd;
    public static NativeAd unifiedNativeAd2;
    public static NativeAd unifiedNativeAdLanguage;
    public static NativeAd unifiedNativeAdOnboarding;
}
