/*
 * Preloads rewarded ads into the queue and shows them with a reward listener. The constructor
 * schedules loading with a 60-second expiry check, a one-hour age limit and prefetch sized to the
 * queue capacity. Each loaded ad forwards its events to the callback field. Impressions go through
 * notifyImpression, which logs before calling onAdImpression. The show method pops the head,
 * stores the callback and passes rewardUser so that the earned reward reaches the same callback.
 */
package app.ads;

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
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.sql.Timestamp;

public class RewardedCache extends AdCache{

  private ImpressionCallback callback;
  public RewardedCache(Context context, String adUnitId, AdQueue<CachedAd> adQueue, Long schedulerIntervaSec) {
    super(context, adUnitId, adQueue);
    // 60 * 60 * 1000 = 3,600,000 ms, the one-hour limit that loadAd also uses.
    schedule(schedulerIntervaSec, 60L, adQueue.capacity, 60 * 60 * 1000L);
  }
  @Override
  public void loadAd() {
    // Expired head first, so its slot counts as free in the capacity check that follows.
    removeExpired(60 * 60 * 1000L);
    // Returns early when queued ads already reach capacity, e.g. three of three, so no request is
    // sent.
    if (adQueue.size() >= adQueue.capacity) {
      Log.i("[AdsCache]", "Queue Already full with " + adQueue.capacity + " ads");
      return;
    }
    try {
      Log.d("[AdsCache]", "Loading Rewarded Ad for " + adUnitId);
      AdRequest adRequest = buildRequest();
      RewardedAd.load(
          context, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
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
                  // Unlike the other formats, this path goes through notifyImpression, which logs
                  // a debug line and then calls onAdImpression on the same callback.
                  callback.notifyImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                  callback.onAdShowedFullScreenContent();
                }
              });
              // Enqueued with its load time only after all listeners are attached.
              adQueue.add(new CachedAd<>(new Timestamp(System.currentTimeMillis()), ad));
            }
            private void dispatchPaidEvent(AdValue adValue) {
              callback.onPaidEvent(adValue);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
              // Failure is logged only; the scheduled task makes the next attempt.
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
      // Set before show, because the reward and full-screen events that show triggers read this
      // field.
      this.callback = callback;
      ((RewardedAd) cachedAd.getAd()).show(activity, this::rewardUser);
    }
    // Always requests a load, refilling the slot the poll freed or retrying when nothing was
    // queued.
    this.loadAd();
  }


  /**
   * Reports the reward through the callback stored by the latest show.
   */
  private void rewardUser(RewardItem item) {
    callback.onUserEarnedReward(item);
  }
}
