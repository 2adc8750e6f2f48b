/*
 * Callbacks a splash progress bar receives: start with a maximum, updates, finish.
 */
package com.core.adslib.sdk.openbeta;

public interface MySplashProgressListenner {
    void onStartProgess(int max);

    void onUpdateProgress(int progress);

    void onFinishProgress();
}
