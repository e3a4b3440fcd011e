/*
 * Makes each page on demand from a list shared by reference. getCount is the story count plus one
 * end page, or zero when there are no stories. getItem returns a story fragment below that count
 * and the end page at it. When the list is appended to and notifyDataSetChanged is called,
 * getItemPosition keeps existing story pages and rebuilds the end page. Calling
 * setForceRefresh(true) first rebuilds every page once.
 */
package com.ralvotor.whitelabel.FeedActivities.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralvotor.whitelabel.FeedActivities.BriefPagerFragment;
import com.ralvotor.whitelabel.FeedActivities.BriefStoryFragment;
import com.ralvotor.whitelabel.FeedActivities.TripFragment;
import com.ralvotor.whitelabel.FeedActivities.TripTabFragment;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.config.FeedConfig;

import java.util.ArrayList;

/**
 * The pages of the brief pager: one story page per post of the list it shares with the pager's
 * group (stories merged into that list show after notifyDataSetChanged), then an end page that
 * closes the screen (the tablet layout on large screens).
 */
public class BriefStoryAdapter extends FragmentStatePagerAdapter {

    private final FragmentActivity activity;
    private final ArrayList<Post> stories;
    private final BriefPagerFragment host;
    /**
     * A one-shot flag, cleared after each notifyDataSetChanged.
     */
    private boolean forceRefresh;

    public BriefStoryAdapter(FragmentActivity activity, FragmentManager fm, ArrayList<Post> stories, FeedConfig config, BriefPagerFragment host) {
        super(fm);
        this.activity = activity;
        this.stories = stories;
        this.host = host;
    }

    /** When set, the next notifyDataSetChanged rebuilds every page. */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == stories.size()) {
            // A smallest width of 600 dp or more gets the tablet end page.
            if (activity.getResources().getConfiguration().smallestScreenWidthDp >= 600)
                return TripTabFragment.newInstance();
            return TripFragment.newInstance();
        }
        return BriefStoryFragment.newInstance(stories.get(position), stories,
                AppConfig.getInstance(activity).designConfig.cellConfig, position, host);
    }

    @Override
    public int getCount() {
        // Example: 5 stories give 6 pages, with stories at 0–4 and the end page at 5. An empty
        // list gives 0, not a lone end page.
        return stories.isEmpty() ? 0 : stories.size() + 1;
    }

    /** Story pages keep their place as stories are appended; the end page moves to the new end. */
    @Override
    public int getItemPosition(Object object) {
        // Example: when the list grows from 5 to 8, the old end fragment gets POSITION_NONE and is
        // rebuilt, so page 5 becomes a story and the end page reappears at 8.
        if (forceRefresh || !(object instanceof BriefStoryFragment))
            return POSITION_NONE;
        return POSITION_UNCHANGED;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Cleared only after super has asked getItemPosition for every page, so that pass still
        // sees the flag.
        forceRefresh = false;
    }
}
