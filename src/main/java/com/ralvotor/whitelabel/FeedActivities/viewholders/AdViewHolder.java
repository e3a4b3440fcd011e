/*
 * Adds only getAdContainer, which returns the same UnifiedNativeAdView that the parent registered
 * its asset views on.
 */
package com.ralvotor.whitelabel.FeedActivities.viewholders;

import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * The e-paper list's native ad row: the feed's ad row under the name the e-paper list reads.
 */
public class AdViewHolder extends com.ralvotor.whitelabel.FeedActivities.holders.AdViewHolder {

    public AdViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Calls getAdView, so both names give one view.
     */
    public UnifiedNativeAdView getAdContainer() {
        return getAdView();
    }
}
