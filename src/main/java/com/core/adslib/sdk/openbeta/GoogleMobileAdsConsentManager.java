package com.core.adslib.sdk.openbeta;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.core.adslib.sdk.FirebaseTracking;
import com.core.adslib.sdk.nonecopy.AdsTestUtils;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The {@link GoogleMobileAdsConsentManager} class is used to request updates related to user
 * consent and to show the consent form if required.
 */
public final class GoogleMobileAdsConsentManager {
    /**
     * Only one instance exists. The context passed on the first getInstance call is the one used;
     * contexts passed later are ignored.
     */
    private static GoogleMobileAdsConsentManager instance;
    private final ConsentInformation consentInformation;

    /**
     * Private constructor.
     */
    private GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }

        return instance;
    }

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    /**
     * Hashes this device's ANDROID_ID with AdsTestUtils.md5 and upper-cases the result, so the
     * device can be registered as a consent test device.
     */
    private static String getMyTestDevice(Context context) {
        return AdsTestUtils.md5(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID)).toUpperCase();
    }

    /**
     * Requests a consent information update and then loads the consent form.
     */
    public void gatherConsentFromSplash(final Activity activity, String admobAppId, final OnConsentGatheringCompleteListener listener) {
        // In ads-test mode the geography is forced to EEA and this device is added as a test
        // device, so the consent flow runs wherever the device is.
        ConsentRequestParameters params;
        if (AdsTestUtils.isIsAdsTest()) {
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(getMyTestDevice(activity))
                    .build();

            params = new ConsentRequestParameters
                    .Builder()
                    .setAdMobAppId(admobAppId)
                    .setConsentDebugSettings(debugSettings)
                    .build();
        } else {
            params = new ConsentRequestParameters
                    .Builder()
                    .setAdMobAppId(admobAppId)
                    .build();
        }


        // This loads the form but never shows it. The listener gets null when the load succeeds,
        // the load error when it fails, or the update error when the update fails.
        consentInformation.requestConsentInfoUpdate(activity, params, () -> {
            // The consent information state was updated.
            // You are now ready to check if a form is
            // available.

            // Load the form and report the result
            UserMessagingPlatform.loadConsentForm(activity, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                @Override
                public void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm) {
                    listener.consentGatheringComplete(null);
                }
            }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                @Override
                public void onConsentFormLoadFailure(@NonNull FormError formError) {
                    listener.consentGatheringComplete(formError);
                }
            });
        }, error -> {
            // Handle the error.
            FirebaseTracking.logEventFirebase(activity, "ConsentUpdate_Fail_" + error.getErrorCode());
            listener.consentGatheringComplete(error);
        });
    }


    /**
     * Builds the same request as gatherConsentFromSplash, but shows the form when the UMP SDK
     * reports that one is required. The listener fires after the form is dismissed, or at once
     * when no form is needed, and passes any form error.
     */
    public void gatherConsentRechecktoShow(final Activity activity, String admobAppId, final OnConsentGatheringCompleteListener listener) {
        ConsentRequestParameters params;
        if (AdsTestUtils.isIsAdsTest()) {
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(getMyTestDevice(activity))
                    .build();

            params = new ConsentRequestParameters
                    .Builder()
                    .setAdMobAppId(admobAppId)
                    .setConsentDebugSettings(debugSettings)
                    .build();
        } else {
            params = new ConsentRequestParameters
                    .Builder()
                    .setAdMobAppId(admobAppId)
                    .build();
        }

        consentInformation.requestConsentInfoUpdate(activity, params, () -> {
            // The consent information state was updated.
            // You are now ready to check if a form is
            // available.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                // Form dismissed: report the result.
                FirebaseTracking.logEventFirebase(activity, "ConsentUpdate_Available");
                listener.consentGatheringComplete(formError);
            });

        }, error -> {
            // Handle the error.
            FirebaseTracking.logEventFirebase(activity, "ConsentUpdate_Fail_" + error.getErrorCode());
            listener.consentGatheringComplete(error);
        });
    }


    /**
     * Helper method to call the UMP SDK methods to show the privacy options form.
     */
    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        // The event is logged before the form is requested, so it counts attempts to show the
        // form, not forms actually shown.
        FirebaseTracking.logEventFirebase(activity, "ConsentForm_ShowFromSetting");
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }

    /**
     * Helper variable to determine if the app can request ads.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * Helper variable to determine if the privacy options form is required.
     */
    public boolean isPrivacyOptionsRequired() {
        // Meaningful only after a consent info update; it decides whether a settings entry for
        // showPrivacyOptionsForm should be offered.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
