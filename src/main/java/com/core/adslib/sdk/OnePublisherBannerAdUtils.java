/*
 * Creates banner ads for one activity and shows each in a container the caller supplies, but only
 * after the ad has loaded. Each public init method records the container and returns early for
 * users who have bought the in-app purchase. Otherwise it initializes the Mobile Ads SDK, picks a
 * size and calls one of the two load methods. Each load builds a new AdView into publisherAdView,
 * which the lifecycle callbacks later resume, pause and destroy. The constructor registers the
 * observer, so those callbacks follow the host lifecycle from then on.
 */
package com.core.adslib.sdk;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.core.adslib.sdk.nonecopy.AdsTestUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import com.obvenor.contactwallpaper.R;

public class OnePublisherBannerAdUtils implements DefaultLifecycleObserver {
    /**
     * The constructor appends the activity's simple class name, so for an activity class named
     * MainActivity every log carries the tag "OnePublisherBanner MainActivity".
     */
    private String TAG = "OnePublisherBanner ";
    private Activity activity;
    /**
     * Each load replaces this reference, so the lifecycle callbacks reach only the most recently
     * created banner.
     */
    private AdView publisherAdView;
    /**
     * Every init call sets this before its checks run, even when no ad is requested, so onResume
     * can still hide the container later.
     */
    private ViewGroup frameLayoutAds;

    public OnePublisherBannerAdUtils(Activity activity, Lifecycle lifecycle) {
        this.activity = activity;
        this.TAG = TAG + activity.getClass().getSimpleName();
        lifecycle.addObserver(this);
    }

