/*
 * Loads one splash interstitial, caches it in a process-wide singleton, and shows it when the
 * splash screen asks. loadAd starts a request only when none is in flight and no ad is cached, and
 * its callback stores the ad and moves statusInter through the Type_ codes. onShowSplash does one
 * of three things: it skips straight to the caller's next action, returns silently while the ad is
 * still loading, or attaches callbacks and shows the ad on a resumed activity. AppOpenManager's
 * showing flag is set and cleared here, and a splash show is skipped while that flag is set.
 */
package com.core.adslib.sdk.openbeta;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.core.adslib.sdk.AllAdsRevenueTracking;
import com.core.adslib.sdk.ConstantAds;
import com.core.adslib.sdk.admob.AdCallback;
import com.core.adslib.sdk.nonecopy.AdsTestUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class InterSplashManager {
    private static final String LOG_TAG = "InterSplashManager";
    private static InterSplashManager instance;
    private boolean isTimeout;
    private boolean disableAdResumeWhenClickAds = false;


    private boolean isShowLoadingSplash = false;
    InterstitialAd mInterstitialSplash;

    private InterSplashManager() {
    }

    public static InterSplashManager getInstance() {

        if (instance == null) {
            instance = new InterSplashManager();
            instance.isShowLoadingSplash = false;
        }
        return instance;
    }

    boolean isTimeDelay = false;


    private boolean openActivityAfterShowInterAds = true;

    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    private void initializeMobileAdsSdk(final Application application, final Activity activity) {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            AdsTestUtils.logs("isMobileAdsInitializeCalled: ");
            return;
        }
        MobileAds.initialize(application,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        loadAd(activity);
                    }
                });
    }

    /**
     * Holds the last load or show outcome as a Type_ code, and -1 means no request has started
     * yet. Example: a failed load sets 2, and the next loadAd may retry because 2 is not
     * Type_Loading and the cached ad is null.
     */
    private int statusInter = -1;

    private int Type_Loading = 0;
    private int Type_Load_Success = 1;
    private int Type_Load_Fail = 2;
    private int Type_Show_Success = 3;
    private int Type_Show_Fail = 4;

    public void loadAd(Activity activity) {
        // Skips the request when one is already in flight or an ad is already cached, so repeated
        // calls do not start duplicate loads.
        if (statusInter != Type_Loading && mInterstitialSplash == null) {
            statusInter = Type_Loading;
            AdRequest adRequest = new AdRequest.Builder().build();
            // Uses the first entry of the AdsTestUtils.getPopOpenAds array as the ad unit id, and
            // onShowSplash reads the same entry for revenue reporting.
            InterstitialAd.load(activity, AdsTestUtils.getPopOpenAds(activity)[0], adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialSplash = interstitialAd;
                    statusInter = Type_Load_Success;
                    AdsTestUtils.logs(LOG_TAG, "onAdLoaded");
                    if (AdsTestUtils.isIsAdsTest())
                        Toast.makeText(activity, "InterSplash onAdLoaded", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    AdsTestUtils.logs(LOG_TAG, loadAdError.getMessage());
                    mInterstitialSplash = null;
                    statusInter = Type_Load_Fail;
                    if (AdsTestUtils.isIsAdsTest())
                        Toast.makeText(activity, "InterSplash onAdFailedToLoad", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    public void onShowSplash(
            final AppCompatActivity activity,
            final AdCallback adListener
    ) {
        isShowLoadingSplash = true;
        // Sends purchasers and failed loads straight to the next screen, and isShowLoadingSplash
        // stays true on this path.
        if (AdsTestUtils.isInAppPurchase(AppContext.get().getContext()) || statusInter == Type_Load_Fail) {
            adListener.onNextAction();
            return;
        }

        // When the ad is still loading, or was cleared after a failed show, this returns with no
        // callback, so the caller must call again later, for example once
        // interstitialSplashLoadedOrFail turns true.
        if (mInterstitialSplash == null) {
            return;
        }
        if (AppOpenManager.isIsIntertialAdsShowing()) {
            return;
        }
        final String interId = AdsTestUtils.getPopOpenAds(activity)[0];
        // Keeps a local reference so the paid-event listener does not depend on the field, which
        // the callbacks below reset to null.
        final InterstitialAd shownAd = mInterstitialSplash;
        // Reports the revenue of each paid event with the shown ad's response info, under the same
        // ad unit id that was used to load the ad.
        mInterstitialSplash.setOnPaidEventListener(adValue -> AllAdsRevenueTracking.setRevenueAdmobEvent(activity, shownAd.getResponseInfo().getLoadedAdapterResponseInfo(), adValue, "INTERSTITIAL", interId));
        if (adListener != null) {
            adListener.onAdLoaded();
        }
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                AdsTestUtils.logs(LOG_TAG, "Splash onAdFailedToShowFullScreenContent: " + adError.getMessage());
                if (AdsTestUtils.isIsAdsTest())
                    Toast.makeText(activity, "InterSplash onAdFailedToShowFullScreenContent", Toast.LENGTH_SHORT).show();
                // Clears the cached ad so a later loadAd can request a fresh one, then reports the
                // error and lets the caller move on.
                mInterstitialSplash = null;
                isShowLoadingSplash = false;
                statusInter = Type_Show_Fail;
                if (adListener != null) {
                    adListener.onAdFailedToShow(adError);
                    adListener.onNextAction();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdsTestUtils.logs(LOG_TAG, " Splash:onAdDismissedFullScreenContent ");
                // Releases the shared showing flag set in onAdShowedFullScreenContent; statusInter
                // stays Type_Show_Success, so getInterSplashShowed still returns true after
                // dismissal.
                AppOpenManager.setIsIntertialAdsShowing(false);
                mInterstitialSplash = null;
                if (adListener != null)
                    adListener.onAdClosed();
                isShowLoadingSplash = false;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AdsTestUtils.logs(LOG_TAG, " Splash:onAdShowedFullScreenContent ");
                isShowLoadingSplash = false;
                statusInter = Type_Show_Success;
                // Counts the shown interstitial in the shared ConstantAds counter and marks it as
                // showing, so onShowSplash returns early until it is dismissed.
                ConstantAds.countEditor++;
                AppOpenManager.setIsIntertialAdsShowing(true);
                if (AdsTestUtils.isIsAdsTest())
                    Toast.makeText(activity, "InterSplash onAdShowedFullScreenContent", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (adListener != null)
                    adListener.onAdImpression();

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        };
        mInterstitialSplash.setFullScreenContentCallback(fullScreenContentCallback);
        // Shows only on a resumed activity; otherwise nothing happens here, the ad and its
        // callback stay attached, and a later onShowSplash call can show it.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (mInterstitialSplash != null) {
                AdsTestUtils.logs(LOG_TAG, "start show InterstitialAd " + activity.getLifecycle().getCurrentState().name() + "/" + ProcessLifecycleOwner.get().getLifecycle().getCurrentState().name());
                mInterstitialSplash.show(activity);
                isShowLoadingSplash = false;
            } else if (adListener != null) {
                adListener.onNextAction();
                isShowLoadingSplash = false;
            }
        }

    }

    /**
     * Stays true from the show until the next loadAd sets Type_Loading.
     */
    public boolean getInterSplashShowed(){
        return statusInter == Type_Show_Success;
    }

    public InterstitialAd getmInterstitialSplash() {
        return mInterstitialSplash;
    }

    /**
     * Lets the splash screen wait until onShowSplash is worth calling: true when an ad is cached
     * or the last load failed. After a failed show it returns false, because the ad is null and
     * the status is Type_Show_Fail.
     */
    public boolean interstitialSplashLoadedOrFail(){
        return mInterstitialSplash != null || statusInter == Type_Load_Fail;
    }
}
