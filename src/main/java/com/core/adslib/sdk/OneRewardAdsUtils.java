/*
 * Shows one rewarded ad for an activity and reports the outcome to a RewardedVideoListener. init
 * preloads an ad when there is no in-app purchase and the network is up. loadAndShowNow shows that
 * ad if it is ready. Otherwise it starts a load and polls on the main thread until a load callback
 * sets finishLoadAds. The reward callback records the earned amount in coins, and the dismiss
 * handler uses it to choose between unlock and retry, clears the listener and preloads the next
 * ad. The listener field carries each request's outcome and is cleared after a final report, so
 * later callbacks don't report to it again.
 */
package com.core.adslib.sdk;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.disposables.Disposable;

import com.core.adslib.sdk.nonecopy.AdsTestUtils;
import com.core.adslib.sdk.openbeta.AppContext;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.TimeUnit;

public class OneRewardAdsUtils implements LifecycleObserver {
    private Activity activity;
    /**
     * The ad waiting to be shown, or null when none is loaded; loadAds only starts a load while
     * this is null.
     */
    private RewardedAd mRewardedVideoAdPreLoad;
    /**
     * Set to true by either load callback; loadAndShowNow resets it to false before loading, and
     * its poll waits for it to turn true.
     */
    private boolean finishLoadAds;
    private String TAG = "OneRewardAdsUtils ";
    /**
     * Listener for the current show request; it is set by loadAndShowNow and set back to null once
     * a final outcome has been reported.
     */
    public RewardedVideoListener onAdsListenner;
    /**
     * Reward amount from the last show, reset to 0 when a new ad loads, so 0 after dismissal means
     * nothing was earned.
     */
    private int coins = 0;

    /**
     * The activity must be non-null here because its class name is read for the tag; registering
     * as an observer makes onAdDestroy run on ON_DESTROY.
     */
    public OneRewardAdsUtils(Activity activity, Lifecycle lifecycle) {
        this.activity = activity;
        TAG = TAG + activity.getClass().getSimpleName();
        lifecycle.addObserver(OneRewardAdsUtils.this);
    }

    /**
     * Does nothing while an ad is cached. The result arrives later through the callback, which
     * either stores the ad or reports failure.
     */
    private void loadAds() {
        if (mRewardedVideoAdPreLoad == null) {
            RewardedAd.load(
                    activity,
                    AdsTestUtils.getRewardAdsId(activity),
                    AdsTestUtils.getDefaultAdRequest(AppContext.get().getContext()),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // Marked finished on failure too, so the poll in loadAndShowNow stops
                            // and reports the failure instead of waiting.
                            finishLoadAds = true;
                            if (onAdsListenner != null) {
                                onAdsListenner.onRewardedVideoAdLoadedFail();
                                onAdsListenner = null;
                            }
                            mRewardedVideoAdPreLoad = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            super.onAdLoaded(rewardedAd);
                            mRewardedVideoAdPreLoad = rewardedAd;
                            finishLoadAds = true;
                            // A fresh ad has earned nothing yet; resetting here keeps a reward
                            // from the previous ad from unlocking features after this one.
                            coins = 0;
                        }
                    }
            );
        }
    }

    /**
     * Preload entry point. It quietly does nothing for a null activity, a user with an in-app
     * purchase, or no network.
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

    private OnUserEarnedRewardListener rewardCallBack = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // The dismiss handler treats an amount of 0 the same as no reward.
            coins = rewardItem.getAmount();
        }
    };

    private FullScreenContentCallback mFullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // A shown ad can't be shown again; emptying the cache first lets the loadAds call
            // below start a real load instead of skipping.
            mRewardedVideoAdPreLoad = null;
            // Example: the user watches to the end, a reward of 10 arrives, coins is 10 and
            // onUnlockFeatures runs. If the user closes early, coins stays 0 and
            // onRetryVideoReward runs.
            if (coins == 0) {
                if (onAdsListenner != null) {
                    onAdsListenner.onRetryVideoReward();
                }
            } else {
                if (onAdsListenner != null) {
                    onAdsListenner.onUnlockFeatures();
                }
            }
            // This request has its answer, so the reload below can't report to the listener.
            onAdsListenner = null;
            loadAds();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // Drops the failed ad so the following loadAds fetches a replacement.
            mRewardedVideoAdPreLoad = null;
            if (onAdsListenner != null) {
                onAdsListenner.onRewardedVideoAdLoadedFail();
                onAdsListenner = null;
            }
            loadAds();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
        }
    };

    /**
     * The listener must be non-null, since the early branches call it directly. The purchase check
     * comes first, so a purchasing user is unlocked even when offline.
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
        if (mRewardedVideoAdPreLoad != null) {
            // Set before show so that dismissal and show failure reach the handlers above.
            mRewardedVideoAdPreLoad.setFullScreenContentCallback(mFullScreenContentCallback);
            mRewardedVideoAdPreLoad.show(activity, rewardCallBack);
            mRewardedVideoAdPreLoad.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    // If the cached ad has already been cleared, for example by dismissal, no
                    // revenue event is recorded.
                    if (mRewardedVideoAdPreLoad != null && mRewardedVideoAdPreLoad.getAdUnitId() != null) {
                        AllAdsRevenueTracking.setRevenueAdmobEvent(
                                activity,
                                mRewardedVideoAdPreLoad.getResponseInfo().getLoadedAdapterResponseInfo(),
                                adValue,
                                "REWARDED",
                                mRewardedVideoAdPreLoad.getAdUnitId()
                        );
                    }
                }
            });
        } else {
            // Reset so the poll waits for this load's callback rather than seeing a value left
            // from an earlier load.
            finishLoadAds = false;
            loadAds();
            // Poll every 500 ms until loading has finished, then show the ad or report the failure
            Observable.interval(0L, 500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        // Kept from onSubscribe so that onNext can stop the interval from inside.
                        private Disposable pollDisposable;

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            pollDisposable = disposable;
                        }

                        @Override
                        public void onNext(Long number) {
                            // Ticks before the load finishes do nothing, and there is no timeout:
                            // polling continues until a load callback fires.
                            if (finishLoadAds) {
                                if (mRewardedVideoAdPreLoad != null) {
                                    // Captured so revenue tracking still refers to this ad after
                                    // the field is set to null on dismissal.
                                    final RewardedAd shownAd = mRewardedVideoAdPreLoad;
                                    mRewardedVideoAdPreLoad.setFullScreenContentCallback(mFullScreenContentCallback);
                                    mRewardedVideoAdPreLoad.show(activity, rewardCallBack);
                                    mRewardedVideoAdPreLoad.setOnPaidEventListener(adValue -> AllAdsRevenueTracking.setRevenueAdmobEvent(
                                            activity, shownAd.getResponseInfo().getLoadedAdapterResponseInfo(), adValue, "REWARDED", shownAd.getAdUnitId()));
                                } else {
                                    if (onAdsListenner != null) {
                                        onAdsListenner.onRewardedVideoAdLoadedFail();
                                        onAdsListenner = null;
                                    }
                                }
                                // Stopping after one show or one failure report keeps later ticks
                                // from showing or reporting again.
                                pollDisposable.dispose();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAdDestroy() {
        // Only the cached ad is dropped; the listener and any running poll are left as they are.
        mRewardedVideoAdPreLoad = null;
    }
}
