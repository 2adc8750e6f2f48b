/*
 * Preloads app open ads into the queue and shows them one at a time. The constructor starts
 * scheduling with a 60-second expiry check, prefetch sized to the queue capacity, and a two-hour
 * age limit. Each loadAd requests one ad asynchronously; its load callback wires the ad's events
 * to the callback field and enqueues it. The show method takes the head, stores the caller's
 * callback, then plays the ad.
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
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.sql.Timestamp;

public class AppOpenCache extends AdCache{

  private ImpressionCallback callback;

  public AppOpenCache(Context context, String adUnitId, AdQueue<CachedAd> adQueue, Long schedulerIntervaSec) {
    super(context, adUnitId, adQueue);
    // 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours and the same limit loadAd passes to
    // removeExpired.
    schedule(schedulerIntervaSec, 60L, adQueue.capacity, 2 * 60 * 60 * 1000L);
  }

  @SuppressLint("MissingPermission")
  @Override
  public void loadAd() {
   // Dropping an expired head first frees its slot, so a stale ad cannot make the queue look full
   // and block the load.
   removeExpired(2 * 60 * 60 * 1000L);
    // With capacity 2 and two fresh ads already queued, the call returns without sending a
    // request.
    if (adQueue.size() >= adQueue.capacity) {
      Log.i("[AdsCache]", "Queue Already full with " + adQueue.capacity + " ads");
      return;
    }

    try {
      Log.d("[AdsCache]", "Loading AppOpen Ad for " + adUnitId);
      AdRequest adRequest = buildRequest();
      AppOpenAd.load(
          context, adUnitId, adRequest,
          new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
              // Events read the callback field when they fire, so they reach whichever callback
              // the latest show stored.
              ad.setOnPaidEventListener(this::dispatchPaidEvent);
              ad.setFullScreenContentCallback(new FullScreenContentCallback() {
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
              // The ad is enqueued only after its listeners are set. It is stamped with the load
              // time that removeExpired later measures its age from.
              adQueue.add(new CachedAd<>(new Timestamp(System.currentTimeMillis()), ad));
            }

            private void dispatchPaidEvent(AdValue adValue) {
              callback.onPaidEvent(adValue);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
              // A failed load is only logged; the next scheduled run tries again.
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
      // Stored before show is called, so events fired while the ad opens already reach this
      // callback.
      this.callback = callback;
      ((AppOpenAd) cachedAd.getAd()).show(activity);
    }
    // Runs even when the queue was empty, so a show with nothing ready still starts a load for the
    // next call.
    this.loadAd();
  }
}
