/*
 * Shows a category as a web page, as a single feed, or as tabs holding one FeedFragment per
 * subcategory. The category and an optional queue of native ads are set directly on the instance
 * by newInstance, not through arguments. A FeedController drives the single feed, while host calls
 * such as refreshPolls and applyPolls go to the current tab's FeedFragment when subcategories
 * exist and to the controller's adapter otherwise. The pager adapter builds tab fragments on
 * demand through a small LRU cache keyed by position, and selecting a tab reports a section view
 * and a page path for tracking.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.polls.PollItem;
import com.ralvotor.whitelabel.polls.VotedPoll;

import java.util.ArrayList;
import java.util.Queue;

public class SubcategoryFeedFragment extends Fragment {

    /**
     * Ads given at creation; they reach the controller only when a single feed is inflated.
     */
    private Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> pendingAds;
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private SubcategoryPagerAdapter pagerAdapter;
    ArrayList<Section> subcategories = new ArrayList<>();
    private Section category;
    private FeedController controller;
    Activity activity;
    View rootView;
    private ArrayList<VotedPoll> votedPolls = new ArrayList<>();

    /**
     * Fields are set on the instance rather than in a Bundle, so a fragment rebuilt by the system
     * starts with category null and takes the error path in onCreateView.
     */
    public static Fragment newInstance(Section category, Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> pendingAds) {
        SubcategoryFeedFragment fragment = new SubcategoryFeedFragment();
        fragment.category = category;
        fragment.pendingAds = pendingAds;
        return fragment;
    }

    public static SubcategoryFeedFragment newInstance(Section category) {
        SubcategoryFeedFragment fragment = new SubcategoryFeedFragment();
        fragment.category = category;
        return fragment;
    }

    /**
     * Replaces votedPolls with the list stored under the "VotedPolls" key, opening the manager
     * before the read and closing it after.
     */
    private void loadVotedPolls(Context context) {
        votedPolls.clear();
        BookmarkManager manager = BookmarkManager.getInstance(context);
        manager.open();
        votedPolls = manager.getVotedPolls("VotedPolls");
        manager.close();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        if (controller == null)
            controller = new FeedController();

        if (category != null) {
            // Four type names, in any letter case, select the web layout: webpage, weblink, link
            // and url.
            if (category.type.equalsIgnoreCase("webpage") || category.type.equalsIgnoreCase("weblink") || category.type.equalsIgnoreCase("link") || category.type.equalsIgnoreCase("url")) {
                rootView = inflater.inflate(R.layout.feedfragmentwebview, container, false);
                controller.setupWebView(rootView, category, activity);

            } else {
                // A non-empty subcategory list selects the tabbed layout; a null or empty list
                // selects a single feed.
                if (category.subcategories != null && category.subcategories.size() > 0)
                    inflateSubcategories(inflater, container);
                else
                    inflateSingleFeed(inflater, container);
            }
        } else {
            rootView = inflater.inflate(R.layout.no_internet_goto_saved_article, container, false);
            TextView errorTV = rootView.findViewById(R.id.errorTV);
            errorTV.setText("Some thing went wrong");
            controller.openMainActivity(activity);
        }

        // Fallback: if no layout was produced, navigation to the main activity is requested.
        if (rootView == null) {
            controller.openMainActivity(activity);
        }
        return rootView;
    }

    /**
     * Builds the pager, its adapter and the tab strip, styles the tabs from the app configuration
     * and attaches the tracking listener.
     */
    private void inflateSubcategories(LayoutInflater inflater, ViewGroup container) {

        rootView = inflater.inflate(R.layout.feed_fragment_subcategory_view, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pagerAdapter = new SubcategoryPagerAdapter(getChildFragmentManager());
        // Setting null first detaches any adapter already on the pager before the new one is
        // attached.
        pager.setAdapter(null);
        pager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the visible one alive.
        pager.setOffscreenPageLimit(1);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        // Tab text uses a font read from the app assets at fonts/menutext.ttf.
        tabStrip.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/menutext.ttf"), Typeface.NORMAL);

        tabStrip.setViewPager(pager);

        applyTabColors();
        // If any configuration lookup fails, the exception is printed and the tabs keep whatever
        // size and height were already set.
        try {
            int textSize = AppConfig.getInstance(activity).designConfig.tabConfig.textSize;

            DisplayMetrics metrics = new DisplayMetrics();

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Scales the configured size by scaledDensity to get pixels: a size of 14 at
            // scaledDensity 2.0 becomes 28, and the cast drops any fraction.
            textSize = (int) (metrics.scaledDensity * textSize);

            tabStrip.setTextSize(textSize);

            // The configured height is in dp and is converted to pixels by Helper before being
            // applied.
            tabStrip.getLayoutParams().height = Helper.dpToPx(activity, AppConfig.getInstance(activity).designConfig.tabConfig.height);
            tabStrip.requestLayout();

        } catch (Exception e) {
            e.printStackTrace();
        }

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the selected subcategory as a section view, then tracks the page path
                // "parent/child"; slugs "sports" and "cricket" give "sports/cricket". A failure
                // while building or sending the path is printed and does not undo the first call.
                TrackingHelper.getInstance(activity).trackSectionView(category.subcategories.get(position));
                try {
                    String path = category.slug + "/" + category.subcategories.get(position).slug;
                    TrackingHelper.getInstance(activity).trackPage(path, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void selectPage(int selectedPage) {
        pager.setCurrentItem(selectedPage);
    }

    private void inflateSingleFeed(LayoutInflater inflater, ViewGroup container) {

        rootView = inflater.inflate(R.layout.feedfragmentview, container, false);
        // Always passes false as the loaded flag, with the current visibility hint.
        controller.setupFeedView(rootView, activity, category, false, getUserVisibleHint());
        if (pendingAds != null)
            controller.setNativeAdQueue(pendingAds);
    }

    /**
     * Background, text and indicator colors are hex strings from the tab configuration parsed by
     * Color.parseColor. For one specific package name the background is replaced by the category's
     * own color and text and indicator by white; these overrides run after the configured colors,
     * so they win.
     */
    private void applyTabColors() {

        tabStrip.setBackgroundColor(Color.parseColor(AppConfig.getInstance(getActivity()).designConfig.tabConfig.backgroundColor));
        if(getActivity().getPackageName().equalsIgnoreCase("example.partnerapp"))
            tabStrip.setBackgroundColor(Color.parseColor(category.backgroundColor));
        tabStrip.setTextColor(Color.parseColor(AppConfig.getInstance(getActivity()).designConfig.tabConfig.textColor));
        tabStrip.setIndicatorColor(Color.parseColor(AppConfig.getInstance(getActivity()).designConfig.tabConfig.indicatorColor));
        if(getActivity().getPackageName().equalsIgnoreCase("example.partnerapp")) {
            tabStrip.setTextColor(Color.WHITE);
            tabStrip.setIndicatorColor(Color.WHITE);
        }

    }

    /**
     * Any exception, such as a controller without an adapter, is printed instead of thrown.
     */
    void refreshAdapter() {

        try {
            controller.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the page 100 ms later through a Handler on the calling thread's looper; does nothing
     * when no pager exists, as in the web and single-feed layouts.
     */
    void selectPageDelayed(int selectedPage) {

        if (pager != null) {
            new Handler().postDelayed(() -> selectPage(selectedPage), 100);
        }

    }

    /**
     * Hands the city value to the controller's adapter and redraws it; any exception is printed.
     */
    void removeItem(String city) {
        try {
            controller.adapter.setCity(city);
            controller.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void applyPolls(ArrayList<String> votedPolls) {
        try {
            if (category.subcategories != null && category.subcategories.size() > 0) {
                // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for
                // that position or creates one through getItem; the cast holds because
                // createFragment only builds FeedFragment instances.
                FeedFragment currentFragment = (FeedFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
                currentFragment.applyPolls(votedPolls);
            } else {
                // Single-feed case: the ids are applied straight to the controller's adapter.
                controller.adapter.setAllReadIds(votedPolls);
                controller.adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The queue goes both to the controller and to its adapter, the second argument being null,
     * before a redraw; any failure is printed.
     */
    public void setAds(Queue<com.google.android.gms.ads.formats.UnifiedNativeAd> ads) {

        try {
            controller.setNativeAdQueue(ads);
            controller.adapter.setNativeAds(ads, null);
            controller.adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other adapter calls here, there is no try block, so any exception reaches the
     * caller.
     */
    public void clearItems() {
        controller.adapter.getSectionItems().clear();
        controller.adapter.notifyDataSetChanged();
    }

    /**
     * Serves one FeedFragment per subcategory of the enclosing category, with tab titles taken
     * from the subcategory slugs.
     */
    public class SubcategoryPagerAdapter extends FragmentStatePagerAdapter {


        // keeps at most two page fragments alive
        private final FragmentCache fragmentCache;

        SubcategoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // LruCache counts entries by default, so a size of 2 holds at most two fragments;
            // older ones are evicted and rebuilt on demand.
            fragmentCache = new FragmentCache(2);
        }


        private class FragmentCache extends LruCache<Integer, Fragment> {

            FragmentCache(int maxSize) {
                super(maxSize);
            }

            /**
             * LruCache calls create on a miss, so getItem never gets null for a valid position.
             */
            @Override
            protected Fragment create(@NonNull Integer position) {
                return createFragment(position);
            }
        }

        private Fragment createFragment(Integer position) {
            // Each page receives its own subcategory together with the full sibling list.
            return FeedFragment.newInstance(category.subcategories.get(position), category.subcategories);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentCache.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Dropping the cache entry when the page is destroyed makes the next getItem for this
            // position build a new fragment rather than reuse the destroyed one.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }


        @Override
        public int getCount() {
            // Relies on category.subcategories being non-null; this adapter is only created when
            // that list is non-empty.
            return category.subcategories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A slug of "world" gives the title "WORLD".
            return category.subcategories.get(position).slug.toUpperCase();
        }
    }

    /**
     * With subcategories, delegates to the current tab's FeedFragment; otherwise filters voted
     * polls for the home category or reinserts polls, as FeedFragment does.
     */
    void refreshPolls() {
        try {
            if (category.subcategories != null && category.subcategories.size() > 0) {
                FeedFragment currentFragment = (FeedFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
                currentFragment.refreshPolls();
            } else {
                if (controller.homeCategory) {
                    ArrayList<PollItem> pollList = controller.adapter.getPollItems();
                    loadVotedPolls(activity);
                    boolean isPollSubmitted = false;
                    // drop the polls the user has already voted on
                    for (int index = 0; index < pollList.size(); index++) {
                        try {
                            for (int i = 0; i < votedPolls.size(); i++) {
                                if (votedPolls.get(i).getPollId().equalsIgnoreCase(pollList.get(index).getId())) {
                                    isPollSubmitted = true;
                                    break;
                                } else {
                                    isPollSubmitted = false;
                                }
                            }

                            if (isPollSubmitted) {
                                // Stepping index back after the removal keeps the loop from
                                // skipping the item that shifts into this slot.
                                pollList.remove(index);
                                index--;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    controller.adapter.setPollItems(pollList);
                } else {
                    controller.pollsInjected = false;
                    controller.pollsAdded = false;
                    controller.insertPolls(activity, controller.sections, true);
                }
                controller.adapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The shimmer is stopped only for categories other than home; a null controller throws
            // inside the try and is printed.
            if (!controller.homeCategory) {
                if (controller.shimmerLayout != null && controller.shimmerLayout.isShimmerStarted()) {
                    controller.shimmerLayout.stopShimmer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
