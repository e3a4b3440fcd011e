/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, pre-20 API), an ad service that is not
 * served here: the members the app calls, serving plain test ads and reaching no network.
 */
package com.google.android.gms.ads;

/** How video ads play; the stand-in's test ads carry no video. */
public final class VideoOptions {

    private final boolean startMuted;

    private VideoOptions(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static final class Builder {

        private boolean startMuted = true;

        public Builder() {
        }

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(startMuted);
        }
    }
}
