/*
 * Requests AdMob unified native ads in the background, queues them, and binds a queued ad into a
 * UnifiedNativeAdView styled by a SectionStyle. loadNativeAds runs loadAds on an RxJava io thread.
 * Each loaded ad is appended to adQueue, and once the loader reports no more loading, the listener
 * receives the whole queue and a timestamp is saved. renderAd hands an ad to bindAdView, which
 * fills the text, icon, call to action, rating and separator. bindAdView then calls
 * computeAdSizes, which sets screenWidth, adHeightPx and adWidthPx; sizeMediaView reads these to
 * size the media view. The banner height is computed once and cached for the life of the instance.
 */
package com.ralvotor.whitelabel.other.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.NativeAdConfig;
import com.ralvotor.whitelabel.model.style.SectionStyle;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.logging.AppLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * One instance keeps its queue, loader and cached sizes across calls, so every load and render
 * through the same instance shares them.
 */
public class NativeAdManager {

    private String logTag = NativeAdManager.class.getSimpleName();
    private com.google.android.gms.ads.AdLoader adLoader;
    /**
     * Zero means not yet computed. The first banner bind fixes the value, and later section styles
     * with other heights still get that first value.
     */
    private int cachedBannerHeight = 0;
    /**
     * Ads are only appended here and this class never removes any, so a second load adds to what
     * the first left. The listener and getAdQueue both see this same live queue.
     */
    private Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> adQueue = new LinkedList<>();
    /**
     * Both are set by computeAdSizes from the section aspect ratio. Only adWidthPx is read, by the
     * banner branch of sizeMediaView.
     */
    private double adHeightPx, adWidthPx;
    /**
     * Device width in pixels, set by computeAdSizes; it stays 0 until the first bind.
     */
    private int screenWidth;
    AdsLoadedListener listener;


    public NativeAdManager() {

    }


    /**
     * Returns the larger of the style height and the frame's minimum height, computed on the first
     * call and reused after. Example: a style height of 120.5 and a minimum height of 80 give 120,
     * which every later call returns. On API 15 and below the minimum height isn't read and counts
     * as 0.
     */
    private int resolveBannerHeight(FrameLayout toAlter, SectionStyle sectionStyle) {
        if (cachedBannerHeight == 0) {
            int minHeightToSet = 0;
            if (Build.VERSION.SDK_INT > 15) {
                minHeightToSet = toAlter.getMinimumHeight();
            }
            cachedBannerHeight = (int) sectionStyle.height > minHeightToSet ? (int) sectionStyle.height : minHeightToSet;
        }

        return cachedBannerHeight;
    }


    /**
     * Returns the live queue itself, so callers that poll or remove ads change what this manager
     * holds.
     */
    public Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> getAdQueue(){
        return adQueue;
    }

