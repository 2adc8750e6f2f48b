/*
 * Callbacks for a rewarded video: unlock, failed load, or retry.
 */
package com.core.adslib.sdk;

public interface RewardedVideoListener {
    void onUnlockFeatures();

    void onRewardedVideoAdLoadedFail();

    void onRetryVideoReward();
}
