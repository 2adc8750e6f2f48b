/*
 * Keeps a queue of preloaded ads topped up for one ad unit. Subclasses supply loadAd and show for
 * each format. The schedule method starts two repeating tasks: one calls loadAd, and the other
 * drops an expired queue head and reloads. Each queued item carries its load time, which
 * removeExpired compares with a threshold in milliseconds.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.adqueue.AdQueue;
import app.adqueue.CachedAd;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.sql.Timestamp;

public abstract class AdCache{


  protected Context context;
  protected String adUnitId;
  protected AdQueue<CachedAd> adQueue;

  public AdCache(Context context, String adUnitId, AdQueue<CachedAd> adQueue) {
    this.context = context;
    this.adUnitId = adUnitId;
    this.adQueue = adQueue;
  }


  /**
   * Removes at most one item per tick, the head, and only then requests a replacement.
   */
  private void checkExpiry(Long expiry) {
    if(removeExpired(expiry)){
      loadAd();
    }
  }

  protected AdRequest buildRequest() {
    Bundle extras = new Bundle();
    extras.putString("is_external_prefetch", "true");
    return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
  }

  public abstract void loadAd();

  public abstract void show(Activity activity, ImpressionCallback callback);

  /**
   * Only the head returned by peek is checked. An age equal to the threshold counts as expired:
   * with expiry 3,600,000, an ad loaded exactly 3,600,000 ms ago is polled off and true is
   * returned.
   */
  protected boolean removeExpired(long expiry) {
    CachedAd item = adQueue.peek();
    if (item != null) {
      Timestamp now = new Timestamp(System.currentTimeMillis());
      if(now.getTime() - item.getTimestamp().getTime() >= expiry){
        Log.i("[AdsCache]", "Ad Expired");
        adQueue.poll();
        return true;
      }
    }
    return false;
  }

  /**
   * Both intervals are in seconds and are multiplied by 1000 below, while expiryThreshold is
   * already in milliseconds.
   */
  public void schedule(long intervalSeconds,
      long expiryIntervalSeconds, int numberOfAdPrefetch, long expiryThreshold) {
    // The loop starts at 1, so numberOfAdPrefetch 3 makes two direct calls, and the first run of
    // the repeating task makes the third.
    for(int i = 1 ; i < numberOfAdPrefetch ; i++) loadAd();
    try {
      // The no-argument Handler binds to the calling thread's Looper, so both tasks run on that
      // thread. Without a Looper it throws, and the outer catch logs the error.
      Handler handler = new Handler();

      // Create runnable for posting
      handler.post(new Runnable() {
        @Override
        public void run() {
          try {
            loadAd();
          }catch (Exception e){
            Log.e("[AdsCache]","Failed to load ad" , e);
          }finally {
            // Rescheduling in finally keeps the loop going even when loadAd throws.
            handler.postDelayed(this, intervalSeconds * 1000);
          }

        }
      });

      // Periodically drop an expired ad and reload
      Handler expiryHandler = new Handler();
      expiryHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            checkExpiry(expiryThreshold);
          }catch (Exception e){
            Log.e("[AdsCache]", "Failed to check expiry for " + adUnitId, e);
          }finally {
            expiryHandler.postDelayed(this, expiryIntervalSeconds * 1000);
          }
        }
      });

    } catch (Exception e) {
      Log.e("[AdsCache]", e.getMessage(), e);
    }
  }




}
