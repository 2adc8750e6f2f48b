package dalnerex;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import adloader.AdLoader;

import app.ads.ImpressionCallback;

import adlistener.AdLoadListener;

import com.core.adslib.sdk.AllAdsRevenueTracking;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds all ad-gating state in static fields, so every instance and every activity shares one
 * click count, one timer, one loader and one callback. The instance methods also write these
 * static fields.
 */
public class DalneRexManager {
    // Timestamp representation when the last ad shown occurred
    static long lastShownTime = System.currentTimeMillis();

    // Total number of user interactions or events counted
    static int clickCount = 1;

    // Threshold number of interactions before triggering ads
    static int clickThreshold;

    // Minimum time gap between consecutive ads
    static long delaySeconds;

    static AdLoader adLoader;

    static String adUnitId;

    static boolean adLoaded;

    private static boolean enabled = true;

    private static AdFlowCallback callback = () -> {

    };

    public static void tryShowInterstitial(Context context, boolean showDialog) {
        // Calculate the time threshold for showing the next ad
        Log.d("[Auto Ads]", "Current Click Count - " + clickCount + "\n Now, " + "Last Shown - " + lastShownTime);
        // Example: with delaySeconds = 30, this is now minus 30000 ms. An ad can show only if it
        // last showed before that point. lastShownTime starts at class load, so the first ad also
        // waits out the delay.
        long nextShowTime = System.currentTimeMillis() - (delaySeconds * 1000);
        boolean skipAds = !adLoaded;
        // With no loaded ad, the continuation runs at once. The count still advances, so threshold
        // progress is kept.
        if (skipAds) {
            Log.d("[Auto Ads]", "Validate complete from L1");
            callback.onFlowComplete();
            clickCount++;
            return;
        }
        // Check if ads can be shown (interval passed + enough actions)
        if (clickCount >= clickThreshold && lastShownTime < nextShowTime && adLoaded) {
            Dialog loadingDialog = null;

            // Show a loading dialog if the flag is true
            if (showDialog) {
                loadingDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }

            Log.d("[Auto Ads]", "Trigger an ad show");

            // This is an effectively final copy, because the anonymous callback cannot capture
            // loadingDialog, which is reassigned above.
            Dialog loadingDialogToDismiss = loadingDialog;

            // Try to show the ad using AdLoader, expecting an DalneRexActivity
            adLoader.show(adUnitId, (DalneRexActivity) context, new ImpressionCallback() {
                @Override
                public void onAdImpression() {
                    // Called when the ad is successfully viewed
                    Log.d("[Auto Ads]", "Ad Impression");
                }

                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    // Track revenue information from the ad
                    AllAdsRevenueTracking.setRevenueAdmobEvent(context, null, adValue, "INTERSTITIAL", adUnitId);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Ad was closed — notify flow is complete
                    Log.d("[Auto Ads]", "Validate complete from L2");

                    // Dismiss the loading dialog if it was shown
                    if (loadingDialogToDismiss != null) {
                        loadingDialogToDismiss.dismiss();
                    }

                    // Notify listener that the ad flow is complete
                    getCallback().onFlowComplete();

                    // Reset click count and update the last shown time
                    clickCount = 1;
                    lastShownTime = System.currentTimeMillis();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Ad failed to show — notify flow is complete
                    Log.d("[Auto Ads]", "Validate complete from L3");

                    // Dismiss the dialog if shown
                    if (loadingDialogToDismiss != null) {
                        loadingDialogToDismiss.dismiss();
                    }

                    // A failed show leaves the count and timestamp untouched, so the next call is
                    // eligible again.
                    getCallback().onFlowComplete();
                    Log.d("[Auto Ads]", adError.toString());
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Not used in this case
                }
            });

        } else {
            // Conditions not met — notify flow is complete without showing ad
            Log.d("[Auto Ads]", "Validate complete from L4");
            callback.onFlowComplete();
        }

        // Increment the user interaction count
        clickCount++;
    }

    public static DalneRexManager getInstance() {
        return instance;
    }

    static AdFlowCallback getCallback() {
        return callback;
    }

    /**
     * Declared after getInstance. Static initialisation still sets it before any call.
     */
    private static final DalneRexManager instance = new DalneRexManager();

    public void loadAd(String adUnitId, Context context) {

        this.adUnitId = adUnitId;

        JSONArray adsJsonArray = new JSONArray();
        try {
            // Build the ads config for a single interstitial ad unit
            adsJsonArray = new JSONArray("[{\"adUnitId\":\"" + adUnitId + "\",\"format\":\"INTERSTITIAL\",\"queueSize\":1,\"loadInterval\":3600}]");
        } catch (JSONException e) {
            Log.d("[Auto Ads]", "Unable to parse the Ads Config " + e);
        }
        Log.d("[Auto Ads]", adsJsonArray.toString());
        // Each call replaces the shared loader, and its results set the flag that gates
        // tryShowInterstitial.
        adLoader = new AdLoader(context, adsJsonArray, new AdLoadListener() {
            @Override
            public void onAdLoaded(String adUnitId) {
                adLoaded = true;
                Log.d("[Auto Ads]", "Ad Loaded");
            }

            @Override
            public void onAdFailed(String adUnitId) {
                adLoaded = false;
            }
        });
        adLoader.load();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setClickThreshold(int threshold) {
        this.clickThreshold = threshold;
    }

    public void setDelaySeconds(long seconds) {
        this.delaySeconds = seconds;
    }


    /**
     * Replaces the single global continuation. Only one flow's callback is held at a time.
     */
    public static void setCallback(AdFlowCallback cb) {
        callback = cb;
    }
}
