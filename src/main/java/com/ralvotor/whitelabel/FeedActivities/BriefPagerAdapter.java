package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ralvotor.whitelabel.GoodNews.view.GoodNewsActivity;
import com.ralvotor.whitelabel.GoodNews.view.GoodNewsCardFragment;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.NativeAdConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.config.FeatureFlags;
import com.ralvotor.whitelabel.model.config.SectionStyle;
import com.ralvotor.whitelabel.other.logging.AppLog;

import java.util.ArrayList;

public class BriefPagerAdapter extends FragmentPagerAdapter {

    final ArrayList<Post> stories;
    SectionStyle theme;
    Activity activity;
    private Context context;
    private boolean showHeader;
    private int adInterval;
    private boolean adsEnabled;
    private NativeAdConfig adConfig;
    private ArrayList<String> titles=new ArrayList<String>();


    public BriefPagerAdapter(GoodNewsActivity context,
                             ArrayList<Post> stories,
                             LinearLayout rootLayout,
                             SectionStyle theme,
                             int adInterval,
                             FragmentManager manager, boolean showHeader) {
        super(manager);

        this.context = context;
        this.stories = stories;

        this.theme = theme;
        this.activity = context;
        this.showHeader = showHeader;

        // If the config lookup throws or adConfig is null, adsEnabled stays false and adInterval
        // stays 0, which turns off ad slots in getItem.
        try {
            FeatureFlags featureFlags = AppConfig.getInstance(context).featureConfig.featureFlags;

            this.adsEnabled = featureFlags.adsEnabled;
            this.adConfig = featureFlags.nativeAdConfig;
            AppLog.log("Good Story","brief"+adConfig);

            if (adConfig != null) {
                this.adInterval = adConfig.getAdCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Maps a pager position to a story index by skipping the ad slots before it
    private int adjustForAds(int position, int adInterval) {
        // Example with adInterval 3: position 7 gives 7 - 7/3 = 5; position 3 is not above the
        // interval and stays 3.
        int returningValue = position;
        AppConfig appConfig = AppConfig.peekInstance();

        // Reads the ads flag from the current global config rather than from the value cached in
        // the constructor.
        boolean adsEnabled = appConfig.featureConfig.featureFlags.adsEnabled;

        if (adsEnabled && position > 0 && adConfig != null && adConfig.getAdEnabled()) {
            // An adInterval of 0 means no ad slots, as in getItem, so the position stays.
            if (adInterval != 0 && position > adInterval)
                returningValue = returningValue - (position / adInterval);
        }

        return returningValue;
    }

    // The story a pager position shows, as getItem maps it
    public int storyIndex(int position) {
        return adjustForAds(position, adInterval);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Position 0 is never an ad; with adInterval 4, positions 4, 8 and 12 get ad fragments
        // when adConfig has ads enabled.
        if (position != 0 && adsEnabled && adConfig != null && adInterval != 0) {
            if (position % adInterval == 0){
                if (adConfig != null && adConfig.getAdEnabled()) {
                    return NativeAdFragment.newInstance(position, adConfig);
                }

            }
        }

        position = adjustForAds(position, adInterval);

        Post storyToShow = stories.get(position);
        if (storyToShow != null) {
            fragment = GoodNewsCardFragment.newInstance(storyToShow, stories, theme, position, showHeader);
        }
        return fragment;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

    }

    @Override
    public int getCount() {

        // A null or empty story list gives a count of 0.
        return stories != null && stories.size() > 0 ? stories.size() : 0;
    }

}
