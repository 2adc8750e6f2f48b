// Stand-in for Google Mobile Ads (an ad service, not rebuilt): placeholder ads, no network.
package com.google.android.gms.ads;

/** Placeholder ads hold no video. */
public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    /**
     * The callbacks are dropped, so onVideoEnd never fires.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
