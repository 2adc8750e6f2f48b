/*
 * Callbacks around a countdown before an app-open ad: start, ticks, completion.
 */
package com.core.adslib.sdk.openbeta;

public interface OnCountdownAppOpenListener {
    void onCountdownStart(long countDownTime);

    void updateProgress(long tick);

    void onCountdownComplete();
}
