/*
 * Loads Google Mobile Ads native ads, then either shows them in a caller's FrameLayout or keeps
 * them in static ConstantAds fields for later display. The public init methods hand off to private
 * loaders. Those loaders do nothing when AdsTestUtils reports an in-app purchase or NetworkUtil
 * reports no connection. Their load callbacks route each ad by NativeType. The instance keeps its
 * directly shown ad in nativeAd, destroys it when a newer one arrives and again on ON_DESTROY, and
 * watches a lifecycle only when built with the two-argument constructor. The getNative...View
 * methods inflate a caller's layout and fill it from a cached ad through
 * populateUnifiedNativeAdView.
 */
package com.core.adslib.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.core.adslib.sdk.nonecopy.AdsTestUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.obvenor.contactwallpaper.R;

public class OnePublisherNativeAdUtils implements LifecycleObserver {
    /**
     * Container remembered by the init methods that can show an ad; onAdResume hides it after a
     * purchase.
     */
    private FrameLayout frameLayoutAds;
    /**
     * Ad shown by this instance for NATIVE_NORMAL; the previous ad is destroyed before this field
     * is overwritten, and onAdDestroy releases the last one.
     */
    private NativeAd nativeAd;
    /**
     * Only the full-screen path calls this listener; the other loaders log or ignore their
     * outcomes.
     */
    public NativeLoadListener nativeLoadListener;
    /**
     * Log tag; the lifecycle constructor appends the activity's simple class name, so an activity
     * class named MainActivity gives "OnePublisherNativeMainActivity".
     */
    private String TAG = "OnePublisherNative";
    private Activity activity;

    /**
     * Leaves activity null and registers no observer, so onAdResume and onAdDestroy never run on
     * their own for instances made this way.
     */
    public OnePublisherNativeAdUtils() {
    }

    public OnePublisherNativeAdUtils(Activity _activity, Lifecycle lifecycle) {
        this.activity = _activity;
        TAG = TAG + _activity.getClass().getSimpleName();
        // Registering here ties onAdResume and onAdDestroy to the activity's lifecycle events.
        lifecycle.addObserver(this);
    }

