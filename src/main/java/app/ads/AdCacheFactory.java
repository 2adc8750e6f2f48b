/*
 * Maps a format name, matched case-insensitively, to the cache for that format. Building a cache
 * starts its preloading schedule at once. A null or unknown name is logged and yields a
 * NoOpAdCache, which never loads or shows.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import app.adqueue.AdQueue;

public class AdCacheFactory {
  public AdCache createCache(String type, Context context, String adUnitId, AdQueue adQueue, Long schedIntervalSec) {
    // Tested first so that equalsIgnoreCase is never called on null.
    if(type==null){
      Log.e("[AdsCache]", "Invalid Format type, unable to bind operations");
      return new NoOpAdCache(context, adUnitId, adQueue);
    }else if (type.equalsIgnoreCase("INTERSTITIAL")) {
      return new InterstitialCache(context, adUnitId, adQueue, schedIntervalSec);
    } else if (type.equalsIgnoreCase("REWARDED")) {
      return new RewardedCache(context, adUnitId, adQueue, schedIntervalSec);
    } else if (type.equalsIgnoreCase("APP_OPEN")) {
      return new AppOpenCache(context, adUnitId, adQueue, schedIntervalSec);
    } else {
      Log.e("[AdsCache]", "Invalid Format type, unable to bind operations");
      return new NoOpAdCache(context, adUnitId, adQueue);
    }
  }
}
