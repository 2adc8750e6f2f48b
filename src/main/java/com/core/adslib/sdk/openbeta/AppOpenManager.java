/*
 * Manages AdMob app-open ads for an Android app. It listens to both per-activity callbacks and
 * process lifecycle events, tracks the foreground activity, and decides on each return to the
 * foreground whether to show a cached app-open ad. A single cached AppOpenAd is loaded by loadAd,
 * expires after a remotely configured number of minutes, and is requested again after each
 * dismissal or failed show. On the splash screen, a progress countdown and a server config load
 * both report to handlerLoadOpenApp, which acts once per session and then tries to show the ad;
 * closing that ad opens the main activity. Show flags, counts and timestamps are static, so they
 * are shared across instances until clearDataBeforeInitSplash resets them.
 */
package com.core.adslib.sdk.openbeta;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import com.core.adslib.sdk.AllAdsRevenueTracking;
import com.core.adslib.sdk.FirebaseTracking;
import com.core.adslib.sdk.admob.AdCallback;
import com.core.adslib.sdk.nonecopy.AdsTestUtils;
import com.core.support.baselib.LoggerSync;
import com.core.support.baselib.ConfigListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class AppOpenManager
        implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    private static final String LOG_TAG = "AppOpenManager";
    private static volatile AppOpenManager INSTANCE;

    private AppOpenAd splashAdAll = null;
    /**
     * The only ad this class loads and shows. It is null until a load succeeds and is set back to
     * null when the ad is dismissed or fails to show, which is how isAdCacheAvailable learns that
     * a new load is needed.
     */
    private AppOpenAd splashAdOpen = null;
    private final Application myApplication;

    /**
     * Last activity seen by onActivityStarted or onActivityResumed while no app-open ad was
     * flagged as showing. Every show call presents the ad on this activity, and the splash and
     * main checks compare its simple class name.
     */
    private Activity currentActivity;
    /**
     * Subscription of the splash progress countdown; stopCountDown disposes it on the last tick,
     * on a stream error and at process end.
     */
    private Disposable disposableCountDown;
    private CompositeDisposable disposableCountInterSlash;
    /**
     * Holds the loading countdown's subscription and is replaced on each
     * initCountdownAppOpenLoading call.
     */
    private CompositeDisposable disposableCountAppOpen;

    private int statusHigh = -1;
    private int statusAll = -1;

    /**
     * Static load result: false after a failed load, true after a successful one and again after
     * clearDataBeforeInitSplash; read from outside through isIsAppOpenLoaded.
     */
    private static boolean isAppOpenLoaded = true;
    /**
     * Set by the first handlerLoadOpenApp call that gets past its guards, so later calls in the
     * same session return at once; only clearDataBeforeInitSplash clears it.
     */
    private static boolean isHandlerAdsOpen = false;
    private int statusOpen = -1;
    private int statusInter = -1;

    /**
     * Status codes for statusOpen; only loading and load-fail are assigned in this class.
     */
    private int Type_Loading = 0;
    private int Type_Load_Success = 1;
    private int Type_Load_Fail = 2;
    private int Type_Show_Success = 3;
    private int Type_Show_Fail = 4;
    /**
     * Epoch milliseconds of the last successful load, zero until then; the expiry check measures
     * the ad's age from here.
     */
    private long loadTime = 0;
    /**
     * True from the start of a request until its load callback runs, so loadAd calls in between do
     * not start a second request.
     */
    private boolean isLoadingAd = false;

    private long timeLoadMyServerConfig = 0;
    /**
     * The splash and main screens are configured as classes but compared only by getSimpleName
     * against currentActivity.
     */
    private Class splashActivityStart = null;
    private Class mainActivitySkip = null;

    private boolean testDevice = false;

    private boolean iap = false;



    /**
     * Static so it survives new instances; lets the splash path of onStart request the server
     * config once per session, until clearDataBeforeInitSplash sets it back to true.
     */
    private static boolean isFirstOpenSplash = true;

    /**
     * Number of app-open ads shown this session. While it is zero, checkTimeShowAppOpenAvaiable
     * skips the cooldown, so the first ad can show at once.
     */
    private static int countAppOpenShowed = 0;

    /**
     * Guards the jump to the main activity so it happens once per session; reset by
     * clearDataBeforeInitSplash.
     */
    public static boolean isOpenMainActity = false;

    /**
     * Source that last reached handlerLoadOpenApp: 0 while nothing has reported, 1 after the
     * server config succeeded, 2 after the splash countdown reached its server-delay tick without
     * a config. The value goes into the tracking event name.
     */
    private static volatile int typeLoadApi = 0;
    private static volatile boolean isLoadConfigSuccess = false;

    /**
     * Set when the app-open ad fails to load or to show. showInterSplashWhenFinishProcess only
     * tries the splash interstitial while it is true.
     */
    public boolean checkShowInterWhenAppOpenFail = false;


    private static long lastTimeShowAds = 0;

    /**
     * Cooldown base for app-open shows. It is stamped when the process stops, when an ad is about
     * to show and when one is dismissed. It is set to zero when the splash starts, so the splash
     * cooldown check passes for any ordinary delay.
     */
    public static long lastTimeShowPopOpenBeta = 0;
    public static boolean isCheckAppOpenOrInterSlashShowed = false;

    /**
     * True after the process pauses or stops. False after it resumes, or after it starts on a
     * non-splash screen. Both show methods refuse to present an ad while it is true.
     */
    public static boolean isAppHasBeenTakenToBackground = false;
    private List<Class> listActivityNotShowAds;

    /**
     * True from the moment a show is attempted until the ad is dismissed or fails to show; it
     * blocks a second show and freezes currentActivity.
     */
    private static boolean isAppOpenShowed = false;
    private static boolean isIntertialAdsShowing = false;

    // last time myserver Config was refreshed
    private static long lastTimeRefreshAPI = 0;

    /**
     * These three values are put as extras on the intent that opens the main activity.
     */
    private String pdfPath;
    private int requestCodeOnGoingNotification;
    private String pdfPathOnGoingNotification;
    /**
     * Stays false until the splash countdown's first tick, so results that reach
     * handlerLoadOpenApp earlier are only remembered in typeLoadApi.
     */
    private boolean isCanShowOpenBeta = false;

    private String mPathOther = "";

    /**
     * Ad unit id of the ad held in splashAdOpen, reported with each paid event.
     */
    private String mAppOpenIdLoadedCurrent = "";

    /**
     * Does nothing here. The constructor calls it, so any override runs before the lifecycle
     * registrations that follow.
     */
    public void initMaxAppOpen() {
    }


    /**
     * Returns true in this class; both show methods and the splash show after a load require it.
     */
    public boolean isFixAppOpenDuplicate() {
        return true;
    }

    /**
     * Registers for activity callbacks and the process lifecycle right away, so currentActivity
     * tracking starts at construction. Adding the ProcessLifecycleOwner observer has to happen on
     * the main thread.
     */
    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        listActivityNotShowAds = new ArrayList<>();
        splashActivityStart = null;
        mainActivitySkip = null;
        initMaxAppOpen();
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * LifecycleObserver methods
     */
    @Override
    public void onCreate(@NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    /**
     * Runs when the process comes to the foreground. On the splash screen it shows a still-valid
     * cached ad and starts the first config load. On any other screen it refreshes the config once
     * the refresh interval has passed, and tries to show the app-open ad when the remote resume
     * mode allows it and no interstitial is showing.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        AdsTestUtils.logs(LOG_TAG, "onMoveToBackground false: onStart");

        if (isSplashActivityName()) {
            AdsTestUtils.logs(LOG_TAG, "onStart from Splash");
            // Zero makes the cooldown check pass for the splash show.
            lastTimeShowPopOpenBeta = 0;

            // The check runs for its effect as well as for the log: with an unexpired cached ad
            // and none showing, it presents that ad on currentActivity.
            AdsTestUtils.logs(LOG_TAG, "isCacheOpenBeta " + checkCacheToShowOpenBeta());

            //Start schedule
            if (isFirstOpenSplash) {
                // GET server configuration
                scheduleLoadConfig();
                isFirstOpenSplash = false;
            }

        } else {
            // Cleared before the show attempts below, which refuse to show while it is true.
            isAppHasBeenTakenToBackground = false;
            if (isAllowRefeshConfig()) {
                scheduleLoadConfig();
            }

            if (AdsTestUtils.isInAppPurchase(AppContext.get().getContext())) {
                return;
            }

            if (isActivityNotShowAds()) {
                AdsTestUtils.logs(LOG_TAG, "onStart != Splash, beta not show");

                return;
            }

            // Remote resume mode: 1 shows on any screen, 2 shows only when the current screen is
            // the configured main activity, and any other value shows nothing.
            if (AdsTestUtils.getAllCaseShowOpenBeta()) {
                if ((AdsTestUtils.getCheck_appopen_resume(AppContext.get().getContext()) == 1) && !isIsIntertialAdsShowing()) {
                    if (currentActivity != null) {
                        showAdIfAvailable(currentActivity);
                    }

                } else if ((AdsTestUtils.getCheck_appopen_resume(AppContext.get().getContext()) == 2) && !isIsIntertialAdsShowing()) {
                    if (isMainActivityCurrentToShowAds()) {
                        if (currentActivity != null) {
                            showAdIfAvailable(currentActivity);
                        }
                    }

                }
            }

            AdsTestUtils.logs(LOG_TAG, "onStart != Splash, beta controlled, Ads showing= " + isIsIntertialAdsShowing());

        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        AdsTestUtils.logs(LOG_TAG, "onMoveToBackground: Resume false");
        isAppHasBeenTakenToBackground = false;
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        AdsTestUtils.logs(LOG_TAG, "onMoveToBackground: Pause true");
        isAppHasBeenTakenToBackground = true;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        AdsTestUtils.logs(LOG_TAG, "onMoveToBackground Stop true");
        // Stamping the moment the app leaves makes the cooldown on return count from leaving. For
        // example, with a 30 s delay, a return after 20 s shows nothing once an ad has already
        // been shown this session.
        isAppHasBeenTakenToBackground = true;

        //App Open Beta control
        lastTimeShowPopOpenBeta = System.currentTimeMillis();
    }

    /**
     * At process end it resets the splash-session state, disposes both countdowns and clears the
     * interstitial-showing flag.
     */
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        System.out.println("onDestroy App");
        clearDataBeforeInitSplash();
        this.stopCountDown();
        this.stopCountDownAppOpen();
        //clear all ads
        clearAllAds();

    }

    /**
     * Only clears the interstitial-showing flag; the cached app-open ad stays in place.
     */
    public static void clearAllAds() {
        //set state to inter
        setIsIntertialAdsShowing(false);
    }

    /**
     * Resets the splash-session statics. The next splash then loads the config once,
     * handlerLoadOpenApp may run again, and the next shown ad counts as the first, so it skips the
     * cooldown.
     */
    public void clearDataBeforeInitSplash() {

        // reset first open splash
        isOpenMainActity = false;
        isFirstOpenSplash = true;

        isLoadConfigSuccess = false;
        checkShowInterWhenAppOpenFail = false;

        setIsAppOpenShowed(false);
        isHandlerAdsOpen = false;
        setCountAppOpenShowed(0);
        isAppOpenLoaded = true;
    }

    private void showCallbackDissmissInterSplash() {
        if (currentActivity == null || mainActivitySkip == null) {
            return;
        }

        if (!isOpenMainActity) {
            isOpenMainActity = true;
            Intent i = new Intent(currentActivity, mainActivitySkip);

            i.putExtra("pdfPathFromAnotherApp", pdfPath);
            i.putExtra("REQUEST_CODE_EXTRA", requestCodeOnGoingNotification);
            i.putExtra("PDF_PATH_ON_GOING_NOTI", pdfPathOnGoingNotification);

            currentActivity.startActivity(i);
        }

    }

    /**
     * Fetches the remote config through LoggerSync. The refresh timestamp is stamped even when
     * there is no activity to load with, so the refresh interval restarts either way.
     */
    private void scheduleLoadConfig() {
        lastTimeRefreshAPI = System.currentTimeMillis();
        if (currentActivity == null) {
            return;
        }

        timeLoadMyServerConfig = System.currentTimeMillis();

        LoggerSync.loadConfig(currentActivity, new ConfigListener() {
            @Override
            public void onErrorMessage() {
                AdsTestUtils.logs("LoadConfig", "onErrorMessage");

                isLoadConfigSuccess = false;
            }

            @Override
            public void onSuccessMessage() {
                AdsTestUtils.logs("LoadConfig", "onSuccessMessage");
                // calculate time
                long timeInMilliseconds = System.currentTimeMillis() - timeLoadMyServerConfig;

                MyTracking.logEventFirebase("TIME_LOAD_SERVER_CONFIG", String.valueOf(timeInMilliseconds));

                // Success hands type 1 to handlerLoadOpenApp. Failure only clears the flag, which
                // leaves the splash countdown to report type 2 at its server-delay tick.
                isLoadConfigSuccess = true;

                //handler load app ads after load success
                handlerLoadOpenApp(1);
            }
        });
    }


    /**
     * Age test against loadTime. For example, numMinutes 0 gives a limit of 0 ms, so every ad
     * counts as expired, while numMinutes 60 allows 3600000 ms.
     */
    private boolean wasLoadTimeLessThanNMinutesAgo(long numMinutes) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerMinute = 60000L;
        return dateDifference < numMilliSecondsPerMinute * numMinutes;
    }


    /**
     * Reports only the app-open flag, not the interstitial one.
     */
    public static boolean isIsShowingAds() {
        return isAppOpenShowed;
    }

    public static void setIsAppOpenShowed(boolean value) {
        AppOpenManager.isAppOpenShowed = value;
    }

    public static boolean isIsOpenMainActity() {
        return AppOpenManager.isOpenMainActity;
    }

    public boolean isAdCacheAvailable() {
        // Expiry minutes are read from remote config on every call, so a changed value also
        // applies to the ad already cached.
        long expiryMinutes = AdsTestUtils.getTimedelay_app_open_ads(AppContext.get().getContext());

        // Check if ad exists and can be shown.
        if (this.splashAdOpen == null) {
            return false;
        } else {
            // The remote value is in minutes. For example, 4 keeps a loaded ad usable for 240000 ms after loadTime.
            boolean isAvaiable = wasLoadTimeLessThanNMinutesAgo(expiryMinutes);
            AdsTestUtils.logs(LOG_TAG, "isAdAvailable " + isAvaiable);
            return isAvaiable;
        }
    }

    /**
     * Request an ad
     */
    public void loadAd(Activity activity) {
        // Requests one app-open ad. The status is marked as loading even when the request is
        // skipped below because an ad is already loading or cached.
        statusOpen = Type_Loading;

        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoadingAd || isAdCacheAvailable()) {
            return;
        }

        isLoadingAd = true;
        // Only the first entry of the configured id array is used; it is kept so the loaded id can
        // be reported with revenue.
        String openid = AdsTestUtils.getAdmobAppOpenBeta(AppContext.get().getContext())[0];

        AdsTestUtils.logs(LOG_TAG, "loadAd: " + openid);
        AppOpenAd.load(activity, openid, AdsTestUtils.getDefaultAdRequest(activity),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        splashAdOpen = ad;

                        isAppOpenLoaded = true;
                        isLoadingAd = false;

                        mAppOpenIdLoadedCurrent = openid;

                        // Stamped here so the expiry window starts when loading completes.
                        loadTime = (new Date()).getTime();
                        FirebaseTracking.logEventFirebase(myApplication, "APPOPEN_AdLoaded_H");
                        AdsTestUtils.logs(LOG_TAG, "onAppOpenAdLoaded_H");
                        AdsTestUtils.setUserConsent(myApplication, true);
                        if (AdsTestUtils.isIsAdsTest()) {
                            Toast.makeText(activity, "onAdLoaded", Toast.LENGTH_SHORT).show();
                        }


                        splashAdOpen.setFullScreenContentCallback(new FullScreenContentCallback() {
                            /**
                             * Called when fullscreen content is dismissed.
                             */
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the reference to null so isAdAvailable() returns false.
                                splashAdOpen = null;
                                isAppOpenShowed = false;

                                AdsTestUtils.logs(LOG_TAG, "onAdDismissedFullScreenContent.");

                                //App Open Beta control
                                lastTimeShowPopOpenBeta = System.currentTimeMillis();

                                // After the ad closes, a replacement is requested at once, but
                                // only outside the EU or when the consent manager allows ad
                                // requests.
                                if (!AdsTestUtils.isNetworkCountryInEU(myApplication)
                                        || GoogleMobileAdsConsentManager.getInstance(myApplication).canRequestAds()) {
                                    AdsTestUtils.logs(LOG_TAG, "canRequestAds 2 ");
                                    loadAd(activity);
                                }

                                // On the splash screen, closing the ad is what moves the user on
                                // to the main activity.
                                showCallbackDissmissAppOpen();

                            }

                            /**
                             * Called when fullscreen content failed to show.
                             */
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Set the reference to null so isAdAvailable() returns false.
                                splashAdOpen = null;
                                isAppOpenShowed = false;
                                AdsTestUtils.setIsShowAppOpenOK(false);
                                FirebaseTracking.logEventFirebase(myApplication, "APPOPEN_AdFailedToShow");
                                AdsTestUtils.logs(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());

                                if (!AdsTestUtils.isNetworkCountryInEU(myApplication)
                                        || GoogleMobileAdsConsentManager.getInstance(myApplication).canRequestAds()) {
                                    AdsTestUtils.logs(LOG_TAG, "canRequestAds 3 ");
                                    loadAd(activity);
                                }

                                // Lets the splash interstitial take over on the next
                                // loading-countdown tick.
                                checkShowInterWhenAppOpenFail = true;
                            }

                            /**
                             * Called when fullscreen content is shown.
                             */
                            @Override
                            public void onAdShowedFullScreenContent() {
                                isAppOpenShowed = true;
                                AdsTestUtils.setIsShowAppOpenOK(true);
                                // Counting this show makes later shows wait for the resume
                                // cooldown.
                                setCountAppOpenShowedAuto();

                                AdsTestUtils.logs(LOG_TAG, "APPOPEN_AdShowed: onAdShowedFullScreenContent.");
                                // The event name ends in _SPL on the splash screen and _RES
                                // elsewhere.
                                FirebaseTracking.logEventFirebase(myApplication, "APPOPEN_AdShowed" + getNameTagShowAppOpen());
                            }
                        });


                        //count show open new
                        int countSplash = AdsTestUtils.getCountShowOpenBeta(AppContext.get().getContext());
                        // On the splash, the ad shows at once only when the stored load count has
                        // reached the first-open threshold. Example: with threshold 1, the first
                        // load sees count 0, does not show and stores 1; a later load on the
                        // splash sees 1 and shows. Every successful load raises the count, on any
                        // screen.
                        if (isSplashActivityName()) {
                            int firstOpen = AdsTestUtils.getIs_showfirst_openbeta(AppContext.get().getContext());
                            AdsTestUtils.logs(LOG_TAG, "onAppOpenAdLoaded_H: countSplash = " + countSplash + ", firstOpen: " + firstOpen);
                            if (countSplash >= firstOpen) {
                                //FIX Max App open duplicate
                                if (currentActivity != null && isFixAppOpenDuplicate()) {
                                    showAdIfSplash_AppOpenandInterOpen(currentActivity);
                                }
                            }
                            AdsTestUtils.setCountShowOpenBeta(AppContext.get().getContext(), countSplash + 1);
                        } else {
                            AdsTestUtils.setCountShowOpenBeta(AppContext.get().getContext(), countSplash + 1);
                            AdsTestUtils.logs(LOG_TAG, "onAppOpenAdLoaded_H: !SplashScreen");
                        }

                    }


                    /**
                     * Called when an app open ad has failed to load.
                     *
                     * @param loadAdError the error.
                     */
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        statusOpen = Type_Load_Fail;
                        isLoadingAd = false;
                        isAppOpenLoaded = false;
                        FirebaseTracking.logEventFirebase(myApplication, "APPOPEN_AdFailedToLoad_H");
                        AdsTestUtils.logs(LOG_TAG, "onAppOpenAdFailedToLoad_H");
                        if (AdsTestUtils.isIsAdsTest()) {
                            Toast.makeText(activity, "onAppOpenAdFailedToLoad_H", Toast.LENGTH_SHORT).show();
                        }
                        // Same fallback flag as a failed show: with no ad loaded, the splash
                        // interstitial may run instead.
                        checkShowInterWhenAppOpenFail = true;
                    }
                });
    }


    /**
     * ActivityLifecycleCallback methods
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AdsTestUtils.logs(LOG_TAG, "onActivityCreated " + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Activities starting while an app-open ad is flagged as showing do not replace
     * currentActivity, so the show and navigation code keep using the app's own screen.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        AdsTestUtils.logs(">> onActivityStarted: " + activity);
        if (!isIsShowingAds()) {
            currentActivity = activity;
        }
    }

    /**
     * Same rule as onActivityStarted.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (!isIsShowingAds()) {
            currentActivity = activity;
        }
        AdsTestUtils.logs(LOG_TAG, "onActivityResumed " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AdsTestUtils.logs(LOG_TAG, "onActivityStopped " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AdsTestUtils.logs(LOG_TAG, "onActivityPaused " + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        AdsTestUtils.logs(LOG_TAG, "onActivitySaveInstanceState " + activity.getLocalClassName());
    }

    public static boolean isAppIsInBackground() {
        return isAppHasBeenTakenToBackground;
    }

    public static void setIsAppHasBeenTakenToBackground(boolean value) {
        AppOpenManager.isAppHasBeenTakenToBackground = value;
    }

    /**
     * Shows the ad if one isn't already shown.
     */
    public void showAdIfAvailable(@NonNull final Activity activity) {

        if (!AdsTestUtils.isOnApplovinOpenSplash(activity)) {
            isSplashActivityName();
        }


        //App Open Beta control
        if (!checkTimeShowAppOpenAvaiable(lastTimeShowPopOpenBeta)) {
            AdsTestUtils.logs(LOG_TAG, "TimeShowAppOpen MAX NotAvaiable.");
            return;
        }


        // Delegates, after the cooldown check above, with a listener that only logs; the listener
        // fires only when no cached ad is ready.
        showAdIfAvailable(
                activity,
                new OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {
                        // Empty because the user will go back to the activity that shows
                        // the ad.
                        AdsTestUtils.logs("Empty because the user will go back to the activity that shows the ad");
                    }
                });
    }


    /**
     * Cooldown test. While no ad has been shown this session it passes at once. Otherwise, with a
     * remote delay of 30 s and a last stamp of T, it fails at T+20000 ms and passes at T+30000 ms.
     */
    private boolean checkTimeShowAppOpenAvaiable(long lastTimeShowAdsOpen) {
        if (getCountAppOpenShowed() <= 0) {
            return true;
        }
        long delaySeconds = AdsTestUtils.getTimedelay_appopen_resume(AppContext.get().getContext());
        return (System.currentTimeMillis() - lastTimeShowAdsOpen >= (delaySeconds * 1000));
    }

    /**
     * Returns true when a cached, unexpired ad exists and none is showing, after first trying to
     * show it on currentActivity. The try is skipped when currentActivity is null, but true is
     * still returned.
     */
    private boolean checkCacheToShowOpenBeta() {
        if (AdsTestUtils.isInAppPurchase(AppContext.get().getContext())) {
            return false;
        }

        if (AdsTestUtils.getAllCaseShowOpenBeta()) {
            if (!isAppOpenShowed && isAdCacheAvailable()) {
                if (currentActivity != null) {
                    showAdIfSplash_AppOpenandInterOpen(currentActivity);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Returns false on every path; its only effect is the splash show attempt.
     */
    private boolean checkAndShowOpenBeta() {
        if (AdsTestUtils.isInAppPurchase(AppContext.get().getContext())) {
            return false;
        }

        if (AdsTestUtils.getAllCaseShowOpenBeta()) {
            if (currentActivity != null) {
                showAdIfSplash_AppOpenandInterOpen(currentActivity);
            }
        }

        return false;
    }


    /**
     * Drives the splash progress as 100 equal ticks over the remote splash delay, clamped to 3..15
     * seconds. For example, a delay of 5 gives 5000 / 100 = 50 ms per tick. Each tick also feeds
     * handlerLoadOpenApp, and the last tick disposes the stream and reports completion.
     */
    public void setProgressBarView(final MySplashProgressListenner progressListenner) {
        int splash_delay = AdsTestUtils.getSplash_delay(AppContext.get().getContext());
        // Check value
        if (splash_delay <= 3) {
            splash_delay = 3;
        } else if (splash_delay >= 15) {
            splash_delay = 15;
        }

        final int countTime = (splash_delay * 1000) / 100;
        if (progressListenner != null) {
            progressListenner.onStartProgess(100);
        }

        // Tick index at which a missing server config is logged and type 2 reported; for example,
        // 3000 becomes tick 30. A value of 10000 or more gives a tick past 99, which is never
        // reached.
        final long delay_server = AdsTestUtils.getTimedelay_myserver(AppContext.get().getContext()) / 100;

        final long countDownStart = System.currentTimeMillis();
        // intervalRange emits 0..99, the first at once and then one every countTime ms, delivered
        // on the main thread.
        disposableCountDown = Observable.intervalRange(0, 100L, 0, countTime, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(final Long tick) {

                        if (progressListenner != null) {
                            progressListenner.onUpdateProgress(tick.intValue());

                        }

                        //max delay_server logs firebase data when done
                        AdsTestUtils.logs("SplashActivity", "CountDown " + tick.intValue());
                        if (tick.intValue() == delay_server) {

                            AdsTestUtils.logs("SplashActivity", "start " + tick.intValue() + " ,times: " + countTime);
                            if (isLoadConfigSuccess) {
                                MyTracking.logEventFirebase("CASE_LOAD_CONFIG_TRUE");
                            } else {
                                MyTracking.logEventFirebase("CASE_LOAD_CONFIG_FALSE");

                                //timer started with the countdown
                                long timeInMilliseconds = System.currentTimeMillis() - countDownStart;
                                MyTracking.logEventFirebase("TIME_LOAD_FIREBASE_CONFIG", String.valueOf(timeInMilliseconds));


                                handlerLoadOpenApp(2);
                            }
                        }

                        // From the first tick on, handlerLoadOpenApp may proceed. The type passed
                        // below is the last one stored, for example 1 when the config succeeded
                        // before the first tick.
                        isCanShowOpenBeta = true;

                        //handler load app ads
                        handlerLoadOpenApp(typeLoadApi);

                        // done
                        if (tick.intValue() >= 99) {
                            AdsTestUtils.logs("SplashActivity", "finish  ALL");

                            stopCountDown();

                            if (progressListenner != null) {
                                progressListenner.onFinishProgress();

                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a stream error the countdown is disposed without telling the
                        // listener.
                        stopCountDown();
                        AdsTestUtils.logs(LOG_TAG, "Throwable");
                    }
                });
    }

    /**
     * Records the reporting source before checking isCanShowOpenBeta, so a result that arrives
     * before the countdown starts is kept for the first tick. Once past both guards it acts once
     * per session: it logs the source and tries the splash app-open show.
     */
    private void handlerLoadOpenApp(int type) {

        if (isHandlerAdsOpen) {
            return;
        }

        typeLoadApi = type;

        if (!isCanShowOpenBeta) {
            return;
        }

        isHandlerAdsOpen = true;

        //CASE type 0(beta loading) , 1(api), 2(firebase)
        String log = "LOAD_CONFIG_SUCCESS_WITH_TYPE" + AppOpenManager.typeLoadApi;

        MyTracking.logEventFirebase(log);
        if (AppOpenManager.typeLoadApi == 0) {
            MyTracking.logEventFirebase("CASE_LOAD_CONFIG_DEFAULT_0_CHECK_" + AdsTestUtils.getIsmyads(AppContext.get().getContext()));
        }

        AdsTestUtils.logs("LoadConfig", log);


        checkAndShowOpenBeta();
    }

    /**
     * The remote reload value is in units of 10 minutes, so 3 means 1800000 ms. Before any refresh
     * the stamp is 0, so the first check passes.
     */
    public static boolean isAllowRefeshConfig() {

        return (System.currentTimeMillis() - lastTimeRefreshAPI) > (AdsTestUtils.getTime_reload_api(AppContext.get().getContext()) * 600000L);
    }

    /**
     * Runs a ten-step loading countdown that lasts the remote firebase delay plus 4000 ms; for
     * example, 2000 gives 6000 ms with a tick every 600 ms. Each tick sets the bar to tick * 10 (0
     * to 90), informs the listener and offers the splash interstitial. Completion or an error
     * calls onCountdownComplete and disposes the stream.
     */
    public void initCountdownAppOpenLoading(
            final Activity activity,
            final ProgressBar progressBar,
            final AdCallback adCallback,
            final OnCountdownAppOpenListener listenner) {

        final long countDownTime = AdsTestUtils.getTimedelay_firebase(AppContext.get().getContext()) + 4000;
        // A fresh CompositeDisposable each call, since a disposed one disposes anything added to
        // it straight away.
        disposableCountAppOpen = new CompositeDisposable();
        long countTick = countDownTime / 10;
        // Only a negative remote delay takes this path: the listener completes at once and no
        // stream starts.
        if (countDownTime < 4000) {
            AdsTestUtils.logs("countdownOpenBeta <0");
            listenner.onCountdownComplete();

            return;
        }

        listenner.onCountdownStart(countDownTime);

        Observable<Long> observable = Observable.intervalRange(0, 10, 0, countTick, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());

        disposableCountAppOpen.add(observable.subscribe(tick -> {
                    AdsTestUtils.logs("countdownOpenBeta Loading " + tick);
                    if (progressBar != null) {
                        progressBar.setProgress((int) (tick * 10));
                    }
                    // Call the listener's updateProgress method to update the UI.
                    listenner.updateProgress(tick);

                    if (tick >= countDownTime) {
                        // Call the listener's onCountdownComplete method to indicate that the countdown is complete.
                        listenner.onCountdownComplete();
                        stopCountDownAppOpen();
                    }

                    showInterSplashWhenFinishProcess(activity, adCallback);
                },
                error -> {
                    AdsTestUtils.logs("countdownOpenBeta Error");
                    listenner.onCountdownComplete();
                    stopCountDownAppOpen();
                },
                () -> {
                    AdsTestUtils.logs("countdownOpenBeta Finish");
                    listenner.onCountdownComplete();
                    stopCountDownAppOpen();
                }));
    }

    /**
     * Builder-style setters return this for chaining.
     */
    public AppOpenManager setTestDevice(boolean value) {
        testDevice = value;
        return this;
    }

    public AppOpenManager setIap(boolean value) {
        iap = value;
        return this;
    }

    public boolean isIap() {
        return iap;
    }


    private void setTestDevice() {
        List<String> listDevice = AdsTestUtils.getTestDevice(myApplication);

        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(listDevice)
                        .build();

        MobileAds.setRequestConfiguration(configuration);
    }

    /**
     * Appends to the excluded-screen list. Repeated calls add up and duplicates are kept; null or
     * empty input changes nothing.
     */
    public AppOpenManager setListActivityNotShowAds(Class... value) {

        if (value == null || value.length == 0) {
            return this;
        }

        listActivityNotShowAds.addAll(Arrays.asList(value));
        return this;
    }

    /**
     * Matches by simple class name, so a screen in another package with the same simple name is
     * excluded too.
     */
    private boolean isActivityNotShowAds() {
        String classNameCurrent = currentActivity.getClass().getSimpleName();

        for (Class anActivity : listActivityNotShowAds) {
            if (TextUtils.equals(classNameCurrent, anActivity.getSimpleName())) {
                AdsTestUtils.logs("AppOpenAds", "isActivityNotShowAds: true");
                return true;
            }
        }

        return false;
    }

    /**
     * Null is ignored, so once a main screen is set it cannot be cleared through here.
     */
    public AppOpenManager setMainActivityName(Class classValue) {
        if (classValue == null) return this;

        mainActivitySkip = classValue;
        return this;
    }

    public AppOpenManager setSplashActivityName(Class classValue) {
        if (classValue == null) return this;

        splashActivityStart = classValue;
        return this;
    }

    private boolean isMainActivityCurrentToShowAds() {
        if (currentActivity == null) {
            return false;
        }
        String mainActivityCurrentName = currentActivity.getClass().getSimpleName();

        // check whether the current activity is the Main Activity
        return (getMainActivitySkip() != null && TextUtils.equals(mainActivityCurrentName, getMainActivitySkip().getSimpleName()));
    }

    /**
     * False while either the current activity or the splash class is unknown.
     */
    private boolean isSplashActivityName() {

        return (currentActivity != null && splashActivityStart != null
                && TextUtils.equals(currentActivity.getClass().getSimpleName(), splashActivityStart.getSimpleName()));
    }


    /**
     * Shows the splash interstitial only when all of these hold: the current screen is the splash,
     * remote config allows it, the activity is an AppCompatActivity, and the interstitial has
     * either loaded or failed.
     */
    private void checkToShowInterSplash(Activity activity, AdCallback adCallback) {

        if (!isSplashActivityName()) return;

        if (!AdsTestUtils.getAllCaseShowInterSplash()) {
            return;
        }

        if (activity instanceof AppCompatActivity) {
            if (!isSplashActivityName()) {
                return;
            }

            if (InterSplashManager.getInstance().interstitialSplashLoadedOrFail()) {
                InterSplashManager.getInstance().onShowSplash(((AppCompatActivity) activity), adCallback);
            }

        }
    }

    /**
     * Called on each loading-countdown tick; acts only after the app-open ad has failed to load or
     * show.
     */
    public void showInterSplashWhenFinishProcess(Activity activity, AdCallback adCallback) {
        if (checkShowInterWhenAppOpenFail) {
            if (activity != null) {
                checkToShowInterSplash(activity, adCallback);
            }
        }
    }


    /**
     * Disposing an already disposed subscription has no effect in RxJava, so these can be called
     * from any path.
     */
    public void stopCountDown() {
        if (disposableCountDown != null) {
            disposableCountDown.dispose();
        }
    }

    public void stopCountDownAppOpen() {
        if (disposableCountAppOpen != null) {
            disposableCountAppOpen.dispose();
        }
    }


    public String getmPathOther() {
        return mPathOther;
    }

    public void setmPathOther(String pathOther) {
        this.mPathOther = pathOther;
    }

    public void setPdfPath(String path) {
        this.pdfPath = path;
    }

    public String getPdfPath() {
        return this.pdfPath;
    }

    public void setRequestCodeOnGoingNotification(int request_code) {
        requestCodeOnGoingNotification = request_code;
    }

    public int getRequestCodeOnGoingNotification() {
        return requestCodeOnGoingNotification;
    }

    public void setPdfPathOnGoingNotification(String path) {
        this.pdfPathOnGoingNotification = path;
    }

    public String getPdfPathOnGoingNotification() {
        return this.pdfPathOnGoingNotification;
    }

    public Class getMainActivitySkip() {
        return mainActivitySkip;
    }

    public static int getCountAppOpenShowed() {
        return countAppOpenShowed;
    }

    public static void setCountAppOpenShowed(int value) {
        countAppOpenShowed = value;
    }

    /**
     * Called from the show callback of each app-open ad.
     */
    public static void setCountAppOpenShowedAuto() {
        countAppOpenShowed++;
    }

    public static long getLastTimeShowAds() {
        return lastTimeShowAds;
    }

    public static void setLastTimeShowAds(long value) {
        AppOpenManager.lastTimeShowAds = value;
    }

    public static boolean isIsIntertialAdsShowing() {
        return isIntertialAdsShowing;
    }

    public static void setIsIntertialAdsShowing(boolean value) {
        isIntertialAdsShowing = value;
    }


    public static boolean isIsAppOpenLoaded() {
        return isAppOpenLoaded;
    }

    public String getNameTagShowAppOpen() {
        String suffix = "_RES";
        if (isSplashActivityName()) {
            suffix = "_SPL";
        }

        return suffix;
    }

    /**
     * Main resume-path show. The listener is called only when no unexpired ad is cached, and a
     * load is then started on the given activity. Otherwise, after the cooldown, purchase,
     * showing-flag and foreground checks, the ad is shown on currentActivity rather than on the
     * given activity.
     */
    public void showAdIfAvailable(@NonNull final Activity activity, @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
        // If the app open ad is already showing, do not show the ad again.
        if (isAppOpenShowed) {
            AdsTestUtils.logs(LOG_TAG, "The app open ad is already showing.");
            return;
        }

        // If the app open ad is not available yet, invoke the callback then load the ad.
        if (!isAdCacheAvailable()) {
            AdsTestUtils.logs(LOG_TAG, "The app open ad is not ready yet.");
            onShowAdCompleteListener.onShowAdComplete();
            if (!AdsTestUtils.isNetworkCountryInEU(myApplication)
                    || GoogleMobileAdsConsentManager.getInstance(myApplication).canRequestAds()) {
                AdsTestUtils.logs(LOG_TAG, "canRequestAds 1 ");
                loadAd(activity);
            }
            return;
        }

        AdsTestUtils.logs(LOG_TAG, "Will show ad.");

        // Check time show AppOpenBeta OK, re-calculator timeout call
        if (!checkTimeShowAppOpenAvaiable(lastTimeShowPopOpenBeta)) {
            AdsTestUtils.logs(LOG_TAG, "TimeShowAppOpen NotAvaiable.");
            return;
        }

        if (AdsTestUtils.isInAppPurchase(AppContext.get().getContext())) {
            return;
        }

        if (isAppOpenShowed) {
            return;
        }

        if (currentActivity == null) return;

        if (AdsTestUtils.getAllCaseShowOpenBeta()) {

            // Requires the app to be in the foreground and the remote force-show flag for this app
            // to be on.
            if (!isAppHasBeenTakenToBackground
                    && AdsTestUtils.isFoceShowOpenBetaByApp(AppContext.get().getContext())
            ) {
                //FIX Max App open duplicate
                if (currentActivity != null && isFixAppOpenDuplicate()) {
                    // Stamp and flag are set before show, so the cooldown starts now and activity
                    // callbacks raised by the ad do not replace currentActivity.
                    lastTimeShowPopOpenBeta = System.currentTimeMillis();

                    setIsAppOpenShowed(true);

                    // The paid listener keeps this ad in its own reference, because splashAdOpen
                    // is set to null on dismissal and may hold a newer ad by the time an event
                    // arrives.
                    final AppOpenAd shownAd = splashAdOpen;
                    splashAdOpen.show(currentActivity);

                    // Set the onPaidEventListener to track revenue
                    splashAdOpen.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            AllAdsRevenueTracking.setRevenueAdmobEvent(currentActivity,
                                    shownAd.getResponseInfo().getLoadedAdapterResponseInfo(),
                                    adValue,
                                    "APP_OPEN",
                                    mAppOpenIdLoadedCurrent);
                        }
                    });
                }

            } else {
                AdsTestUtils.logs(LOG_TAG, "Will not show ad By App have MoveToBackground");
            }

        }
    }


    /**
     * Splash-path version of the show. It checks the cooldown before anything else, calls no
     * listener, and starts the load with currentActivity when no unexpired ad is cached.
     */
    public void showAdIfSplash_AppOpenandInterOpen(@NonNull final Activity activity) {

        //App Open Beta control
        if (!checkTimeShowAppOpenAvaiable(lastTimeShowPopOpenBeta)) {
            AdsTestUtils.logs(LOG_TAG, "TimeShowAppOpen MAX NotAvaiable.");
            return;
        }

        // If the app open ad is already showing, do not show the ad again.
        if (isAppOpenShowed) {
            AdsTestUtils.logs(LOG_TAG, "The app open ad is already showing.");
            return;
        }

        // If the app open ad is not available yet, load the ad.
        if (!isAdCacheAvailable()) {
            AdsTestUtils.logs(LOG_TAG, "The app open ad is not ready yet.");
            if (!AdsTestUtils.isNetworkCountryInEU(myApplication)
                    || GoogleMobileAdsConsentManager.getInstance(myApplication).canRequestAds()) {
                AdsTestUtils.logs(LOG_TAG, "canRequestAds 1 ");
                loadAd(currentActivity);
            }

            return;
        }

        AdsTestUtils.logs(LOG_TAG, "Will show ad.");

        // Check time show AppOpenBeta OK
        if (!checkTimeShowAppOpenAvaiable(lastTimeShowPopOpenBeta)) {
            AdsTestUtils.logs(LOG_TAG, "TimeShowAppOpen NotAvaiable.");
            return;
        }

        if (AdsTestUtils.isInAppPurchase(AppContext.get().getContext())) {
            return;
        }

        if (isAppOpenShowed) {
            return;
        }
        if (currentActivity == null) return;

        if (AdsTestUtils.getAllCaseShowOpenBeta()) {

            if (!isAppHasBeenTakenToBackground
                    && AdsTestUtils.isFoceShowOpenBetaByApp(AppContext.get().getContext())
            ) {
                //FIX Max App open duplicate
                if (currentActivity != null && isFixAppOpenDuplicate()) {
                    lastTimeShowPopOpenBeta = System.currentTimeMillis();

                    setIsAppOpenShowed(true);

                    final AppOpenAd shownAd = splashAdOpen;
                    splashAdOpen.show(currentActivity);

                    // Set the onPaidEventListener to track revenue
                    splashAdOpen.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            AllAdsRevenueTracking.setRevenueAdmobEvent(currentActivity,
                                    shownAd.getResponseInfo().getLoadedAdapterResponseInfo(),
                                    adValue,
                                    "APP_OPEN",
                                    mAppOpenIdLoadedCurrent);
                        }
                    });

                }
            } else {
                AdsTestUtils.logs(LOG_TAG, "Will not show ad By App have MoveToBackground");
            }
        }
    }

    /**
     * After an app-open ad closes, leaves the splash for the main activity once per session,
     * passing the same three extras plus the action "AppOpen". It does nothing off the splash
     * screen or while either activity is unknown.
     */
    public void showCallbackDissmissAppOpen() {
        if (currentActivity == null || mainActivitySkip == null || !isSplashActivityName()) {
            return;
        }

        if (!isOpenMainActity) {
            isOpenMainActity = true;

            Intent i = new Intent(currentActivity, mainActivitySkip);

            i.putExtra("pdfPathFromAnotherApp", pdfPath);
            i.putExtra("REQUEST_CODE_EXTRA", requestCodeOnGoingNotification);
            i.putExtra("PDF_PATH_ON_GOING_NOTI", pdfPathOnGoingNotification);

            i.setAction("AppOpen");
            currentActivity.startActivity(i);
            // As the splash's own navigation does, so Back from the next screen doesn't return to it.
            currentActivity.finish();
        }

    }


}