    /**
     * Looks up asset views by fixed ids, so every layout passed in must have a NativeAdView root
     * holding ad_media, ad_headline, ad_body, ad_call_to_action and ad_icon, with types matching
     * the TextView, MediaView and ImageView casts. Headline and media are filled whatever the ad
     * contains; only body, call to action and icon are checked for null.
     */
    private void populateUnifiedNativeAdView(NativeAd ad, NativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        adView.getMediaView().setMediaContent(ad.getMediaContent());
        if (ad.getBody() == null) {
            // A missing body or call to action stays INVISIBLE and keeps its space in the layout. A
            // missing icon is GONE, which collapses it.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }
        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        }
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Called after every asset view is registered and filled, so the ad is bound to the
        // finished view.
        adView.setNativeAd(ad);
        // The only video callback registered just forwards onVideoEnd to the base class, so it
        // adds no behaviour.
        VideoController vc = ad.getMediaContent().getVideoController();
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Requests one native ad and routes it by nativeType: cache types land in ConstantAds, and
     * NATIVE_NORMAL is shown in viewGroup. Nothing is requested when both flags are false, after a
     * purchase, or while offline. isCacheNative only gates entry; the load callback exists only
     * when isNormalAds is true. Failures are logged and never reach nativeLoadListener.
     */
    private void refreshAd(final Activity activity, final String id, final FrameLayout viewGroup, boolean isNormalAds, boolean isCacheNative, final int layout, final NativeType nativeType) {
        if (isNormalAds || isCacheNative) {
            if (!AdsTestUtils.isInAppPurchase(activity)) {
                AdLoader.Builder builder = new AdLoader.Builder(activity, id);
                if (isNormalAds) {
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // With any other nativeType the loaded ad is neither stored nor shown.
                            if (NativeType.NATIVE_CACHE_1.equals(nativeType)) {
                                // A cached ad stays in ConstantAds until getNativeView reads it
                                // for the matching type.
                                ConstantAds.unifiedNativeAd = nativeAd;
                            } else if (NativeType.NATIVE_CACHE_2.equals(nativeType)) {
                                ConstantAds.unifiedNativeAd2 = nativeAd;
                            } else if (NativeType.NATIVE_NORMAL.equals(nativeType)) {
                                // Destroying the earlier ad before replacing it means this
                                // instance holds at most one live NATIVE_NORMAL ad at a time.
                                NativeAd previousAd = OnePublisherNativeAdUtils.this.nativeAd;
                                if (previousAd != null) {
                                    previousAd.destroy();
                                }
                                OnePublisherNativeAdUtils.this.nativeAd = nativeAd;
                                OnePublisherNativeAdUtils.this.nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(@NonNull AdValue adValue) {
                                        // Each paid event is reported with the loaded adapter's
                                        // response info, the "NATIVE" label and the ad unit id.
                                        AllAdsRevenueTracking.setRevenueAdmobEvent(activity, OnePublisherNativeAdUtils.this.nativeAd.getResponseInfo().getLoadedAdapterResponseInfo(), adValue, "NATIVE", id);
                                    }
                                });
                                // Inflated with no parent, so the root's layout attributes are not
                                // resolved against viewGroup; addView later supplies the
                                // container's default params.
                                NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(layout, null);
                                // Ads served through the Facebook adapter use their own layout
                                if (OnePublisherNativeAdUtils.this.nativeAd.getResponseInfo().getMediationAdapterClassName().toLowerCase().contains("facebook")) {
                                    adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad_facebook, null);
                                }
                                OnePublisherNativeAdUtils.this.populateUnifiedNativeAdView(OnePublisherNativeAdUtils.this.nativeAd, adView);
                                // With no container the ad is still filled and kept in nativeAd,
                                // just not displayed.
                                if (viewGroup != null) {
                                    viewGroup.removeAllViews();
                                    viewGroup.addView(adView);
                                }
                            }
                        }
                    });
                }
                // Video assets start muted.
                NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build();
                builder.withNativeAdOptions(adOptions);
                // The connectivity check comes after the builder is set up; an offline call simply
                // returns and reports nothing.
                if (!NetworkUtil.isNetworkConnect(activity)) {
                    return;
                }
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        AdsTestUtils.logs(OnePublisherNativeAdUtils.this.TAG, "onAdFailedToLoad " + error.getMessage());
                    }
                }).build();
                // loadAd returns at once; the listeners run later when the SDK answers.
                adLoader.loadAd(AdsTestUtils.getDefaultAdRequest(activity));
            }
        }
    }

    /**
     * Full-screen variant. It passes media aspect ratio option 1 and always uses the caller's
     * layout, with no adapter-based swap. It reports to nativeLoadListener: onAdLoadFalse when
     * both flags are false, when offline or when loading fails, and onAdLoaded on success. A
     * purchase makes it return without notifying the listener.
     */
    private void refreshAdFromFullScreen(final Activity activity, final String id, final FrameLayout viewGroup, boolean isNormalAds, boolean isCacheNative, final int layout, final NativeType nativeType) {
        if (isNormalAds || isCacheNative) {
            if (AdsTestUtils.isInAppPurchase(activity)) {
                return;
            }
            AdLoader.Builder builder = new AdLoader.Builder(activity, id);
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setMediaAspectRatio(1).build();
            builder.withNativeAdOptions(adOptions);
            if (isNormalAds) {
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        if (NativeType.NATIVE_CACHE_1.equals(nativeType)) {
                            ConstantAds.unifiedNativeAd = nativeAd;
                        } else if (NativeType.NATIVE_CACHE_2.equals(nativeType)) {
                            ConstantAds.unifiedNativeAd2 = nativeAd;
                        } else if (NativeType.NATIVE_NORMAL.equals(nativeType)) {
                            NativeAd previousAd = OnePublisherNativeAdUtils.this.nativeAd;
                            if (previousAd != null) {
                                previousAd.destroy();
                            }
                            OnePublisherNativeAdUtils.this.nativeAd = nativeAd;
                            OnePublisherNativeAdUtils.this.nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(@NonNull AdValue adValue) {
                                    AllAdsRevenueTracking.setRevenueAdmobEvent(activity, OnePublisherNativeAdUtils.this.nativeAd.getResponseInfo().getLoadedAdapterResponseInfo(), adValue, "NATIVE", id);
                                }
                            });
                            NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(layout, null);
                            OnePublisherNativeAdUtils.this.populateUnifiedNativeAdView(OnePublisherNativeAdUtils.this.nativeAd, adView);
                            if (viewGroup != null) {
                                viewGroup.removeAllViews();
                                viewGroup.addView(adView);
                            }
                        }
                    }
                });
            }
            // These options repeat the aspect-ratio setting from the first ones and add muted
            // video start.
            NativeAdOptions mutedAdOptions = new NativeAdOptions.Builder().setMediaAspectRatio(1).setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build();
            builder.withNativeAdOptions(mutedAdOptions);
            if (!NetworkUtil.isNetworkConnect(activity)) {
                // Both branches return; the listener, when present, is told the load failed before
                // any request is made.
                if (nativeLoadListener != null) {
                    nativeLoadListener.onAdLoadFalse();
                    return;
                }
                return;
            }
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    AdsTestUtils.logs(OnePublisherNativeAdUtils.this.TAG, "onAdFailedToLoad " + error.getMessage());
                    if (OnePublisherNativeAdUtils.this.nativeLoadListener != null) {
                        OnePublisherNativeAdUtils.this.nativeLoadListener.onAdLoadFalse();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (OnePublisherNativeAdUtils.this.nativeLoadListener != null) {
                        OnePublisherNativeAdUtils.this.nativeLoadListener.onAdLoaded();
                    }
                }
            }).build();
            adLoader.loadAd(AdsTestUtils.getDefaultAdRequest(activity));
        } else {
            if (nativeLoadListener != null) {
                nativeLoadListener.onAdLoadFalse();
            }
        }
    }

    /**
     * Shows a NATIVE_NORMAL ad in viewGroup or fills a cache slot, depending on nativeType. The
     * layout must follow populateUnifiedNativeAdView's id rules.
     */
    public void initNativeGoogleAds(final Activity activity, String id, FrameLayout viewGroup, int layout, NativeType nativeType) {
        this.frameLayoutAds = viewGroup;
        refreshAd(activity, id, viewGroup, true, true, layout, nativeType);
    }

    /**
     * No container and layout 0 are passed, so with NATIVE_CACHE_1 or NATIVE_CACHE_2 the loaded ad
     * is only stored for getNativeView.
     */
    public void initNativeGoogleAdsCache(Activity activity, String id, NativeType nativeType) {
        refreshAd(activity, id, null, true, true, 0, nativeType);
    }

    /**
     * Fills the language cache slot, with the same purchase and network gates as refreshAd. A
     * failure leaves the slot as it was and is not logged.
     */
    private void refreshAdLanguageCache(Activity activity, String id) {
        if (!AdsTestUtils.isInAppPurchase(activity)) {
            AdLoader.Builder builder = new AdLoader.Builder(activity, id);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public final void onNativeAdLoaded(NativeAd nativeAd) {
                    ConstantAds.unifiedNativeAdLanguage = nativeAd;
                }
            });
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build();
            builder.withNativeAdOptions(adOptions);
            if (!NetworkUtil.isNetworkConnect(activity)) {
                return;
            }
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                }
            }).build();
            adLoader.loadAd(AdsTestUtils.getDefaultAdRequest(activity));
        }
    }

    public void initNativeGoogleAdsLanguageCache(Activity activity, String id) {
        refreshAdLanguageCache(activity, id);
    }

    /**
     * Same flow as the language loader, writing to the onboarding slot instead.
     */
    private void refreshAdOnboardingCache(Activity activity, String id) {
        if (!AdsTestUtils.isInAppPurchase(activity)) {
            AdLoader.Builder builder = new AdLoader.Builder(activity, id);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public final void onNativeAdLoaded(NativeAd nativeAd) {
                    ConstantAds.unifiedNativeAdOnboarding = nativeAd;
                }
            });
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build();
            builder.withNativeAdOptions(adOptions);
            if (!NetworkUtil.isNetworkConnect(activity)) {
                return;
            }
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                }
            }).build();
            adLoader.loadAd(AdsTestUtils.getDefaultAdRequest(activity));
        }
    }

    public void initNativeGoogleAdsOnboardingCache(Activity activity, String id) {
        refreshAdOnboardingCache(activity, id);
    }

    /**
     * Returns null until the language slot holds an ad. Each call inflates a new view around the
     * same cached ad, and the slot is not cleared.
     */
    public View getNativeLanguageCacheView(Context context, int layout) {
        NativeAd cachedAd = ConstantAds.unifiedNativeAdLanguage;
        if (cachedAd == null) {
            return null;
        }
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(layout, null);
        populateUnifiedNativeAdView(cachedAd, adView);
        return adView;
    }

    /**
     * Returns null until the onboarding slot holds an ad; otherwise it builds a fresh view each
     * call, as the language version does.
     */
    public View getNativeOnboardingCacheView(Context context, int layout) {
        NativeAd cachedAd = ConstantAds.unifiedNativeAdOnboarding;
        if (cachedAd == null) {
            return null;
        }
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(layout, null);
        populateUnifiedNativeAdView(cachedAd, adView);
        return adView;
    }

    /**
     * Only the two cache types produce a view. NATIVE_CACHE_1 with a stored ad skips the block and
     * uses it. NATIVE_CACHE_1 with an empty slot falls to the NATIVE_CACHE_2 test, fails it and
     * returns null. NATIVE_CACHE_2 uses slot 2 or returns null, and any other type returns null.
     */
    public View getNativeView(Context context, NativeType nativeType, int layout) {
        NativeAd cachedAd = null;
        if (nativeType != NativeType.NATIVE_CACHE_1 || (cachedAd = ConstantAds.unifiedNativeAd) == null) {
            if (nativeType == NativeType.NATIVE_CACHE_2) {
                cachedAd = ConstantAds.unifiedNativeAd2;
                if (cachedAd == null) {
                    return null;
                }
            } else {
                return null;
            }
        }
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(layout, null);
        populateUnifiedNativeAdView(cachedAd, adView);
        return adView;
    }

    /**
     * The listener is stored before loading begins, so it is in place for the offline and failure
     * callbacks; it replaces any earlier listener on this instance.
     */
    public void initNativeGoogleAdsFullScreen(Activity activity, String id, FrameLayout viewGroup, int layout, NativeType nativeType, NativeLoadListener listener) {
        this.nativeLoadListener = listener;
        this.frameLayoutAds = viewGroup;
        refreshAdFromFullScreen(activity, id, viewGroup, true, true, layout, nativeType);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onAdCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAdPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAdResume() {
        // On each resume after a purchase, the remembered container is hidden with GONE, which
        // removes the space it took.
        if (this.frameLayoutAds != null && AdsTestUtils.isInAppPurchase(this.activity)) {
            this.frameLayoutAds.setVisibility(8);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAdDestroy() {
        // Only the NATIVE_NORMAL ad held in nativeAd is destroyed here; ads cached in ConstantAds
        // outlive this activity.
        AdsTestUtils.logs(this.TAG, "onAdDestroy");
        NativeAd ad = this.nativeAd;
        if (ad != null) {
            ad.destroy();
        }
    }
}
