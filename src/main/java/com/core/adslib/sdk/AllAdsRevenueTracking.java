/*
 * Turns one paid-ad value into a revenue figure and sends it as a Firebase ad_impression event and
 * as an AppsFlyer ad revenue event. Both carry the same currency, format, network and unit id.
 */
package com.core.adslib.sdk;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the revenue of one paid ad event to Firebase and AppsFlyer.
 */
public class AllAdsRevenueTracking {
    public static void setRevenueAdmobEvent(Context context, AdapterResponseInfo info, AdValue adValue, String adFormat, String adUnitId) {
        // Micros to currency units: 2,500 micros gives 0.0025.
        double revenue = adValue.getValueMicros() / 1_000_000.0;
        // Without adapter info the network is reported as AdMob.
        String network = info == null ? "AdMob" : info.getAdSourceName();

        Bundle params = new Bundle();
        params.putString("ad_platform", "admob");
        params.putString("ad_source", network);
        params.putString("ad_format", adFormat);
        params.putString("ad_unit_name", adUnitId);
        params.putString("currency", adValue.getCurrencyCode());
        params.putDouble("value", revenue);
        // The SDK's integer precision type is passed through unchanged.
        params.putInt("precision", adValue.getPrecisionType());
        // The event name goes through the same sanitizing as every Firebase event here.
        FirebaseTracking.logEventFirebase(context, "ad_impression", params);

        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REVENUE, revenue);
        values.put(AFInAppEventParameterName.CURRENCY, adValue.getCurrencyCode());
        values.put(AFInAppEventParameterName.AD_REVENUE_AD_TYPE, adFormat);
        values.put(AFInAppEventParameterName.AD_REVENUE_NETWORK_NAME, network);
        values.put(AFInAppEventParameterName.AD_REVENUE_PLACEMENT_ID, adUnitId);
        AppsFlyerLib.getInstance().sendAdRevenue(context, values);
    }
}
