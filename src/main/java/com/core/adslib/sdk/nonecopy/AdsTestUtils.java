/*
 * Every getter reads one private preferences file. Only the few values the app changes at run time
 * are written back. List settings are comma-split strings. A daily click cap is kept by
 * checkTimeResetIfNeed, which starts each day's count, and isCheckCountClickAvaiable, which
 * compares it with the cap. A null context, as passed by the no-argument getters, falls back to
 * the context held by AppContext.
 */
package com.core.adslib.sdk.nonecopy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.core.adslib.sdk.openbeta.AppContext;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Ad settings, ad unit ids and the purchase flag, kept in SharedPreferences. Each setting has a
 * default that is used until a value is stored under its key.
 */
public class AdsTestUtils {
    /**
     * All reads and writes go to this one file in private mode.
     */
    private static final String PREFS = "ads_settings";
    /**
     * Default unit ids that the list getters return until a stored value replaces them.
     */
    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String NATIVE_ID = "ca-app-pub-3940256099942544/2247696110";
    /**
     * Matched against the lowercased two-letter network country code.
     */
    private static final List<String> EU = Arrays.asList("at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de",
            "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "gb", "is", "li", "no", "ch");
    /**
     * Kept in memory only, so it starts false again in each new process.
     */
    private static boolean isShowAppOpenOK;

    private static SharedPreferences prefs(Context context) {
        // A null context needs AppContext.create to have run first, since get() returns null
        // before that.
        return (context != null ? context : AppContext.get().getContext()).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    private static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    /** A list setting is stored as one comma-separated string. */
    private static String[] getList(Context context, String key, String def) {
        // Entries are not trimmed here: "a, b" gives "a" and " b", and an empty stored string
        // gives one empty entry.
        return prefs(context).getString(key, def).split(",");
    }

    public static void logs(String msg) {
        // Debug-level log under a fixed tag; the two-argument form takes its own tag.
        Log.d("AdsTestUtils", msg);
    }

    public static void logs(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static boolean isInAppPurchase(Context context) {
        // False until setInAppPurchase stores a value.
        return getBoolean(context, "in_app_purchase", false);
    }

    public static void setInAppPurchase(Context context, boolean purchased) {
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs(context).edit().putBoolean("in_app_purchase", purchased).apply();
    }

    /** Ads stop for the day once the day's ad clicks reach the allowed maximum. */
    public static boolean isCheckCountClickAvaiable(Context context) {
        // Example: 5 clicks with the default cap of 5 gives false, and 4 gives true.
        return getInt(context, "count_click", 0) < getInt(context, "max_click", 5);
    }

    /** Starts a new day's click count when the day has changed since the last check. */
    public static void checkTimeResetIfNeed(Activity activity) {
        // Whole days since the epoch in UTC, so the day changes at UTC midnight, not local
        // midnight. Example: 129,600,000 ms (36 hours) divided by 86,400,000 gives day 1.
        long today = System.currentTimeMillis() / (24 * 60 * 60 * 1000L);
        // The -1 default makes the first call ever reset, and the day and the count are written
        // together in one edit.
        if (getLong(activity, "click_day", -1) != today) {
            prefs(activity).edit().putLong("click_day", today).putInt("count_click", 0).apply();
        }
    }

    public static int[] getFlagAds(Context context) {
        // Nine flags, all 1, unless a stored list says otherwise.
        String[] values = getList(context, "flag_ads", "1,1,1,1,1,1,1,1,1");
        int[] flags = new int[values.length];
        // Entries are trimmed, but a blank or non-numeric entry makes parseInt throw
        // NumberFormatException.
        for (int i = 0; i < values.length; i++) flags[i] = Integer.parseInt(values[i].trim());
        return flags;
    }

    public static String[] getBannerHomeAds(Context context) {
        // Each list getter returns the split stored list, or a one-entry list holding its default
        // id.
        return getList(context, "banner_home", BANNER_ID);
    }

    public static String[] getBannerOtherAds(Context context) {
        return getList(context, "banner_other", BANNER_ID);
    }

    public static String[] getBannerExitAds(Context context) {
        return getList(context, "banner_exit", BANNER_ID);
    }

    public static String[] getNativeBottomHomeAds(Context context) {
        return getList(context, "native_bottom_home", NATIVE_ID);
    }

    public static String[] getNativeTopHomeAds(Context context) {
        return getList(context, "native_top_home", NATIVE_ID);
    }

    public static String[] getNativeOtherAds(Context context) {
        return getList(context, "native_other", NATIVE_ID);
    }

    public static String[] getNativeOnboardingAds(Context context) {
        return getList(context, "native_onboarding", NATIVE_ID);
    }

    public static String[] getNativeOnboardingLowCtrAds(Context context) {
        return getList(context, "native_onboarding_low_ctr", NATIVE_ID);
    }

    public static String[] getNativeExitAds(Context context) {
        return getList(context, "native_exit", NATIVE_ID);
    }

    public static String[] getNativeOtherSetting5(Context context) {
        return getList(context, "native_other_setting5", NATIVE_ID);
    }

    public static String[] getPopInAppAds(Context context) {
        // These two defaults come from AdsIdConstants.
        return getList(context, "pop_inapp", AdsIdConstants.Admob_InterAds_Test);
    }

    public static String[] getPopOpenAds(Context context) {
        return getList(context, "pop_open", AdsIdConstants.Admob_InterAds_Test);
    }

    public static String[] getAdmobAppOpenBeta(Context context) {
        return getList(context, "app_open_beta", "ca-app-pub-3940256099942544/9257395921");
    }

    public static String getRewardAdsId(Context context) {
        // Single ids, not split into lists.
        return prefs(context).getString("reward", "ca-app-pub-3940256099942544/5224354917");
    }

    public static String getRewardInterstitialAdsId(Context context) {
        return prefs(context).getString("reward_interstitial", "ca-app-pub-3940256099942544/5354046379");
    }

    public static int getCount_discard(Context context) {
        // These counter thresholds each default to 1.
        return getInt(context, "count_discard", 1);
    }

    public static int getCount_preview_back(Context context) {
        return getInt(context, "count_preview_back", 1);
    }

    public static int getCount_preview_camera(Context context) {
        return getInt(context, "count_preview_camera", 1);
    }

    public static int getCount_editor(Context context) {
        return getInt(context, "count_editor", 1);
    }

    /** Seconds between two interstitials. */
    public static long getAdstime_delay(Context context) {
        return getLong(context, "adstime_delay", 15);
    }

    /** Milliseconds of the countdown shown before an interstitial. */
    public static long getAdsshow_delay(Context context) {
        return getLong(context, "adsshow_delay", 1000);
    }

    public static AdRequest getDefaultAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public static AdRequest getCollapseBannerAdRequest(Context context, boolean isBottom) {
        Bundle extras = new Bundle();
        // The collapsible extra tells AdMob to anchor the expandable banner at the bottom or at
        // the top.
        extras.putString("collapsible", isBottom ? "bottom" : "top");
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    public static boolean isIsAdsTest() {
        // No context is passed, so this read goes through AppContext's context.
        return getBoolean(null, "is_ads_test", false);
    }

    /** 0: no ad in the exit dialog, 1: the alternate container, other: the default one. */
    public static int getConfigDialogExit(Context context) {
        return getInt(context, "config_dialog_exit", 2);
    }

    public static boolean getIs_show_exit_dlg(Context context) {
        return getBoolean(context, "is_show_exit_dlg", true);
    }

    /**
     * These three return ints, defaulting to 1, 1 and 3, even where the name reads like a yes or
     * no.
     */
    public static int checkCountShowLanguageNews(Context context) {
        return getInt(context, "count_show_language", 1);
    }

    public static int isShowChooseLanguage(Context context) {
        return getInt(context, "show_choose_language", 1);
    }

    public static int isShowOnBoarding(Context context) {
        return getInt(context, "show_onboarding", 3);
    }

    /** Whether the mobile network's country is one where ads need the user's consent. */
    public static boolean isNetworkCountryInEU(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or country gives false, and an empty country code matches no
        // entry.
        String country = tm == null ? null : tm.getNetworkCountryIso();
        return country != null && EU.contains(country.toLowerCase(Locale.US));
    }

    /**
     * This getter and the next read through AppContext and default to true.
     */
    public static boolean getAllCaseShowOpenBeta() {
        return getBoolean(null, "all_case_show_open_beta", true);
    }

    public static boolean getAllCaseShowInterSplash() {
        return getBoolean(null, "all_case_show_inter_splash", true);
    }

    /** 1: app-open ad on every resume, 2: only on the main screen. */
    public static int getCheck_appopen_resume(Context context) {
        return getInt(context, "check_appopen_resume", 1);
    }

    /** Minutes a loaded app-open ad stays usable. */
    public static long getTimedelay_app_open_ads(Context context) {
        // Default 240 minutes, that is 4 hours.
        return getLong(context, "timedelay_app_open_ads", 240);
    }

    /** Seconds between two app-open ads. */
    public static long getTimedelay_appopen_resume(Context context) {
        return getLong(context, "timedelay_appopen_resume", 30);
    }

    public static int getCountShowOpenBeta(Context context) {
        return getInt(context, "count_show_open_beta", 0);
    }

    public static void setCountShowOpenBeta(Context context, int count) {
        // Overwrites the stored count; getCountShowOpenBeta reads it back.
        prefs(context).edit().putInt("count_show_open_beta", count).apply();
    }

    public static int getIs_showfirst_openbeta(Context context) {
        return getInt(context, "is_showfirst_openbeta", 0);
    }

    public static void setUserConsent(Context context, boolean consent) {
        prefs(context).edit().putBoolean("user_consent", consent).apply();
    }

    public static void setIsShowAppOpenOK(boolean showed) {
        // Sets the in-memory flag only; nothing is written to preferences.
        isShowAppOpenOK = showed;
    }

    public static boolean isOnApplovinOpenSplash(Activity activity) {
        return getBoolean(activity, "applovin_open_splash", false);
    }

    /** Seconds the splash lasts. */
    public static int getSplash_delay(Context context) {
        return getInt(context, "splash_delay", 5);
    }

    /** Milliseconds to wait for the server config. */
    public static long getTimedelay_myserver(Context context) {
        return getLong(context, "timedelay_myserver", 3000);
    }

    public static int getIsmyads(Context context) {
        return getInt(context, "ismyads", 0);
    }

    /** Units of 10 minutes between two config reloads. */
    public static long getTime_reload_api(Context context) {
        // Default 3 units, that is 30 minutes.
        return getLong(context, "time_reload_api", 3);
    }

    /** Milliseconds to wait for the Firebase config. */
    public static long getTimedelay_firebase(Context context) {
        // Default 2000 ms, one second less than the 3000 ms server wait.
        return getLong(context, "timedelay_firebase", 2000);
    }

    public static List<String> getTestDevice(Context context) {
        String devices = prefs(context).getString("test_device", "");
        // Without a stored list the result is an empty ArrayList; otherwise it is a fixed-size
        // list backed by the split array.
        return devices.isEmpty() ? new ArrayList<>() : Arrays.asList(devices.split(","));
    }

    public static boolean isFoceShowOpenBetaByApp(Context context) {
        return getBoolean(context, "force_show_open_beta", true);
    }

    public static String md5(String text) {
        try {
            // getBytes uses the platform's default charset, and a failing digest gives an empty
            // string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            // BigInteger with signum 1 reads the digest as positive, and %032x pads leading zeros
            // to 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
