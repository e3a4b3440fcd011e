/*
 * Shows one native ad inside a fragment. It inflates an ad layout, registers its asset views with
 * the UnifiedNativeAdView, asks NativeAdManager to load ads, and renders the first queued ad with
 * a fixed SectionStyle. A spinner shows and the ad container stays invisible until showNextAd
 * finds an ad in adQueue, which the load listener fills. The inflated rootView is cached, so later
 * onCreateView calls return the same view without loading again.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.NativeAdConfig;
import com.ralvotor.whitelabel.model.style.SectionStyle;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.other.utilities.NativeAdManager;

import java.util.LinkedList;
import java.util.Queue;

public class NativeAdFragment extends Fragment {


    View rootView;
    private NativeAdConfig adConfig;
    private Activity activity;
    private NativeAdManager adManager;


    /**
     * Builds the fragment and stores the ad config in a field.
     */
    public static NativeAdFragment newInstance(int position, NativeAdConfig ad)
    {

        NativeAdFragment fragment = new NativeAdFragment();
        fragment.adConfig = ad;

        return fragment;
    }

    /**
     * Filled by the load listener; showNextAd takes one ad from it per call.
     */
    Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> adQueue = new LinkedList<>();

    /**
     * Fixed style for the ad card: white background, black text, 10-pixel side margins, the
     * imageThenTitle layout, and the full screen height in pixels. It needs activity to be set,
     * which onCreateView does before any call here.
     */
    private SectionStyle buildStyle()
    {


        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        SectionStyle sectionStyle = new SectionStyle();
        sectionStyle.backgroundColor = "#ffffff";
        sectionStyle.titleColor = "#000000";
        sectionStyle.height = displayMetrics.heightPixels;
        sectionStyle.showDescription = true;
        sectionStyle.showByline = true;

        sectionStyle.descriptionColor = "#000000";

        sectionStyle.margins[0] = 10;
        sectionStyle.margins[2] = 10;

        sectionStyle.descriptionTextSize = 13;
        sectionStyle.titleTextSize = 18;
        sectionStyle.bylineTextSize = 12;
        sectionStyle.layoutType = "imageThenTitle"; //default style of Section Style
        return sectionStyle;

    }

    private void showNextAd(UnifiedNativeAdView nativeAdLayout, ProgressBar progressBar, ConstraintLayout rl)
    {

        // An empty queue leaves the spinner up; the listener calls this again once ads arrive.
        if (adQueue != null && !adQueue.isEmpty())
        {

            progressBar.setVisibility(View.GONE);
            SectionStyle sectionStyle = buildStyle();
            rl.setVisibility(View.VISIBLE);
            // poll removes the ad from the queue, so each queued ad is shown once.
            adManager.renderAd(activity, nativeAdLayout, adQueue.poll(), true, sectionStyle);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // A new manager is made on every call, even when rootView is reused.
        adManager = new NativeAdManager();

        // rootView is kept on this fragment instance, so inflation, view wiring and loading happen
        // only on the first call.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.ads_brief, container, false);
            activity = getActivity();

            UnifiedNativeAdView nativeAdLayout = rootView.findViewById(R.id.ad_view);
            final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
            final ConstraintLayout rl = rootView.findViewById(R.id.rl);
            MediaView adMedia = nativeAdLayout.findViewById(R.id.contentad_image);

            // Registers each asset view with the native ad view, so the ads SDK knows where the
            // media, headline, body, icon, advertiser, rating and call to action are shown.
            nativeAdLayout.setMediaView(adMedia);
            nativeAdLayout.setHeadlineView(nativeAdLayout.findViewById(R.id.contentad_headline));
            nativeAdLayout.setBodyView(nativeAdLayout.findViewById(R.id.contentad_body));
            nativeAdLayout.setIconView(nativeAdLayout.findViewById(R.id.contentad_logo));
            nativeAdLayout.setAdvertiserView(nativeAdLayout.findViewById(R.id.contentad_advertiser));
            nativeAdLayout.setStarRatingView(nativeAdLayout.findViewById(R.id.ad_stars));
            nativeAdLayout.setCallToActionView(nativeAdLayout.findViewById(R.id.contentad_call_to_action));
            // INVISIBLE keeps the container's layout space while the spinner shows.
            rl.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            try
            {
                // Loads only when this manager is idle and its own queue is empty; the listener
                // replaces adQueue with the loaded ads and shows one.
                if (!adManager.isAdLoading() && (adManager.getAdQueue() == null || adManager.getAdQueue().size() < 1)) {

                    adManager.loadNativeAds(activity, 1, new NativeAdManager.AdsLoadedListener()
                    {
                        @Override
                        public void onAdsLoaded(Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> ads)
                        {

                            adQueue = ads;
                            showNextAd(nativeAdLayout, progressBar, rl);
                        }
                    },true,false);
                }

                // Shows an ad at once if adQueue already holds one; otherwise nothing happens
                // until the listener runs.
                showNextAd(nativeAdLayout, progressBar, rl);

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // Tracking failures are caught, so they cannot stop rootView from being returned.
                TrackingHelper.getInstance(activity).trackScreen("Brief Native Ad ", activity);
            } catch (Exception e)
            {
                e.printStackTrace();
            }


        }
        else
        {

            System.out.println("called NONO NO CreateView");
        }

        return rootView;
    }
}
