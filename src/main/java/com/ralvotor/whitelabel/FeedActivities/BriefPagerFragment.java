/*
 * Shows one section's stories as a vertical swipe pager and loads them page by page through
 * FeedPresenter. onCreateView adds the section to sections, initGroups builds one empty StoryGroup
 * per section, and setupPager attaches a BriefStoryAdapter over the first group's posts before
 * page 1 is requested as a reset. Each loaded result is merged into groups at its sectionPosition,
 * with duplicates dropped by id or link, and then the pager either gets a new adapter (reset) or
 * is notified of the added stories. Swiping close to the end raises pageNumber and requests the
 * next page, while an error steps pageNumber back. The load callbacks and the page listener share
 * groups, pageNumber and the load view's visibility.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.whitelabel.FeedActivities.adapter.BriefStoryAdapter;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.StoryGroup;
import com.ralvotor.whitelabel.model.config.FeedConfig;
import com.ralvotor.whitelabel.mvp.FeedPresenter;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.other.utilities.VerticalViewPager;

import java.util.ArrayList;

public class BriefPagerFragment extends Fragment implements FeedPresenter.FeedView {

    /**
     * Set by newInstance and added to sections in onCreateView, so the feed is requested for it;
     * it is also passed on when a story is opened.
     */
    public Section section;
    ArrayList<Section> sections = new ArrayList<>();
    ArrayList<StoryGroup> groups;
    private FragmentActivity activity;
    private BriefStoryAdapter adapter;
    private VerticalViewPager pager;
    private ProgressBar progressBar;
    private RelativeLayout noInternetLayout;
    private TextView errorText;
    private ArrayList<Section> initialSections;
    private LinearLayout loadFreshLayout;
    private View rootView;
    /**
     * Page requested by the next loadFeed call; it is set back to 1 when the view is created and
     * lowered again when a load fails.
     */
    private int pageNumber = 1;
    /**
     * Gives the pager's background colour and is handed to every BriefStoryAdapter.
     */
    private FeedConfig config;


    public static BriefPagerFragment newInstance(Section section, ArrayList<Section> sections, FeedConfig config) {

        BriefPagerFragment fragment = new BriefPagerFragment();
        fragment.section = section;
        fragment.initialSections = sections;
        fragment.config = config;

        return fragment;
    }


    private void initViews(View rootView) {
        pager = (VerticalViewPager) rootView.findViewById(R.id.vPager);
        // Fallback colour, kept when config, its theme or the chosen colour set is missing and the
        // lookup throws.
        String colorCode = "#99000000";
        try {
            colorCode = ((config.theme.customColors != null) ? config.theme.customColors : config.theme.defaultColors).backgroundColor;
        } catch (Exception e) {
            e.printStackTrace();
        }

        pager.setBackgroundColor(Color.parseColor(colorCode));
        loadFreshLayout = (LinearLayout) rootView.findViewById(R.id.ll_load_fresh);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        noInternetLayout = rootView.findViewById(R.id.no_internet_goto_saved_article);
        noInternetLayout.setVisibility(View.GONE);
        errorText = rootView.findViewById(R.id.errorTV);

        // initGroups must run before setupPager, which builds the adapter over the first group's
        // posts.
        initGroups();
        setupPager();
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager.setOnItemClickListener(new VerticalViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens the tapped story using the first group's posts, the only group the pager
                // shows.
                Helper.openPostDetail(activity, groups.get(0).getPosts(), position, 2, section, 1);
            }
        });

    }


    // Adds only the stories that are not already in the group (matched by either identifier)
    private void mergeStories(ArrayList<Post> newStories, int groupIndex) {
        // Each new story is checked against every old one, matched case-insensitively by id or by
        // link. Example: old stories with ids a and b plus new ones a and c append only c. When
        // the group is still empty, every new story is appended without a check.
        if (newStories != null && newStories.size() > 0 && groups.get(groupIndex).getPosts().size() > 0) {

            for (Post newStory : newStories) {
                boolean findStory = false;
                for (int j = 0; j < groups.get(groupIndex).getPosts().size(); j++) {

                    Post oldStory = groups.get(groupIndex).getPosts().get(j);
                    if (oldStory != null && ((oldStory.id != null && oldStory.id.equalsIgnoreCase(newStory.id)) || (oldStory.link != null && oldStory.link.equalsIgnoreCase(newStory.link))))
                        findStory = true;

                }
                if (!findStory)
                    groups.get(groupIndex).getPosts().add(newStory);

            }

        } else
            groups.get(groupIndex).getPosts().addAll(newStories);


    }


    /**
     * Does nothing when the fragment is not attached or there are no groups; each call replaces
     * the pager's adapter.
     */
    private void setupPager() {
        if (getActivity() != null && isAdded()) {
            if (groups != null && groups.size() > 0) {
                adapter = new BriefStoryAdapter(activity, getChildFragmentManager(), groups.get(0).getPosts(), config, this);

                pager.setAdapter(adapter);

            }
        }
    }

    private void loadFeed(final boolean isResetFeed) {
        FeedPresenter.getInstance(activity).fetchFeed(isResetFeed, pageNumber,  sections, new FeedPresenter.FeedLoadCallback() {
            @Override
            public void onLoaded(ArrayList<StoryGroup> newStoryGroups, int sectionPosition, boolean isDelete){

                progressBar.setVisibility(View.GONE);
                setLoadFreshVisible(false);
                if (noInternetLayout!=null) {
                    noInternetLayout.setVisibility(View.GONE);
                }

                // With isDelete the group is emptied first, so mergeStories then appends every
                // returned story without checking.
                if (isDelete  && groups.size() > sectionPosition) {
                    groups.get(sectionPosition).getPosts().clear();

                }

                // An existing group is merged into; otherwise the first returned group is inserted
                // at sectionPosition, which must not exceed groups.size().
                if(groups.size() > sectionPosition  && groups.get(sectionPosition)!=null)
                    mergeStories(newStoryGroups.get(0).getPosts(),sectionPosition);
                else {
                    // Only the first returned group is used.
                    groups.add(sectionPosition, newStoryGroups.get(0));
                }

                refresh(isResetFeed);
            }
        }, new FeedPresenter.FeedErrorCallback() {
            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                setLoadFreshVisible(false);
                // The error message is shown only when no first group exists; otherwise the
                // stories already shown stay.
                if(groups==null || groups.size()<1 || (groups.get(0)==null) ) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                    errorText.setText(activity.getResources().getString(R.string.no_data_found));
                }
                // Steps back the page that onPageSelected raised, so the next swipe near the end
                // requests the same page again; it never goes below 1.
                if(pageNumber>1){
                    pageNumber--;
                }
                else {
                    pageNumber = 1;
                }
                // The no-connection notice is shown only when the network is down; other failures
                // show nothing more here.
                if(!Helper.isNetworkAvailable(activity)){

                    try {
                        View view = getActivity().findViewById(android.R.id.content);
                        if(view!=null){
                            Snackbar.make(view, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(getActivity(),"No Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        }, this, false, false);

    }


    /**
     * Replaces any earlier groups with one empty group per entry in sections, in the same order
     * and titled from the section.
     */
    private void initGroups() {

        groups = new ArrayList<>();
        //setting the initial state of the Feed
        int length = sections.size();
        for (int i = 0; i < length; i++) {
            StoryGroup group = new StoryGroup(sections.get(i),
                    new ArrayList<Post>(),
                    sections.get(i).title,
                    null);
            groups.add(group);
        }

    }

    private void refresh(boolean isResetFeed) {
        // A reset builds a new adapter now and again 100 ms later, through a Handler bound to the
        // calling thread's looper.
        if (isResetFeed) {
            setupPager();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupPager();
                }
            }, 100);
        } else {
            // A next page only appends stories to the list the adapter already holds, so notifying
            // it is enough.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Needs the adapter that setupPager creates; it makes the adapter rebuild its pages.
     */
    public void refreshAll() {
        adapter.setForceRefresh(true);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void setLoading(boolean b) {

    }

    public void scrollToStart() {

        try {
            if (pager != null)
                pager.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The load view's visibility also marks a page load in progress, which onPageSelected checks
     * before starting another.
     */
    public void setLoadFreshVisible(boolean visible) {
        try {
            loadFreshLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated again on each call; the steps below build new groups, a new
        // adapter and a fresh page 1 request.
        rootView = inflater.inflate(R.layout.brief_layout, container, false);
        activity = getActivity();

        // The section must be added before initViews, because initGroups builds the groups from
        // this list; a view made again keeps the one entry.
        if(section!=null && !sections.contains(section)){
            sections.add(section);
        }
        // Defining Layout and Views
        initViews(rootView);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                AppLog.debug("position of swipe- " + i);

                // Load the next page when the user gets close to the end of the loaded stories
                if (groups != null && groups.size() > 0 && (groups.get(0) != null) && groups.get(0).getPosts().size() > 0) {
                    // With 10 stories the load starts on reaching position 7; arrivals at
                    // positions 7 to 9 while it runs (its load view shown) start no other.
                    if (i > 0 && i >= groups.get(0).getPosts().size() - 3 && loadFreshLayout.getVisibility() != View.VISIBLE) {
                        // The page number goes up before the request, so loadFeed asks for the
                        // next page.
                        pageNumber++;
                        setLoadFreshVisible(true);
                        loadFeed(false);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Any page count from an earlier view is dropped, and the feed is loaded again as a reset.
        pageNumber = 1;
        loadFeed(true);
        return rootView;
    }
}
