/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, pre-20 API), an ad service that is not
 * served here: the members the app calls, serving plain test ads and reaching no network.
 */
package com.google.android.gms.ads;

/** A request for ads; the stand-in needs no targeting. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
