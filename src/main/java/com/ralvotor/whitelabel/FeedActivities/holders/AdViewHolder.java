/*
 * Built once per inflated row. It finds the UnifiedNativeAdView and assigns each of its child
 * views to an asset slot. getAdView returns that same view on every bind, so the slots set here
 * serve every ad later shown in the row.
 */
package com.ralvotor.whitelabel.FeedActivities.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvotor.whitelabel.chittinews.R;

/**
 * A feed row that shows a native ad; its asset views are registered on the ad view, as
 * NativeAdManager.renderAd reads them back from there.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    private final UnifiedNativeAdView adView;

    public AdViewHolder(View itemView) {
        super(itemView);
        adView = itemView.findViewById(R.id.ad_view);
        // The lookups search inside adView, so these ids must sit within ad_view in the row
        // layout.
        adView.setMediaView(adView.findViewById(R.id.contentad_image));
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setIconView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
