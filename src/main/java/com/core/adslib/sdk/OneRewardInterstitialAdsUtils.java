/*
 * Shows one rewarded interstitial ad for an activity and reports the outcome to a
 * RewardedVideoListener. init preloads the ad when there is no in-app purchase and the network is
 * up. loadAndShowNow shows the cached ad if one is ready; otherwise it reports failure at once
 * without loading or waiting. The earned amount in coins decides at dismissal whether the listener
 * hears unlock or retry. Neither dismissal nor show failure starts a new load, so another ad is
 * only available after init runs again.
 */
package com.core.adslib.sdk;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.core.adslib.sdk.nonecopy.AdsTestUtils;
import com.core.adslib.sdk.openbeta.AppContext;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

public class OneRewardInterstitialAdsUtils implements LifecycleObserver {
    private Activity activity;
    /**
     * The ad waiting to be shown, or null when none is cached; loadAds only loads while this is
     * null.
     */
    private RewardedInterstitialAd mRewardedInterVideoAdPreLoad;
    private boolean finishLoadAds;
    private String TAG = "OneRewardAdsUtils ";
    /**
     * Listener for the current request, cleared after failure reports; dismissal reports to it but
     * leaves it set.
     */
    public RewardedVideoListener onAdsListenner;
    /**
     * Reward amount from the last show, reset to 0 when a new ad loads, so 0 at dismissal means no
     * reward was earned.
     */
    private int coins = 0;

    /**
     * The activity must be non-null because its class name is read for the tag; observing the
     * lifecycle makes onAdDestroy run on ON_DESTROY.
     */
    public OneRewardInterstitialAdsUtils(Activity activity, Lifecycle lifecycle) {
        this.activity = activity;
        TAG = TAG + activity.getClass().getSimpleName();
        lifecycle.addObserver(OneRewardInterstitialAdsUtils.this);
    }

    /**
     * Skips loading while an ad is cached; the outcome arrives through the callback below.
     */
    private void loadAds() {
        if (mRewardedInterVideoAdPreLoad == null) {
            RewardedInterstitialAd.load(
                    activity,
                    AdsTestUtils.getRewardInterstitialAdsId(activity),
                    AdsTestUtils.getDefaultAdRequest(AppContext.get().getContext()),
                    new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            finishLoadAds = true;
                            // A preload failure reaches a listener only if one is still set. The
                            // immediate-failure branch of loadAndShowNow clears it, so usually
                            // none is.
                            if (onAdsListenner != null) {
                                onAdsListenner.onRewardedVideoAdLoadedFail();
                                onAdsListenner = null;
                            }
                            mRewardedInterVideoAdPreLoad = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                            super.onAdLoaded(rewardedInterstitialAd);
                            mRewardedInterVideoAdPreLoad = rewardedInterstitialAd;
                            finishLoadAds = true;
                            // A new ad starts with no reward, so a previous ad's reward can't
                            // carry over.
                            coins = 0;
                        }
                    }
            );
        }
    }

    /**
     * Preload entry point; it does nothing for a null activity, a purchasing user, or no network,
     * and it is the only path here that refills the cache after a show.
     */
    public void init() {
        if (activity == null) {
            return;
        }
        if (AdsTestUtils.isInAppPurchase(activity)) {
            return;
        }
        if (!NetworkUtil.isNetworkConnect(activity)) {
            return;
        }
        loadAds();
    }

    private OnUserEarnedRewardListener rewardCallBack = item -> {
        // An amount of 0 is handled by the dismiss handler the same as no reward.
        coins = item.getAmount();
    };

    private FullScreenContentCallback mFullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // The shown ad is spent; without a later init, the next loadAndShowNow finds no ad and
            // reports failure.
            mRewardedInterVideoAdPreLoad = null;
            // Example: a reward of 5 is earned, so coins is 5 and onUnlockFeatures runs. If the ad
            // is closed before the reward, coins stays 0 and onRetryVideoReward runs.
            if (coins == 0) {
                if (onAdsListenner != null) {
                    onAdsListenner.onRetryVideoReward();
                }
            } else {
                if (onAdsListenner != null) {
                    onAdsListenner.onUnlockFeatures();
                }
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // The failed ad is dropped, and no replacement load starts here.
            mRewardedInterVideoAdPreLoad = null;
            if (onAdsListenner != null) {
                onAdsListenner.onRewardedVideoAdLoadedFail();
                onAdsListenner = null;
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
        }
    };

    /**
     * The listener must be non-null, since every early branch calls it directly. The purchase
     * check runs before the network check, so a purchasing user is unlocked even when offline.
     */
    public void loadAndShowNow(RewardedVideoListener listener) {
        this.onAdsListenner = listener;
        if (AdsTestUtils.isInAppPurchase(activity)) {
            onAdsListenner.onUnlockFeatures();
            onAdsListenner = null;
            return;
        }
        if (activity == null || !NetworkUtil.isNetworkConnect(activity)) {
            onAdsListenner.onRewardedVideoAdLoadedFail();
            onAdsListenner = null;
            return;
        }
        if (mRewardedInterVideoAdPreLoad != null) {
            // Set before show so dismissal and show failure reach the callback above.
            mRewardedInterVideoAdPreLoad.setFullScreenContentCallback(mFullScreenContentCallback);
            mRewardedInterVideoAdPreLoad.show(activity, rewardCallBack);
            mRewardedInterVideoAdPreLoad.setOnPaidEventListener(value -> {
                // If the cached field has already been set to null, for example on dismissal, the
                // revenue event is skipped.
                if (mRewardedInterVideoAdPreLoad != null && mRewardedInterVideoAdPreLoad.getAdUnitId() != null) {
                    AllAdsRevenueTracking.setRevenueAdmobEvent(
                            activity,
                            mRewardedInterVideoAdPreLoad.getResponseInfo().getLoadedAdapterResponseInfo(),
                            value,
                            "REWARDED_INTERSTITIAL",
                            mRewardedInterVideoAdPreLoad.getAdUnitId()
                    );
                }
            });
        } else {
            finishLoadAds = false;
            // Nothing preloaded: failure is reported immediately, and the listener is cleared so a
            // preload still in flight can't report to it again.
            onAdsListenner.onRewardedVideoAdLoadedFail();
            onAdsListenner = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAdDestroy() {
        // Drops the cached ad reference; the listener field is left unchanged.
        mRewardedInterVideoAdPreLoad = null;
    }
}
