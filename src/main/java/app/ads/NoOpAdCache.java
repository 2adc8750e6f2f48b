/*
 * Returned for a missing or unknown format. It schedules nothing, and loadAd and show do nothing,
 * so no callback fires.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import app.adqueue.AdQueue;

public class NoOpAdCache extends AdCache{

  public NoOpAdCache(Context context, String adUnitId, AdQueue adQueue) {
    super(context, adUnitId, adQueue);
  }

  @Override
  public void loadAd() {
    //NOOP
  }

  @Override
  public void show(Activity activity, ImpressionCallback callback) {
    //NOOP
  }
}
