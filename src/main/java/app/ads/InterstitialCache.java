/*
 * Preloads interstitial ads into the queue and plays them on request. The constructor schedules
 * loading with a 60-second expiry check and a one-hour age limit, prefetching up to the queue
 * capacity. The load callback connects each ad's paid and full-screen events to the shared
 * callback field before queuing it. The show method pops the head, records the caller's callback
 * and displays the ad.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import app.adqueue.AdQueue;
import app.adqueue.CachedAd;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.sql.Timestamp;

public class InterstitialCache extends AdCache {

  private ImpressionCallback callback;

  public InterstitialCache(Context context, String adUnitId, AdQueue<CachedAd> adQueue,
      Long schedulerIntervaSec) {
    super(context, adUnitId, adQueue);
    // 60 * 60 * 1000 = 3,600,000 ms, one hour, which is the same threshold loadAd applies.
    schedule(schedulerIntervaSec, 60L, adQueue.capacity, 60 * 60 * 1000L);
  }

  @SuppressLint("MissingPermission")
  @Override
  public void loadAd() {
    // Removes a stale head before the capacity check, so an expired ad never blocks a fresh one
    // from loading.
    removeExpired(60 * 60 * 1000L);
    // Counts only ads already in the queue. A capacity of 1 with one ad queued skips the request.
    if (adQueue.size() >= adQueue.capacity) {
      Log.i("[AdsCache]", "Queue Already full with " + adQueue.capacity + " ads");
      return;
    }
    try {
      Log.d("[AdsCache]", "Loading Interstitial Ad for " + adUnitId);
      AdRequest adRequest = buildRequest();
      InterstitialAd.load(
          context, adUnitId, adRequest,
          new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
              // Paid and full-screen events read the callback field when they fire, reaching
              // whichever callback the latest show stored.
              interstitialAd.setOnPaidEventListener(this::dispatchPaidEvent);
              interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdClicked() {
                  callback.onAdClicked();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                  callback.onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                  callback.onAdFailedToShowFullScreenContent(adError);
                }

                @Override
                public void onAdImpression() {
                  callback.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                  callback.onAdShowedFullScreenContent();
                }
              });
              // Queued with the current time, from which the expiry check measures this ad's age.
              adQueue.add(new CachedAd<>(new Timestamp(System.currentTimeMillis()),
                  interstitialAd));
            }

            private void dispatchPaidEvent(AdValue adValue) {
              callback.onPaidEvent(adValue);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
              // Nothing is queued on failure; the repeating load task requests again later.
              Log.e("[AdsCache]", loadAdError.toString());

            }
          });
    } catch (Exception e) {
      Log.e("[AdsCache]", e.getMessage(), e);
    }
  }

  @Override
  public void show(Activity activity, ImpressionCallback callback) {
    CachedAd cachedAd = adQueue.poll();
    if (cachedAd != null) {
      // Set ahead of show so that callbacks fired during presentation go to this caller.
      this.callback = callback;
      ((InterstitialAd) cachedAd.getAd()).show(activity);
    }
    // Called whether or not an ad was shown, so an empty queue still triggers a load and a shown
    // ad gets a replacement.
    this.loadAd();
  }
}
