/*
 * Decides whether each ad placement may run for one activity, then builds the helper that loads or
 * shows it. Every entry point first stops when the activity is missing or
 * AdsTestUtils.isInAppPurchase holds, then reads a value from the int array returned by
 * AdsTestUtils.getFlagAds. Banner and native methods create a fresh OnePublisher helper on each
 * call and give it the container. Interstitial and reward helpers are created by an init method,
 * kept in fields and reused by the matching show or reload method, so init must run first. Popup
 * show methods run a chain of checks: a per-placement count, a static ConstantAds counter modulo
 * that count, a delay since AppOpenManager.getLastTimeShowAds, and click availability. Any
 * rejection calls listener.onAdsClose so the caller can carry on, and because the counters are
 * static they are shared by every instance and by pairs of show methods.
 */
package com.core.adslib.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.core.adslib.sdk.nonecopy.AdsTestUtils;
import com.core.adslib.sdk.openbeta.AppContext;
import com.core.adslib.sdk.openbeta.AppOpenManager;
import com.core.adslib.sdk.viewcustom.OneBannerContainer;

public class AdManager {

    /**
     * Kept for the life of the instance and passed to every helper; most methods return early when
     * the activity is null.
     */
    private Activity mActivity;
    private Lifecycle mLifecycle;

    private String trackingName;

    /**
     * Set only by initPopupInApp from flag slot 8; the in-app show methods show an interstitial
     * only when it equals 1, so before that init runs it stays 0 and they just close.
     */
    private int popupType;

    /**
     * Created by initPopupInApp and shared by the discard, preview-back, preview-camera and in-app
     * show methods and by reloadAds.
     */
    private OnePublisherInterstitialAdUtils onePublisherInterstitialAdUtils;
    /**
     * Created by initPopupOpenDiscard only when flag slot 7 is 1; read by reloadAdsOpenDiscard and
     * showPopupOpenWithCacheFANTypeDiscard.
     */
    private OnePublisherInterstitialAdUtils onePublisherInterOpenAdUtils;
    /**
     * Null until initRewardAds runs; showRewardAds reports a load failure while it is null.
     */
    private OneRewardAdsUtils oneRewardAdsUtils;
    /**
     * Null until initRewardInterstitialAds runs; showRewardInterstitialAds reports a load failure
     * while it is null.
     */
    private OneRewardInterstitialAdsUtils oneRewardInterstitialAdsUtils;
    /**
     * Created by initPopupHome and read by showPopupHome and reloadPopupHome, separate from the
     * in-app helper so the two placements each hold their own interstitial.
     */
    private OnePublisherInterstitialAdUtils popupHomeAdUtils;

    private static int countShowPopupDetail = 0;

    /**
     * Set by initPopupHome from flag slot 8 apart from popupType, so the home popup gates on its
     * own copy of the type.
     */
    private int popupHomeType;


    /**
     * Replaces the container's content with myView. A view can have only one parent, so addView
     * would throw IllegalStateException if myView were still attached; the old parent is cleared
     * first, which removes all of its children, not only myView. A null container or view is a
     * no-op and leaves the container as it was, and any exception is logged instead of thrown.
     */
    public static void addMyViewToContainer(ViewGroup container, View myView) {
        try {
            if (container == null || myView == null) {
                return;
            }

            if (myView.getParent() != null) {
                ((ViewGroup) myView.getParent()).removeAllViews();
            }
            container.removeAllViews();
            container.addView(myView);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Static and without the purchase or click checks, so it places a cached view whenever the
     * chosen flag slot allows it.
     */
    public static void showNativeAdCache(Context context, NativeType type, FrameLayout mFrAds, int resId, int idCta) {
        // Example: NATIVE_CACHE_1 shows only if flag slot 4 is 1, and any other type needs slot 6;
        // initNativeCache uses the same slot choice when it fills the cache.
        if ((type == NativeType.NATIVE_CACHE_1 ? AdsTestUtils.getFlagAds(context)[4] : AdsTestUtils.getFlagAds(context)[6]) == 1) {
            AdManager.addMyViewToContainer(mFrAds, new OnePublisherNativeAdUtils().getNativeView(context, type, resId));
        }
    }

    /**
     * Reads no flag: whatever getNativeLanguageCacheView returns is placed, and a null view leaves
     * the container untouched.
     */
    public static void showNativeCacheLanguage(Context context, FrameLayout mFrAds, int resId) {
        AdManager.addMyViewToContainer(mFrAds, new OnePublisherNativeAdUtils().getNativeLanguageCacheView(context, resId));
    }

    /**
     * Pairs with initNativeOnboardingCache; like the language version, no flag is read and a null
     * view changes nothing.
     */
    public static void showNativeCacheOnboarding(Context context, FrameLayout mFrAds, int resId) {
        AdManager.addMyViewToContainer(mFrAds, new OnePublisherNativeAdUtils().getNativeOnboardingCacheView(context, resId));
    }

    /**
     * Calls AdsTestUtils.checkTimeResetIfNeed on every construction, so it runs before any ad is
     * set up through this instance.
     */
    public AdManager(Activity mActivity,
                     Lifecycle mLifecycle,
                     String trackingName) {

        this.mActivity = mActivity;
        this.mLifecycle = mLifecycle;
        this.trackingName = trackingName;
        AdsTestUtils.checkTimeResetIfNeed(mActivity);
    }

    /**
     * Checks run in the order purchase, flag slot 0, click availability; the adaptive banner then
     * loads into frameAdContainer with the first id from getBannerHomeAds.
     */
    public void initBannerHome(OneBannerContainer mBannerContainer,
                               ViewGroup frameAdContainer) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAdsBannerHome = AdsTestUtils.getFlagAds(mActivity)[0];

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity))
            return;