    /**
     * Runs on a background thread from loadNativeAds. getUnified takes precedence over getContent,
     * and with both false the default native ad config is used. With no config or no context
     * nothing is requested, yet true is still returned, so the result says nothing about success.
     */
    private  Boolean loadAds(boolean getUnified,boolean getContent, Context context, AdsLoadedListener listener, int adCount) throws Exception{
        NativeAdConfig nativeAdConfig = null;
        if(getUnified){
            nativeAdConfig = AppConfig.peekInstance().featureConfig.unifiedAds.nativeAd;
        }else if(getContent){
            nativeAdConfig = AppConfig.peekInstance().featureConfig.nativeAds.contentAd;
        }else{
            nativeAdConfig = AppConfig.peekInstance().featureConfig.nativeAds.defaultAd;
        }

        if (nativeAdConfig != null && context != null) {

            String adUnit = nativeAdConfig.getAdUnit();
            AppLog.debug("loadNativeAds","ad unit: "+adUnit);
            AppLog.debug("loadNativeAds","ad mob: "+nativeAdConfig.getAdCount());
            AppLog.debug("loadNativeAds","ad mob: "+nativeAdConfig.getAdEnabled());
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(context, adUnit);

            builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
                    AppLog.debug(NativeAdManager.class.getName(),"ad loaded");
                    // Each ad of the batch arrives in its own callback, so the queue grows one ad
                    // at a time before the listener fires.
                    adQueue.add(unifiedNativeAd);

                    // Report only once the loader has finished the whole batch
                    if(!adLoader.isLoading()){
                        if(listener!=null) {
                            listener.onAdsLoaded(adQueue);
                        }
                        if(context!=null) {
                            // Records when this batch finished under the key unified_time_saved.
                            Helper.saveLongPreference(context, NativeAdManager.class.getName(), "unified_time_saved", System.currentTimeMillis());
                        }
                    }

                }
            }).withAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                // Failures are only logged and the listener is not called, so a caller waiting on
                // onAdsLoaded hears nothing from a failed batch.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AppLog.error(NativeAdManager.class.getName(),"error code- "+errorCode);
                }
            });

            // Video ads begin muted.
            com.google.android.gms.ads.VideoOptions videoOptions = new com.google.android.gms.ads.VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);
            // The new loader replaces the field, which the load callback and isAdLoading both
            // read, so they follow the most recent batch.
            adLoader = builder.build();

            // Asks for up to adCount ads in one request; fewer may arrive.
            adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), adCount);
        }

       return true;
    }


    // aspectRatio carries the media aspect ratio (width / height)
    private void sizeMediaView(double originalWidth ,double aspectRatio,SectionStyle sectionStyle,MediaView adMediaView){

        // The three banner layouts size the media view by height, and every other layout sizes it
        // by width.
        if (!sectionStyle.layoutType.equalsIgnoreCase("banner")
                && !sectionStyle.layoutType.equalsIgnoreCase("leftImageBanner")
                && !sectionStyle.layoutType.equalsIgnoreCase("rightImageBanner")) {

            // This local is separate from the field of the same name, which is left unchanged
            // here.
            double adHeightPx = 0;
            if (aspectRatio == 0.0) {
                adHeightPx = 0;
            } else {
                // Height follows the screen width at the media aspect ratio: a ratio of 1.5 on a
                // 1080-pixel screen gives 720, with the cast dropping any fraction.
                adHeightPx = (int) (screenWidth / aspectRatio);
            }

            // Portrait media (a ratio between 0 and 1) instead keeps its own width and gets three
            // quarters of it as height, so media 400 wide becomes 400 by 300.
            if(aspectRatio > 0.0 && aspectRatio< 1.0){
                adHeightPx = originalWidth*0.75;
                adMediaView.getLayoutParams().width = (int) originalWidth;
            }
            else{
                adMediaView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            }

            // A zero ratio leaves the height from the layout untouched.
            if (adHeightPx != 0) {
                adMediaView.getLayoutParams().height = (int) adHeightPx;
            }

        } else {
            // Banner media fills the row height and takes a width of style height times aspect
            // ratio, e.g. 90 × 4/3 = 120. A zero adWidthPx keeps the layout width.
            if(adWidthPx != 0) {
                adMediaView.getLayoutParams().width = (int) adWidthPx;
            }
            adMediaView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Needed because the layout params were changed in place rather than set again.
        adMediaView.requestLayout();
    }


    /**
     * Matches "l", "c" or "r" ignoring case. Any other or invalid value leaves the text view's
     * gravity as the layout set it.
     */
    private void applyAlignment(TextView targetTV,String alignment){
        final String ALIGN_LEFT = "l";
        final String ALIGN_CENTER = "c";
        final String ALIGN_RIGHT = "r";

        if (Helper.isValidString(alignment)) {
            if (alignment.equalsIgnoreCase(ALIGN_LEFT)) {
                targetTV.setGravity(Gravity.LEFT);
            } else if (alignment.equalsIgnoreCase(ALIGN_CENTER)) {
                targetTV.setGravity(Gravity.CENTER);
            } else if (alignment.equalsIgnoreCase(ALIGN_RIGHT)) {
                targetTV.setGravity(Gravity.RIGHT);
            }
       }
    }


    /**
     * Loads only the first image and sizes the media view when the bitmap arrives, so sizing
     * happens after bindAdView has returned. An empty list throws on get(0); that and any other
     * exception is only printed.
     */
    private void loadMediaImage( final MediaView adMediaView, List<com.google.android.gms.ads.formats.NativeAd.Image> images, final Context context, final SectionStyle sectionStyle){
        try {

            com.google.android.gms.ads.formats.NativeAd.Image image = images.get(0);

            com.bumptech.glide.Glide.with(context).load(image.getUri()).asBitmap()
                    .placeholder(R.drawable.placeholder_default_image).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                          @Override
                                          public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {

                                              double originalHeight = resource.getHeight();
                                              double originalWidth = resource.getWidth();
                                              // Width over height: a 1200 × 800 bitmap gives 1.5,
                                              // which takes the landscape branch of sizeMediaView.
                                              double aspectRatio = originalWidth/originalHeight;
                                              sizeMediaView(originalWidth,aspectRatio,sectionStyle,adMediaView);
                                          }

                                      });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the asset views of the ad view from the ad, then passes the ad to setNativeAd last.
     * List pages (isDetailPage false) apply the style's alignment and separator and may force a
     * banner height. Detail pages show the advertiser and star rating instead.
     */
    private void bindAdView(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd, final UnifiedNativeAdView adView,final Activity activity, boolean isDetailPage, SectionStyle sectionStyle) {
        MediaView mediaView = (MediaView) adView.findViewById(R.id.contentad_image);
        ImageView logoView = (ImageView) adView.findViewById(R.id.contentad_logo);
        TextView advertiserView = (TextView) adView.findViewById(R.id.contentad_advertiser);
        TextView headlineView = (TextView) adView.findViewById(R.id.contentad_headline);
        TextView bodyView = (TextView) adView.findViewById(R.id.contentad_body);
        RatingBar starRatingView = (RatingBar) adView.findViewById(R.id.ad_stars);
        Button callToActionView = (Button) adView.findViewById(R.id.ad_call_to_action);
        RelativeLayout separatorRl = (RelativeLayout) adView.findViewById(R.id.separator_rl);
        LinearLayout separatorView = (LinearLayout) adView.findViewById(R.id.separator);
        View rl = adView.findViewById(R.id.rl);

        // Background and text colours are fixed to white and black here, whatever the section
        // style says.
        rl.setBackgroundColor(Color.parseColor("#ffffff"));
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
        if(nativeAd.getIcon() != null){
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }else{
            // A missing icon collapses its view with GONE, so it takes no space.
            adView.getIconView().setVisibility(View.GONE);
        }

        if (nativeAd.getHeadline() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getHeadlineView()).setTextColor(Color.parseColor("#000000"));
            ((TextView) adView.getHeadlineView()).setTextSize(sectionStyle.titleTextSize);
            if(!isDetailPage) {
                applyAlignment(((TextView) adView.getHeadlineView()), sectionStyle.titleAlignment);
            }
        }

        if(nativeAd.getBody() != null ) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setTextColor(Color.parseColor("#000000"));
            ((TextView) adView.getBodyView()).setTextSize(sectionStyle.descriptionTextSize);
            applyAlignment(((TextView) adView.getBodyView()),sectionStyle.descriptionAlignment);

        }

        if (nativeAd.getCallToAction() != null) {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        } else {
            adView.getCallToActionView().setVisibility(View.GONE);
        }

        // Must run before the media sizing below, because sizeMediaView reads the screenWidth and
        // adWidthPx set here.
        computeAdSizes(sectionStyle, activity);

        if(!isDetailPage) {
            adView.getAdvertiserView().setVisibility(View.GONE);
            if (sectionStyle.layoutType.equalsIgnoreCase("banner")
                    || sectionStyle.layoutType.equalsIgnoreCase("leftImageBanner")
                    || sectionStyle.layoutType.equalsIgnoreCase("rightImageBanner")) {
                int bannerHeight = resolveBannerHeight(adView, sectionStyle);
                // The cast requires the ad view's parent to be a FrameLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
                layoutParams.height = bannerHeight;
                adView.setLayoutParams(layoutParams);
            }
        }else {
            if (nativeAd.getAdvertiser() != null) {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            } else {
                adView.getAdvertiserView().setVisibility(View.GONE);
            }

            if (nativeAd.getStarRating() != null) {
                adView.getStarRatingView().setVisibility(View.VISIBLE);
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            } else {
                adView.getStarRatingView().setVisibility(View.GONE);
            }
        }


        if(!isDetailPage) {
            // This first pass only toggles the separator and sets its colour; margins and height
            // are set in the second pass further down.
            if (sectionStyle.separator != null && sectionStyle.separator.enabled && !isDetailPage) {
                separatorRl.setVisibility(View.VISIBLE);
                separatorView.setBackgroundColor(Color.parseColor(sectionStyle.separator.color));
            } else {
                separatorRl.setVisibility(View.GONE);
            }
        }

        com.google.android.gms.ads.VideoController vc = nativeAd.getVideoController();
        // Video ads are sized at once from the controller's ratio and the screen width; other ads
        // wait for their first image.
        if (vc != null && vc.hasVideoContent()) {
            // Video controller has media content.
            float aspectRatio = vc.getAspectRatio();

            sizeMediaView(screenWidth,aspectRatio,sectionStyle,adView.getMediaView());
            vc.setVideoLifecycleCallbacks(new com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });

        } else {
            if (images.size() > 0) {
                // Glide is not started for a destroyed activity.
                if (!activity.isDestroyed()) {
                    loadMediaImage(adView.getMediaView(), images, activity, sectionStyle);
                }
            }
        }

        if(!isDetailPage) {
            if (sectionStyle.separator != null && sectionStyle.separator.enabled && !isDetailPage) {
                separatorRl.setVisibility(View.VISIBLE);
                separatorView.setBackgroundColor(Color.parseColor(sectionStyle.separator.color));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) separatorView.getLayoutParams();
                // Margins come from the first four entries in left, top, right, bottom order, so
                // the array needs at least four values.
                layoutParams.setMargins((int) sectionStyle.separator.margins[0], (int) sectionStyle.separator.margins[1], (int) sectionStyle.separator.margins[2], (int) sectionStyle.separator.margins[3]);
                // The separator line is always 1 dp tall.
                layoutParams.height = Helper.dpToPx(activity, 1.0F);
                separatorView.setLayoutParams(layoutParams);
            }
        }

        // Hands the ad to the view only after every asset view has been filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Reads the style's aspect ratio as "width,height", falling back to "4,3", and converts both
     * numbers with dpToPx before dividing. Example: if dpToPx gives 12 and 9 on a 1080-pixel
     * screen, adHeightPx is 1080 × 9/12 = 810, and a style height of 90 gives adWidthPx 90 × 12/9
     * = 120. A string without a comma throws at ratio[1].
     */
    private void computeAdSizes(SectionStyle sectionStyle, Context context){
        DisplayMetrics metrics = Helper.getDisplayMetrics(context);
        int heightPixels = metrics.heightPixels;

        screenWidth = metrics.widthPixels;
        String scrAspectRatio = "4,3";
        if(Helper.isValidString(sectionStyle.aspectRatio)){
            scrAspectRatio = sectionStyle.aspectRatio;
        }

        String[] ratio = scrAspectRatio.split(",");
        double divideHeightBy = Helper.dpToPx(context,Float.parseFloat(ratio[1]));
        double divideWidthBy = Helper.dpToPx(context,Float.parseFloat(ratio[0]));

        adHeightPx = (screenWidth) * (divideHeightBy / divideWidthBy);

        adWidthPx = (sectionStyle.height) * (divideWidthBy / divideHeightBy);

    }


    /**
     * Receives the shared queue once a batch finishes.
     */
    public interface AdsLoadedListener{
        void onAdsLoaded( Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> unifiedNativeAds);
    }

    /**
     * Binds one given ad; the ad is not taken from the queue here.
     */
    public void renderAd(Activity activity, UnifiedNativeAdView adView, com.google.android.gms.ads.formats.UnifiedNativeAd adObject, boolean isDetailPage, SectionStyle sectionStyle){
       Log.d(logTag, "renderAd: ");
       bindAdView(adObject, adView,activity, isDetailPage,sectionStyle);
    }

    /**
     * Starts a load and returns at once. The result of loadAds is discarded, so results arrive
     * only through the listener.
     */
    public void loadNativeAds(Context context,int adCount,final AdsLoadedListener listener,boolean getUnified,boolean getContent){
        try {

            // The application context is passed on so the background work doesn't hold the calling
            // activity. Any exception while starting, or inside the load, is only printed.
            Context appContext = context.getApplicationContext();
            // Kept in a field, while the load itself uses the listener passed straight to loadAds.
            this.listener = listener;

            Callable<Boolean> callable = () -> loadAds(getUnified,getContent,appContext,listener,adCount);

            io.reactivex.Observable
                    .fromCallable(callable)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((result) -> {

                    }, Throwable::printStackTrace);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * False before any load has started, and again once the latest loader has finished.
     */
    public boolean isAdLoading() {
        return (adLoader != null && adLoader.isLoading());
    }
}
