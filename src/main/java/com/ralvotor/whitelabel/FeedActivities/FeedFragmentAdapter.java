/*
 * Supplies fragment pages for a swipeable feed and places native ad pages among the post pages.
 * The constructor reads the ad flag, ad config and ad interval from the app config once. getItem
 * turns a pager position into either an ad fragment or a post fragment, using adjustPosition to
 * subtract the ad pages before that position. getCount uses pagerPosition to run that mapping
 * backwards and size the pager. The context passed in must be an Activity.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.NativeAdConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.config.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

public class FeedFragmentAdapter extends androidx.fragment.app.FragmentPagerAdapter{

    final ArrayList<Post> items;   // Hold reference to original collection passed in
    com.ralvotor.whitelabel.model.config.SectionStyle sectionStyle;
    LinearLayout container;
    int sectionIndex;
    Activity activity;
    private int itemCount;
    private Context context;
    private boolean nativeAdsEnabled;
    private NativeAdConfig adConfig;
    private int adInterval;
    private ArrayList<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public FeedFragmentAdapter(Context context, ArrayList<Post> items, LinearLayout container
            , com.ralvotor.whitelabel.model.config.SectionStyle sectionStyle, int sectionIndex, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.items = items;
        this.sectionStyle = sectionStyle;
        this.container = container;
        this.sectionIndex = sectionIndex;
        activity = (Activity) context;

        this.itemCount = items.size();
        // Any failure here leaves ads off, with nativeAdsEnabled false, adConfig null and
        // adInterval 0.
        try{
            FeatureFlags featureFlags = AppConfig.getInstance(context).featureConfig.featureFlags;
            nativeAdsEnabled = featureFlags.nativeAdsEnabled;
            adConfig = featureFlags.nativeAdConfig;
            if(adConfig!=null){
                adInterval =  adConfig.getAdCount();
            }
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Reads the ads flag from the current config instance rather than the value cached by the
     * constructor. Positions up to adInterval are left alone. With interval 4, position 6 gives 6
     * - 1 = 5 and position 9 gives 9 - 2 = 7.
     */
    private int adjustPosition(int i, int adInterval){
        if(AppConfig.peekInstance().featureConfig.featureFlags.nativeAdsEnabled && i>0 && adConfig!=null &&adConfig.getAdEnabled() && adInterval!=0 && i>adInterval)
            i=i-(i/adInterval);
        return i;
    }

    /**
     * The pager position of the post at index: the first position that adjustPosition maps to it
     * and that getItem gives no ad. With interval 4, post 4 stands at 5 and post 7 at 9.
     */
    public int pagerPosition(int index){
        int i = index;
        // Steps past positions that map to an earlier post or fall on an ad page. The bound index
        // * adInterval stops the search, and with adInterval 0 the loop never runs, so the index
        // itself is returned.
        while (i < index * adInterval && (adjustPosition(i, adInterval) < index || (i!=0 && nativeAdsEnabled
                && adConfig!=null && i%adInterval==0 && adConfig.getAdEnabled())))
            i++;
        return i;
    }

    @Override
    public Fragment getItem(int i) {
        // Position 0 is never an ad; with interval 4, positions 4, 8 and 12 are.
        if(i!=0 && nativeAdsEnabled && adConfig!=null && adInterval!=0 && i%adInterval==0
                && adConfig.getAdEnabled()) {
            // Each call appends a new fragment to fragments and returns it.
            fragments.add(NativeAdFragment.newInstance(i, adConfig));
            return fragments.get(fragments.size() - 1);
        }

        // the post is taken at the position less the ad pages before it
        i = adjustPosition(i, adInterval);
        Post post = items.get(i);
        fragments.add(PostFragment.newInstance(post,items,sectionStyle,i));
        return fragments.get(fragments.size() - 1);
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // The posts and the ad pages before the last one.
        return items!=null && items.size()>0 ?pagerPosition(items.size()-1)+1:0;
    }
}
