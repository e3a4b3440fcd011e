/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, pre-20 API), an ad service that is not
 * served here: the members the app calls, serving plain test ads and reaching no network.
 */
package com.google.android.gms.ads;

/** The video of a native ad; the stand-in's test ads have none. */
public final class VideoController {

    private VideoLifecycleCallbacks callbacks;

    public boolean hasVideoContent() {
        return false;
    }

    /** Width over height of the video; 0 without video. */
    public float getAspectRatio() {
        return 0;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