        if (flagAdsBannerHome == 1) {
            OnePublisherBannerAdUtils onePublisherBannerAdUtils = new OnePublisherBannerAdUtils(mActivity, mLifecycle);
            onePublisherBannerAdUtils.initBannerAdaptive(frameAdContainer, AdsTestUtils.getBannerHomeAds(mActivity)[0]);
        }
    }

    /**
     * Same as the home banner but on flag slot 1 and without the click-availability check, so it
     * can load when initBannerHome would return early.
     */
    public void initBannerOther(OneBannerContainer mBannerContainer,
                                ViewGroup frameAdContainer) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAdsBannerOther = AdsTestUtils.getFlagAds(mActivity)[1];


        if (flagAdsBannerOther == 1) {
            OnePublisherBannerAdUtils onePublisherBannerAdUtils = new OnePublisherBannerAdUtils(mActivity, mLifecycle);
            onePublisherBannerAdUtils.initBannerAdaptive(frameAdContainer, AdsTestUtils.getBannerOtherAds(mActivity)[0]);
        }
    }


    /**
     * Reads flag slot 2 and calls initBannerExit on the helper rather than initBannerAdaptive.
     */
    public void initBannerExit(OneBannerContainer mBannerContainer,
                               ViewGroup frameAdContainer) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAdsBannerExit = AdsTestUtils.getFlagAds(mActivity)[2];

        if (flagAdsBannerExit == 1) {
            OnePublisherBannerAdUtils onePublisherBannerAdUtils = new OnePublisherBannerAdUtils(mActivity, mLifecycle);
            onePublisherBannerAdUtils.initBannerExit(frameAdContainer, AdsTestUtils.getBannerExitAds(mActivity)[0]);
        }
    }


    /**
     * Gated by the same flag slot 1 as initBannerOther and given the first id from
     * getBannerExitAds; isCollBottom is passed to the helper unchanged.
     */
    public void initBannerCollapsible(ViewGroup frameAdContainer, boolean isCollBottom) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAdsBannerOther = AdsTestUtils.getFlagAds(mActivity)[1];

        if (flagAdsBannerOther == 1) {
            OnePublisherBannerAdUtils onePublisherBannerAdUtils = new OnePublisherBannerAdUtils(mActivity, mLifecycle);
            onePublisherBannerAdUtils.initBannerCollapsible(frameAdContainer, AdsTestUtils.getBannerExitAds(mActivity)[0], isCollBottom);
        }
    }


    /**
     * Native methods share one pattern: purchase check, one flag slot, click check, then a new
     * OnePublisherNativeAdUtils loads the first id of its array into mFrAds with layout resId as
     * NATIVE_NORMAL. Slot 4 also gates initNativeOther, both onboarding methods and
     * NATIVE_CACHE_1, so setting it to 0 turns all of them off together.
     */
    public void initNativeBottomHome(FrameLayout mFrAds, int resId) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAdsNativeBottomHome = AdsTestUtils.getFlagAds(mActivity)[4];

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity))
            return;

        if (flagAdsNativeBottomHome == 1) {
            new OnePublisherNativeAdUtils(mActivity, mLifecycle).
                    initNativeGoogleAds(mActivity, AdsTestUtils.getNativeBottomHomeAds(mActivity)[0], mFrAds, resId, NativeType.NATIVE_NORMAL);

        }
    }

    /**
     * The only native placement gated by flag slot 3.
     */
    public void initNativeTopHome(FrameLayout mFrAds, int resId) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAds = AdsTestUtils.getFlagAds(mActivity)[3];

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity))
            return;

        if (flagAds == 1) {
            new OnePublisherNativeAdUtils(mActivity, mLifecycle).
                    initNativeGoogleAds(mActivity, AdsTestUtils.getNativeTopHomeAds(mActivity)[0], mFrAds, resId, NativeType.NATIVE_NORMAL);
        }
    }

    /**
     * Loads the first id of getNativeOtherAds, the same id used by initNativeLanguageCache and by
     * initNativeCache for types other than NATIVE_CACHE_1.
     */
    public void initNativeOther(FrameLayout mFrAds, int resId) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAds = AdsTestUtils.getFlagAds(mActivity)[4];

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity))
            return;

        if (flagAds == 1) {
            new OnePublisherNativeAdUtils(mActivity, mLifecycle).
                    initNativeGoogleAds(mActivity, AdsTestUtils.getNativeOtherAds(mActivity)[0], mFrAds, resId, NativeType.NATIVE_NORMAL);
        }
    }

    /**
     * Same slot-4 gate as initNativeOther; only the id array differs.
     */
    public void initNativeOnboarding(FrameLayout mFrAds, int resId) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAds = AdsTestUtils.getFlagAds(mActivity)[4];

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity))
            return;

        if (flagAds == 1) {
            new OnePublisherNativeAdUtils(mActivity, mLifecycle).
                    initNativeGoogleAds(mActivity, AdsTestUtils.getNativeOnboardingAds(mActivity)[0], mFrAds, resId, NativeType.NATIVE_NORMAL);
        }
    }

    /**
     * Same slot-4 gate; the id comes from getNativeOnboardingLowCtrAds.
     */
    public void initNativeOnboardingLowCta(FrameLayout mFrAds, int resId) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAds = AdsTestUtils.getFlagAds(mActivity)[4];

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity))
            return;

        if (flagAds == 1) {
            new OnePublisherNativeAdUtils(mActivity, mLifecycle).
                    initNativeGoogleAds(mActivity, AdsTestUtils.getNativeOnboardingLowCtrAds(mActivity)[0], mFrAds, resId, NativeType.NATIVE_NORMAL);
        }
    }


    /**
     * Slot 6 is shared with initNativeDialogExit and with cache types other than NATIVE_CACHE_1.
     */
    public void initNativeExitHome(FrameLayout mFrAds, int resId) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAds = AdsTestUtils.getFlagAds(mActivity)[6];

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity))
            return;

        if (flagAds == 1) {
            new OnePublisherNativeAdUtils(mActivity, mLifecycle).
                    initNativeGoogleAds(mActivity, AdsTestUtils.getNativeExitAds(mActivity)[0], mFrAds, resId, NativeType.NATIVE_NORMAL);
        }
    }

    /**
     * Same gate as initNativeExitHome, but loads the first id of getNativeOtherSetting5 into
     * mFrame.
     */
    public void initNativeDialogExit(FrameLayout mFrame, int resId) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAds = AdsTestUtils.getFlagAds(mActivity)[6];

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity))
            return;

        if (flagAds == 1) {
            new OnePublisherNativeAdUtils(mActivity, mLifecycle).
                    initNativeGoogleAds(mActivity, AdsTestUtils.getNativeOtherSetting5(mActivity)[0], mFrame, resId, NativeType.NATIVE_NORMAL);
        }
    }

    /**
     * Only the activity and purchase guards apply here, with no flag or click check;
     * showNativeCacheLanguage later places what this loads.
     */
    public void initNativeLanguageCache() {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        new OnePublisherNativeAdUtils(mActivity, mLifecycle).
                initNativeGoogleAdsLanguageCache(mActivity, AdsTestUtils.getNativeOtherAds(mActivity)[0]);
    }

    /**
     * Example: NATIVE_CACHE_1 needs slot 4 equal to 1 and loads the bottom-home id; any other type
     * needs slot 6 equal to 1 and loads the other-ads id.
     */
    public void initNativeCache(NativeType nativeType) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAds = (nativeType == NativeType.NATIVE_CACHE_1 ? AdsTestUtils.getFlagAds(mActivity)[4] : AdsTestUtils.getFlagAds(mActivity)[6]);
        if (flagAds == 1) {
            String admobNativeAdId = nativeType == NativeType.NATIVE_CACHE_1 ? AdsTestUtils.getNativeBottomHomeAds(mActivity)[0] : AdsTestUtils.getNativeOtherAds(mActivity)[0];
            new OnePublisherNativeAdUtils(mActivity, mLifecycle).
                    initNativeGoogleAdsCache(mActivity, admobNativeAdId, nativeType);
        }
    }

    /**
     * Like initNativeLanguageCache, only the activity and purchase guards apply;
     * showNativeCacheOnboarding places the result.
     */
    public void initNativeOnboardingCache() {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        new OnePublisherNativeAdUtils(mActivity, mLifecycle).
                initNativeGoogleAdsOnboardingCache(mActivity, AdsTestUtils.getNativeOnboardingAds(mActivity)[0]);
    }


    /**
     * Loads a full-screen native with a caller-given id and layout. Only a failed click check
     * calls onAdLoadFalse; the null-activity and purchase returns make no callback, so a caller
     * waiting on the listener hears nothing in those cases.
     */
    public void initNativeStyleFull(FrameLayout mFrAds, int layout, String adsId, NativeLoadListener nativeLoadListener) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            if (nativeLoadListener != null)
                nativeLoadListener.onAdLoadFalse();

            return;
        }

        new OnePublisherNativeAdUtils(mActivity, mLifecycle).
                initNativeGoogleAdsFullScreen(mActivity, adsId, mFrAds, layout, NativeType.NATIVE_NORMAL, nativeLoadListener);
    }


    /**
     * Falls back to the first id of getPopInAppAds when adsId is null or empty. popupType is
     * stored before the type check, so reloadAds and the show methods see the value even when no
     * helper is created; only types 1, 3 and 4 create one and start loading.
     */
    public void initPopupInApp(String adsId) {
        if (mActivity == null)
            return;

        String defaultId = AdsTestUtils.getPopInAppAds(mActivity)[0];

        if (adsId == null || adsId.isEmpty()) {
            adsId = defaultId;
        }

        popupType = AdsTestUtils.getFlagAds(mActivity)[8];


        if (!(popupType == 1 || popupType == 3 || popupType == 4))
            return;

        // The cast requires mActivity to be an AppCompatActivity; any other Activity throws
        // ClassCastException here.
        onePublisherInterstitialAdUtils = new OnePublisherInterstitialAdUtils((AppCompatActivity) mActivity, mLifecycle, trackingName);
        onePublisherInterstitialAdUtils.init(adsId);

        if (AdsTestUtils.isInAppPurchase(mActivity)) {
        }
    }


    /**
     * Every path that does not reach showInterstitialAds calls listener.onAdsClose, so listener
     * must not be null. getCount_discard is checked for zero before the modulo below so that %
     * never divides by zero.
     */
    public void showPopInAppDiscard(OnAdsPopupListener listener) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (AdsTestUtils.getCount_discard(mActivity) == 0) {
            listener.onAdsClose();
            return;
        }

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        // Example with getCount_discard 4 and countDiscard starting at 0: 0 % 4 is 0 and the count
        // passes; after a show the counter is 1, calls at 1, 2 and 3 each miss and advance it, and
        // 4 passes again.
        boolean isShowAdWithCount = ConstantAds.countDiscard % AdsTestUtils.getCount_discard(mActivity) == 0;
        // The delay value is in seconds and is multiplied by 1000 to compare with milliseconds;
        // with a delay of 30 the ad may show only when 30000 ms or more have passed since
        // AppOpenManager.getLastTimeShowAds.
        boolean isShowAdWithDelay = System.currentTimeMillis() - AppOpenManager.getLastTimeShowAds() >= AdsTestUtils.getAdstime_delay(AppContext.get().getContext()) * 1000;

        AdsTestUtils.logs(AdManager.class.getSimpleName(), "isShowAdWithCount " + isShowAdWithCount + ", isShowAdWithDelay " + isShowAdWithDelay);

        //Count Click Ads
        if (!isShowAdWithCount) {
            // The counter advances when the count check misses, and after a show below, so with a
            // count of 3 only one call in three can reach the ad.
            ConstantAds.countDiscard++;
            listener.onAdsClose();
            return;
        }

        //Check Delay
        if (!isShowAdWithDelay) {
            // When the count passes but the delay fails, the counter is not advanced, so the next
            // call passes the count check again and waits only on the delay.
            listener.onAdsClose();
            return;
        }

        //Check Count Click Available
        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        // Only type 1 shows; types 3 and 4 still get a loading helper from initPopupInApp but take
        // the else branch here.
        if (popupType == 1) {
            if (onePublisherInterstitialAdUtils == null) {
                listener.onAdsClose();
                return;
            }

            onePublisherInterstitialAdUtils.showInterstitialAds(listener);

            // Advanced after the hand-off so the next count-triggered show is a full cycle away.
            ConstantAds.countDiscard++;
        } else {
            listener.onAdsClose();
        }
    }


    /**
     * Same chain as showPopInAppDiscard but on getCount_preview_back and
     * ConstantAds.countPreviewPhoto. showPopupInappWithCacheFAN reads the same count and counter,
     * so calls to either method move one shared cycle.
     */
    public void showPopInAppPreviewBack(OnAdsPopupListener listener) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (AdsTestUtils.getCount_preview_back(mActivity) == 0) {
            listener.onAdsClose();
            return;
        }

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        // Example with getCount_preview_back 2: counter 0 passes and becomes 1 after the show, the
        // next call misses and makes it 2, and the one after passes again.
        boolean isShowAdWithCount = ConstantAds.countPreviewPhoto % AdsTestUtils.getCount_preview_back(mActivity) == 0;
        boolean isShowAdWithDelay = System.currentTimeMillis() - AppOpenManager.getLastTimeShowAds() >= AdsTestUtils.getAdstime_delay(AppContext.get().getContext()) * 1000;

        AdsTestUtils.logs(AdManager.class.getSimpleName(), "isShowAdWithCount " + isShowAdWithCount + ", isShowAdWithDelay " + isShowAdWithDelay);


        //Count Click Ads
        if (!isShowAdWithCount) {
            ConstantAds.countPreviewPhoto++;
            listener.onAdsClose();
            return;
        }

        //Check Delay
        if (!isShowAdWithDelay) {
            listener.onAdsClose();
            return;
        }

        //Check Count Click Available
        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (popupType == 1) {
            if (onePublisherInterstitialAdUtils == null) {
                listener.onAdsClose();
                return;
            }

            onePublisherInterstitialAdUtils.showInterstitialAds(listener);

            ConstantAds.countPreviewPhoto++;
        } else {
            listener.onAdsClose();
        }
    }

    /**
     * Same chain on getCount_preview_camera and ConstantAds.countSaveCamera, which
     * showPopupInappWithCacheFANTypeCameraBack also reads and advances.
     */
    public void showPopInAppPreviewCamera(OnAdsPopupListener listener) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (AdsTestUtils.getCount_preview_camera(mActivity) == 0) {
            listener.onAdsClose();
            return;
        }

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        boolean isShowAdWithCount = ConstantAds.countSaveCamera % AdsTestUtils.getCount_preview_camera(mActivity) == 0;
        boolean isShowAdWithDelay = System.currentTimeMillis() - AppOpenManager.getLastTimeShowAds() >= AdsTestUtils.getAdstime_delay(AppContext.get().getContext()) * 1000;

        AdsTestUtils.logs(AdManager.class.getSimpleName(), "isShowAdWithCount " + isShowAdWithCount + ", isShowAdWithDelay " + isShowAdWithDelay);

        //Count Click Ads
        if (!isShowAdWithCount) {
            ConstantAds.countSaveCamera++;
            listener.onAdsClose();
            return;
        }

        //Check Delay
        if (!isShowAdWithDelay) {
            listener.onAdsClose();
            return;
        }

        //Check Count Click Available
        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (popupType == 1) {
            if (onePublisherInterstitialAdUtils == null) {
                listener.onAdsClose();
                return;
            }

            onePublisherInterstitialAdUtils.showInterstitialAds(listener);

            ConstantAds.countSaveCamera++;
        } else {
            listener.onAdsClose();
        }
    }


    /**
     * The default id comes from getPopOpenAds. The popupType declared here is a local variable, so
     * the field used by the in-app show methods stays as initPopupInApp set it; only value 1 in
     * slot 7 creates onePublisherInterOpenAdUtils.
     */
    public void initPopupOpenDiscard(String adsId) {
        if (mActivity == null)
            return;

        String defaultId = AdsTestUtils.getPopOpenAds(mActivity)[0];

        if (adsId == null || adsId.isEmpty()) {
            adsId = defaultId;
        }
        int popupType = AdsTestUtils.getFlagAds(mActivity)[7];


        if (popupType == 1) {
            onePublisherInterOpenAdUtils = new OnePublisherInterstitialAdUtils((AppCompatActivity) mActivity, mLifecycle, trackingName);
            onePublisherInterOpenAdUtils.init(adsId);

            if (AdsTestUtils.isInAppPurchase(mActivity)) {
            }
        }
    }

    /**
     * Does nothing until initPopupOpenDiscard has created the helper; slot 7 is reread on each
     * call, so changing it after init stops the reloads.
     */
    public void reloadAdsOpenDiscard() {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAds = AdsTestUtils.getFlagAds(mActivity)[7];

        if (flagAds == 1) {
            if (onePublisherInterOpenAdUtils == null)
                return;

            onePublisherInterOpenAdUtils.reloadAds();
        }
    }

    /**
     * Shares getCount_discard and countDiscard with showPopInAppDiscard but shows through
     * onePublisherInterOpenAdUtils, and reads flag slot 7 at show time instead of a stored type.
     */
    public void showPopupOpenWithCacheFANTypeDiscard(OnAdsPopupListener listener) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (AdsTestUtils.getCount_discard(mActivity) == 0) {
            listener.onAdsClose();
            return;
        }

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        boolean isShowAdWithCount = ConstantAds.countDiscard % AdsTestUtils.getCount_discard(mActivity) == 0;
        boolean isShowAdWithDelay = System.currentTimeMillis() - AppOpenManager.getLastTimeShowAds() >= AdsTestUtils.getAdstime_delay(AppContext.get().getContext()) * 1000;

        AdsTestUtils.logs(AdManager.class.getSimpleName(), "isShowAdWithCount " + isShowAdWithCount + ", isShowAdWithDelay " + isShowAdWithDelay);

        //Count Click Ads
        if (!isShowAdWithCount) {
            ConstantAds.countDiscard++;
            listener.onAdsClose();
            return;
        }

        //Check Delay
        if (!isShowAdWithDelay) {
            listener.onAdsClose();
            return;
        }

        //Check Count Click Available
        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (AdsTestUtils.getFlagAds(mActivity)[7] == 1) {
            if (onePublisherInterOpenAdUtils == null) {
                listener.onAdsClose();
                return;
            }

            onePublisherInterOpenAdUtils.showInterstitialAds(listener);

            ConstantAds.countDiscard++;
        } else {
            listener.onAdsClose();
        }
    }

    /**
     * Gated by getCount_editor and ConstantAds.countEditor, then by popupHomeType, so
     * initPopupHome must have run for an ad to show.
     */
    public void showPopupHome(OnAdsPopupListener listener) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (AdsTestUtils.getCount_editor(mActivity) == 0) {
            listener.onAdsClose();
            return;
        }

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        // Example with getCount_editor 2: counter values 0, 2 and 4 pass, while 1 and 3 close the
        // listener and advance the counter by one.
        boolean isShowAdWithCount = ConstantAds.countEditor % AdsTestUtils.getCount_editor(mActivity) == 0;
        // The 1000L makes the milliseconds product a long before it is compared.
        boolean isShowAdWithDelay = System.currentTimeMillis() - AppOpenManager.getLastTimeShowAds() >=
                AdsTestUtils.getAdstime_delay(AppContext.get().getContext()) * 1000L;

        AdsTestUtils.logs(AdManager.class.getSimpleName(), "isShowAdWithCount " + isShowAdWithCount + ", isShowAdWithDelay " + isShowAdWithDelay);

        //Count Click Ads
        if (!isShowAdWithCount) {
            ConstantAds.countEditor++;
            listener.onAdsClose();
            return;
        }

        //Check Delay
        if (!isShowAdWithDelay) {
            listener.onAdsClose();
            return;
        }

        //Check Count Click Available
        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        // If initPopupHome has not run, popupHomeType is still 0 and the listener just closes.
        if (popupHomeType == 1) {
            if (popupHomeAdUtils == null) {
                listener.onAdsClose();
                return;
            }

            popupHomeAdUtils.showInterstitialAds(listener);

            ConstantAds.countEditor++;
        } else {
            listener.onAdsClose();
        }
    }

    /**
     * Reads flag slot 8 afresh instead of popupHomeType, and reloads only when it is 1 and the
     * helper exists.
     */
    public void reloadPopupHome() {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        int flagAds = AdsTestUtils.getFlagAds(mActivity)[8];

        if (flagAds == 1) {
            if (popupHomeAdUtils == null)
                return;

            popupHomeAdUtils.reloadAds();
        }
    }

    /**
     * Follows initPopupInApp, with the same default id from getPopInAppAds and the same slot 8,
     * but stores into popupHomeType and popupHomeAdUtils. Each call replaces any earlier home
     * helper with a new one and starts loading it.
     */
    public void initPopupHome(String adsId) {
        if (mActivity == null)
            return;

        String defaultId = AdsTestUtils.getPopInAppAds(mActivity)[0];

        if (adsId == null || adsId.isEmpty()) {
            adsId = defaultId;
        }

        popupHomeType = AdsTestUtils.getFlagAds(mActivity)[8];


        if (!(popupHomeType == 1 || popupHomeType == 3 || popupHomeType == 4))
            return;

        popupHomeAdUtils = new OnePublisherInterstitialAdUtils((AppCompatActivity) mActivity, mLifecycle, trackingName);
        popupHomeAdUtils.init(adsId);
        if (AdsTestUtils.isInAppPurchase(mActivity)) {
        }
    }

    /**
     * Reloads for types 1, 3 and 4, the same set for which initPopupInApp creates the helper; a
     * null helper is a no-op.
     */
    public void reloadAds() {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity))
            return;

        if (popupType == 1 || popupType == 3 || popupType == 4) {
            if (onePublisherInterstitialAdUtils == null)
                return;

            onePublisherInterstitialAdUtils.reloadAds();
        }
    }


    /**
     * Same gates and counter as showPopInAppPreviewBack; both advance countPreviewPhoto, so mixing
     * them keeps a single cycle.
     */
    public void showPopupInappWithCacheFAN(OnAdsPopupListener listener) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (AdsTestUtils.getCount_preview_back(mActivity) == 0) {
            listener.onAdsClose();
            return;
        }

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        boolean isShowAdWithCount = ConstantAds.countPreviewPhoto % AdsTestUtils.getCount_preview_back(mActivity) == 0;
        boolean isShowAdWithDelay = System.currentTimeMillis() - AppOpenManager.getLastTimeShowAds() >= AdsTestUtils.getAdstime_delay(AppContext.get().getContext()) * 1000;

        AdsTestUtils.logs(AdManager.class.getSimpleName(), "isShowAdWithCount " + isShowAdWithCount + ", isShowAdWithDelay " + isShowAdWithDelay);

        //Count Click Ads
        if (!isShowAdWithCount) {
            ConstantAds.countPreviewPhoto++;
            listener.onAdsClose();
            return;
        }

        //Check Delay
        if (!isShowAdWithDelay) {
            listener.onAdsClose();
            return;
        }

        //Check Count Click Available
        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (popupType == 1) {
            if (onePublisherInterstitialAdUtils == null) {
                listener.onAdsClose();
                return;
            }

            onePublisherInterstitialAdUtils.showInterstitialAds(listener);

            ConstantAds.countPreviewPhoto++;
        } else {
            listener.onAdsClose();
        }
    }


    /**
     * Same gates and counter as showPopInAppPreviewCamera; both advance countSaveCamera.
     */
    public void showPopupInappWithCacheFANTypeCameraBack(OnAdsPopupListener listener) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (AdsTestUtils.getCount_preview_camera(mActivity) == 0) {
            listener.onAdsClose();
            return;
        }

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        boolean isShowAdWithCount = ConstantAds.countSaveCamera % AdsTestUtils.getCount_preview_camera(mActivity) == 0;
        boolean isShowAdWithDelay = System.currentTimeMillis() - AppOpenManager.getLastTimeShowAds() >= AdsTestUtils.getAdstime_delay(AppContext.get().getContext()) * 1000;

        AdsTestUtils.logs(AdManager.class.getSimpleName(), "isShowAdWithCount " + isShowAdWithCount + ", isShowAdWithDelay " + isShowAdWithDelay);

        //Count Click Ads
        if (!isShowAdWithCount) {
            ConstantAds.countSaveCamera++;
            listener.onAdsClose();
            return;
        }

        //Check Delay
        if (!isShowAdWithDelay) {
            listener.onAdsClose();
            return;
        }

        //Check Count Click Available
        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (popupType == 1) {
            if (onePublisherInterstitialAdUtils == null) {
                listener.onAdsClose();
                return;
            }

            onePublisherInterstitialAdUtils.showInterstitialAds(listener);

            ConstantAds.countSaveCamera++;
        } else {
            listener.onAdsClose();
        }
    }

    /**
     * Skips the count and delay checks and changes no counter. It continues only when both flags
     * are true, then needs popupType 1 and a helper from initPopupInApp; for example is1stOpenApp
     * true with isShowWhenStateChange false closes at once.
     */
    public void showPopupInAppWithCacheFAN(boolean is1stOpenApp, boolean isShowWhenStateChange, OnAdsPopupListener listener) {
        if (mActivity == null || AdsTestUtils.isInAppPurchase(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (!(is1stOpenApp && isShowWhenStateChange)) {
            listener.onAdsClose();
            return;
        }

        if (!AdsTestUtils.isCheckCountClickAvaiable(mActivity)) {
            listener.onAdsClose();
            return;
        }

        if (popupType == 1) {
            if (onePublisherInterstitialAdUtils == null) {
                listener.onAdsClose();
                return;
            }

            onePublisherInterstitialAdUtils.showInterstitialAds(listener);
        } else {
            listener.onAdsClose();
        }
    }


    /**
     * Each call replaces oneRewardAdsUtils with a new helper and calls init on it.
     */
    public void initRewardAds() {
        if (AdsTestUtils.isInAppPurchase(mActivity))
            return;

        oneRewardAdsUtils = new OneRewardAdsUtils(mActivity, mLifecycle);
        oneRewardAdsUtils.init();
    }

    /**
     * A purchasing user gets onUnlockFeatures without any ad. Otherwise initRewardAds must have
     * run, or the listener gets onRewardedVideoAdLoadedFail; after that, loadAndShowNow owns the
     * listener.
     */
    public void showRewardAds(RewardedVideoListener rewardedVideoListener) {
        if (AdsTestUtils.isInAppPurchase(mActivity)) {
            rewardedVideoListener.onUnlockFeatures();
            return;
        }

        if (oneRewardAdsUtils == null || mActivity == null) {
            rewardedVideoListener.onRewardedVideoAdLoadedFail();
            return;
        }

        oneRewardAdsUtils.loadAndShowNow(rewardedVideoListener);
    }

    /**
     * The purchase check runs before the null-activity check, and each call replaces any earlier
     * helper.
     */
    public void initRewardInterstitialAds() {
        if (AdsTestUtils.isInAppPurchase(mActivity))
            return;

        if (mActivity == null) {
            return;
        }

        oneRewardInterstitialAdsUtils = new OneRewardInterstitialAdsUtils(mActivity, mLifecycle);
        oneRewardInterstitialAdsUtils.init();
    }

    /**
     * The outcomes come in the same order as in showRewardAds: unlock for a purchase, a failure
     * callback when initRewardInterstitialAds has not run, and otherwise loadAndShowNow.
     */
    public void showRewardInterstitialAds(RewardedVideoListener rewardedVideoListener) {
        if (AdsTestUtils.isInAppPurchase(mActivity)) {
            rewardedVideoListener.onUnlockFeatures();
            return;
        }

        if (oneRewardInterstitialAdsUtils == null || mActivity == null) {
            rewardedVideoListener.onRewardedVideoAdLoadedFail();
            return;
        }

        oneRewardInterstitialAdsUtils.loadAndShowNow(rewardedVideoListener);
    }
}
