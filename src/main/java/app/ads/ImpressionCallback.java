package app.ads;

import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * One listener for full-screen, paid and reward events, passed in through show.
 */
public abstract class ImpressionCallback extends FullScreenContentCallback implements
    OnPaidEventListener, OnUserEarnedRewardListener {
  /**
   * Logs, then forwards to onAdImpression; RewardedCache calls this instead of onAdImpression
   * directly.
   */
  public void notifyImpression(){
    Log.d("[AdsCache]","This is from the new callback");
    onAdImpression();
  };
}
