/*
 * Runs a splash screen that gates ads on consent, drives a progress bar from the app-open manager,
 * and then routes to the main activity. onCreate sets up the layout, and the caller then invokes
 * initSplashView with a progress bar. For users whose network country is in the EU, consent is
 * gathered first; otherwise progress starts at once. The Mobile Ads SDK is initialized at most
 * once per activity, and an ad is loaded through the application. Progress callbacks show a splash
 * interstitial and call directToMainActivity. Navigation depends on static AppOpenManager flags
 * and on onResume, which retries the route after a return from the background.
 */
package com.core.adslib.sdk.openbeta;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.core.adslib.sdk.admob.AdCallback;
import com.core.adslib.sdk.nonecopy.AdsIdConstants;
import com.core.adslib.sdk.nonecopy.AdsTestUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import com.obvenor.contactwallpaper.R;

public class SplashBaseActivity extends AppCompatActivity {

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Becomes true on the first directToMainActivity call and stays true. It lets back presses
     * through and lets onResume finish a route that was interrupted.
     */
    private boolean isDirectedToMainActivity = false;
    private static final String LOG_TAG = "SplashBaseActivity";

    private ProgressBar progressBar;
    /**
     * Both consent step 1 and step 2 may call this, so the guard below makes sure only the first
     * call reaches MobileAds.initialize.
     */
    private void initializeMobileAdsSdk() {

        // getAndSet flips the flag atomically and returns the old value. A second call therefore
        // sees true and returns early, even if it comes from the consent callback after step 2
        // already ran.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            AdsTestUtils.logs("isMobileAdsInitializeCalled: ");
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    // Test-device configuration, muting and zero volume are applied before the ad
                    // load below, so that the first request already uses them. The cast requires
                    // the activity's Application to be a BaseOpenApplication.
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                        // Register the test devices that should receive test ads.
                        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                                .setTestDeviceIds(Arrays.asList("58EF7E38CDD56F54909097D2572DD808", "A98487CD7D9FBB13C3F1799FB43D6988"))
                                .build());
                        MobileAds.setAppMuted(true);
                        MobileAds.setAppVolume(0f);
                        // Load an ad.
                        ((BaseOpenApplication) getApplication()).loadAd(SplashBaseActivity.this);

                    }
                });

    }

    /**
     * The splash manager's data is reset before a new listener and consent flow are attached. The
     * progress bar passed in is the one the listener updates.
     */
    public void initSplashView(ProgressBar view) {

        BaseOpenApplication.getAppOpenManager().clearDataBeforeInitSplash();

        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());

        // Only EU network countries wait for the consent flow before progress starts. Everywhere
        // else, progress starts right away in the else branch.
        if(AdsTestUtils.isNetworkCountryInEU(getApplicationContext())) {
            // step 1
            googleMobileAdsConsentManager.gatherConsentRechecktoShow(
                    this,
                    AdsIdConstants.Admob_APP_ID,
                    consentError -> {
                        if (consentError != null) {
                            // Consent not obtained in current session.
                            AdsTestUtils.logs(LOG_TAG,
                                    String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                        }

                        // Progress starts whether consent succeeded or failed. A consent error is
                        // only logged.
                        setProcessingforSplash(view);

                        if (googleMobileAdsConsentManager.canRequestAds()
                                || !AdsTestUtils.isNetworkCountryInEU(getApplicationContext())) {
                            AdsTestUtils.logs("initializeMobileAdsSdk from step1");
                            initializeMobileAdsSdk();
                        }
                        AdsTestUtils.logs("canRequestAds  from step1 " + googleMobileAdsConsentManager.canRequestAds());
                    });
        } else {
            setProcessingforSplash(view);
        }


        // Step 2 runs immediately, without waiting for the consent callback. Outside the EU the
        // condition is always true. Inside the EU it is true only when canRequestAds already
        // reports true, for example from consent stored earlier.
        if (googleMobileAdsConsentManager.canRequestAds()
                || !AdsTestUtils.isNetworkCountryInEU(getApplicationContext())) {
            AdsTestUtils.logs("initializeMobileAdsSdk from step2");
            AdsTestUtils.logs(LOG_TAG, "canRequestAds 5 ");
            initializeMobileAdsSdk();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the splash is still counting, and passes through only once an ad
        // is showing or navigation has begun.
        if (AppOpenManager.isIsShowingAds() || isDirectedToMainActivity) {
            super.onBackPressed();
        }
    }

    public void directToMainActivity() {
        isDirectedToMainActivity = true;
        // If the app is in the background, navigation is deferred, and onResume later routes using
        // isDirectedToMainActivity. If the main activity is already flagged as open, it is shown
        // directly while in the foreground.
        if (AppOpenManager.isAppIsInBackground()
                || AppOpenManager.isIsOpenMainActity()) {

            AdsTestUtils.logs(LOG_TAG, "Splash Dispose Error");
            if (!AppOpenManager.isAppIsInBackground()) {
                showMainActivity();
            }
            return;
        }

        // While an app-open ad is on screen, this returns without navigating. onResume, after the
        // ad closes, is then the path that continues.
        if (BaseOpenApplication.getAppOpenManager() != null
                && AppOpenManager.isIsShowingAds()) {
            AdsTestUtils.logs(LOG_TAG, "AppOpen isIsShowingAd TRUE");
            return;
        }
        AdsTestUtils.logs(LOG_TAG, "AppOpen only 1 show open normal");

        if (!AppOpenManager.isAppIsInBackground()) {
            showMainActivity();
        }
    }

    /**
     * Nothing happens when no main activity class has been registered with the manager. The splash
     * then stays open.
     */
    private void showMainActivity() {

        if (BaseOpenApplication.getAppOpenManager().getMainActivitySkip() != null) {
            Intent i = new Intent(this, BaseOpenApplication.getAppOpenManager().getMainActivitySkip());
            startActivity(i);
            finish();
        }
    }

    // Guards against initializing the Mobile Ads SDK more than once.
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdsTestUtils.logs(LOG_TAG, "Splash onCreate");

        setContentView(R.layout.activity_splash);


        progressBar = findViewById(R.id.splashProgress);
        // The range 0–100 matches the 90 threshold used in onUpdateProgress.
        // setProcessingforSplash may replace this maximum through onStartProgess.
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdsTestUtils.logs(LOG_TAG, "Splash onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsTestUtils.logs(LOG_TAG, "Splash OnPause");
        // The static flag lets onFinishProgress tell that the splash was left before the countdown
        // ended.
        AppOpenManager.setIsAppHasBeenTakenToBackground(true);

    }

    /**
     * Set when the countdown finishes. It is only written here and not read within this class.
     */
    private boolean isCountdownSplashFinish = false;
    /**
     * Set when the countdown finishes while the app is backgrounded. onResume then navigates
     * immediately.
     */
    private boolean isFixSplashPending = false;

    @Override
    protected void onResume() {
        super.onResume();
        AdsTestUtils.logs(LOG_TAG, "Splash OnResume");

        AppOpenManager.setIsAppHasBeenTakenToBackground(false);

        // While an ad is showing, navigation waits for its close callback instead.
        if (BaseOpenApplication.getAppOpenManager() != null
                && AppOpenManager.isIsShowingAds()) {
            AdsTestUtils.logs(LOG_TAG+" isIsShowingAd");
            return;
        }

        // When the all-case flag is false, onResume only resumes a route that has already started.
        // It does not start one.
        if (!AdsTestUtils.getAllCaseShowOpenBeta()) {
            if (AppOpenManager.isIsOpenMainActity()
                    || isDirectedToMainActivity) {
                showMainActivity();
            }
            return;
        }

        AdsTestUtils.logs(LOG_TAG + " fail this case"
                + AppOpenManager.isIsAppOpenLoaded() + " >"
                + AppOpenManager.isIsOpenMainActity() + " >"
                + isDirectedToMainActivity);

        // Without a loaded app-open ad, there is nothing to wait for, so an already-started route
        // is completed.
        if (!AppOpenManager.isIsAppOpenLoaded()) {
            if (AppOpenManager.isIsOpenMainActity()
                    || isDirectedToMainActivity) {
                showMainActivity();
            }
            return;
        }
        if (isFixSplashPending) {
            showMainActivity();
            return;
        }
    }

    private void setProcessingforSplash(ProgressBar view) {

        // The manager owns the countdown and calls back into this listener. That is the only way
        // the progress bar and navigation advance here.
        BaseOpenApplication.getAppOpenManager().setProgressBarView(new MySplashProgressListenner() {

            @Override
            public void onStartProgess(int max) {
                if (view != null) {
                    view.setMax(max);
                    view.setProgress(0);
                }
            }

            @Override
            public void onUpdateProgress(int curentProgress) {
                if (view != null) {
                    view.setProgress(curentProgress);
                }
                // From 90 onward, every progress update calls showInterSplashWhenFinishProcess.
                // Either callback then leads to directToMainActivity, whether the ad closed or was
                // skipped.
                if (curentProgress >= 90) {
                    // show interstital splash
                    BaseOpenApplication.getAppOpenManager()
                            .showInterSplashWhenFinishProcess(
                                    SplashBaseActivity.this,
                                    new AdCallback() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            directToMainActivity();
                                        }

                                        @Override
                                        public void onNextAction() {
                                            super.onNextAction();
                                            directToMainActivity();
                                        }
                                    });
                }
            }

            @Override
            public void onFinishProgress() {
                isCountdownSplashFinish = true;
                AdsTestUtils.logs(LOG_TAG, "isCountdownSplashFinish canRequestAds: " + GoogleMobileAdsConsentManager.getInstance(getApplicationContext()).canRequestAds());
                if (AdsTestUtils.isNetworkCountryInEU(getApplicationContext())) {
                    // EU users go to the main activity at countdown end only if ads can be
                    // requested. Otherwise navigation is left to the interstitial callbacks.
                    if (GoogleMobileAdsConsentManager.getInstance(getApplicationContext()).canRequestAds() &&
                            GoogleMobileAdsConsentManager.getInstance(getApplicationContext()).canRequestAds()
                    ) {
                        if (!AppOpenManager.isIsOpenMainActity()) {
                            AdsTestUtils.logs(LOG_TAG, "directToMainActivity");
                            directToMainActivity();
                            isFixSplashPending = false;
                        }
                    }
                } else {
                    if (!AppOpenManager.isIsOpenMainActity()) {
                        directToMainActivity();
                        isFixSplashPending = false;
                    }
                }
                // The pending flag is set after the navigation attempt, so a countdown that ended
                // in the background is retried on the next resume.
                if (AppOpenManager.isAppHasBeenTakenToBackground) {
                    isFixSplashPending = true;
                }
            }
        });

    }
}