    /**
     * Converts the container width from pixels to dp for an adaptive size. For example, a 1080 px
     * width at density 2.75 gives 1080 / 2.75 = 392.7, which is truncated to 392 dp.
     */
    private AdSize getAdSize(Activity activity, ViewGroup adContainerView) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // The SDK chooses the height for this dp width in portrait.
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    private void loadBanner(Activity activity, ViewGroup adContainerView, String idAds, AdSize adSize) {
        if (activity == null || adContainerView == null || idAds == null) return;

        // Returning before the AdView is built means paying users never get an ad view at all.
        if (AdsTestUtils.isInAppPurchase(activity)) {
            return;
        }
        AdsTestUtils.logs("loadBanner");
        publisherAdView = new AdView(activity);
        // The listeners capture this final local, so they still act on this view if a later load
        // replaces publisherAdView.
        final AdView bannerView = publisherAdView;
        publisherAdView.setAdUnitId(idAds);

        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                AdsTestUtils.logs(TAG, "onAdFailedToLoad " + adError.getMessage());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The container is cleared only when a load succeeds, so on failure it keeps
                // whatever it showed before. Clearing it first leaves exactly one banner in it.
                adContainerView.removeAllViews();
                adContainerView.addView(bannerView);
                AdsTestUtils.logs(TAG, "onAdLoaded " + idAds);
            }
        });

        publisherAdView.setBackgroundResource(R.color.ads_banner_background);
        publisherAdView.setAdSize(adSize);
        // Each paid event is reported with the "BANNER" format label, the ad unit id and the
        // adapter that served the ad.
        publisherAdView.setOnPaidEventListener(adValue -> AllAdsRevenueTracking.setRevenueAdmobEvent(activity, bannerView.getResponseInfo().getLoadedAdapterResponseInfo(), adValue, "BANNER", idAds));

        // When offline, the view is fully configured but no request is sent, so the container
        // stays unchanged.
        if (!NetworkUtil.isNetworkConnect(activity)) {
            return;
        }
        // This stops a second request being sent while one is still in flight on the same view.
        if (!publisherAdView.isLoading()) {
            publisherAdView.loadAd(AdsTestUtils.getDefaultAdRequest(activity));
        }
    }

    /**
     * Works like loadBanner, with three differences: test builds use a fixed ad unit, revenue is
     * labelled "BANNER_COLLAPSIBLE", and the request comes from the collapsible builder with
     * isBottom.
     */
    private void loadBannerCollapsible(Activity activity, ViewGroup adContainerView, String idAds, AdSize adSize, boolean isBottom) {
        if (activity == null || adContainerView == null || idAds == null) return;

        if (AdsTestUtils.isInAppPurchase(activity)) {
            return;
        }
        AdsTestUtils.logs("loadBanner");
        publisherAdView = new AdView(activity);
        final AdView bannerView = publisherAdView;
        // Test builds use the public test ad unit
        if (AdsTestUtils.isIsAdsTest()) {
            publisherAdView.setAdUnitId("ca-app-pub-3940256099942544/2014213617");
        } else {
            publisherAdView.setAdUnitId(idAds);
        }

        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                AdsTestUtils.logs(TAG, "onAdFailedToLoad " + adError.getMessage());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainerView.removeAllViews();
                adContainerView.addView(bannerView);
                AdsTestUtils.logs(TAG, "onAdLoaded " + idAds);
            }
        });

        publisherAdView.setBackgroundResource(R.color.ads_banner_background);
        publisherAdView.setAdSize(adSize);
        publisherAdView.setOnPaidEventListener(adValue -> AllAdsRevenueTracking.setRevenueAdmobEvent(activity, bannerView.getResponseInfo().getLoadedAdapterResponseInfo(), adValue, "BANNER_COLLAPSIBLE", idAds));

        if (!NetworkUtil.isNetworkConnect(activity)) {
            return;
        }
        if (!publisherAdView.isLoading()) {
            // isBottom goes to the request builder to set which edge the collapsible banner
            // anchors to.
            publisherAdView.loadAd(AdsTestUtils.getCollapseBannerAdRequest(activity, isBottom));
        }
    }

    /**
     * Chooses an adaptive size that matches the width of the container.
     */
    public void initBannerAdaptive(ViewGroup frameLayoutAdsBanner, String idAdsBanner) {
        frameLayoutAds = frameLayoutAdsBanner;
        if (activity != null && frameLayoutAdsBanner != null) {
            if (AdsTestUtils.isInAppPurchase(activity)) {
                return;
            }
            // The SDK is initialized on every init call, just before the first load through it.
            MobileAds.initialize(this.activity);
            // If the container has not been laid out yet, its width is 0 and the screen width is
            // used instead.
            AdSize adSize = getAdSize(this.activity, frameLayoutAdsBanner);
            loadBanner(this.activity, frameLayoutAdsBanner, idAdsBanner, adSize);
        }
    }

    public void initBannerCollapsible(ViewGroup frameLayoutAdsBanner, String idAdsBanner, boolean isBottom) {
        frameLayoutAds = frameLayoutAdsBanner;
        if (activity != null && frameLayoutAdsBanner != null) {
            if (AdsTestUtils.isInAppPurchase(activity)) {
                return;
            }
            MobileAds.initialize(this.activity);
            AdSize adSize = getAdSize(this.activity, frameLayoutAdsBanner);
            loadBannerCollapsible(this.activity, frameLayoutAdsBanner, idAdsBanner, adSize, isBottom);
        }
    }

    /**
     * Uses the fixed 300x250 dp medium rectangle instead of an adaptive size, and reaches the same
     * loadBanner path as initBannerRect.
     */
    public void initBannerExit(ViewGroup frameLayoutAdsBanner, String idAdsBanner) {
        frameLayoutAds = frameLayoutAdsBanner;
        if (activity != null && frameLayoutAdsBanner != null) {
            if (AdsTestUtils.isInAppPurchase(activity)) {
                return;
            }
            MobileAds.initialize(this.activity);
            AdSize adSize = AdSize.MEDIUM_RECTANGLE;
            loadBanner(this.activity, frameLayoutAdsBanner, idAdsBanner, adSize);
        }
    }

    public void initBannerRect(ViewGroup frameLayoutAdsBanner, String idAdsBanner) {
        frameLayoutAds = frameLayoutAdsBanner;
        if (activity != null && frameLayoutAdsBanner != null) {
            if (AdsTestUtils.isInAppPurchase(activity)) {
                return;
            }
            MobileAds.initialize(this.activity);
            loadBanner(this.activity, frameLayoutAdsBanner, idAdsBanner, AdSize.MEDIUM_RECTANGLE);
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
        AdsTestUtils.logs(TAG, "onAdCreate");
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        AdsTestUtils.logs(TAG, "onAdResume");

        // This covers a purchase made while the activity was in the background. The container is
        // hidden, but the view is not destroyed.
        if (frameLayoutAds != null && AdsTestUtils.isInAppPurchase(activity)) {
            frameLayoutAds.setVisibility(View.GONE);
        }
        if (publisherAdView != null) {
            // Resumes only the latest banner, and only if a load ever created one.
            publisherAdView.resume();
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        AdsTestUtils.logs(TAG, "onAdPause");
        if (publisherAdView != null) {
            // Pausing here stops ad refresh and other work while the activity is not in the
            // foreground.
            publisherAdView.pause();
        }
    }

    // Call this method when the host activity is being destroyed.
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        AdsTestUtils.logs(TAG, "onAdDestroy");
        if (publisherAdView != null) {
            // Releases only the view currently held, and this observer keeps no other AdView
            // reference.
            publisherAdView.destroy();
        }
    }
}
