/*
 * Shows one section's page inside a pager: the fragment reads a Section from its arguments and
 * builds either a web page or a feed list through a FeedController, which owns the adapter and
 * view state. Afterwards the host can refresh polls, mark poll ids as read and stop the loading
 * shimmer, and each of these is forwarded to the controller or its adapter. Instances need
 * newInstance so that onCreate can recover the category; otherwise the error layout is shown and
 * the controller is asked to open the main activity.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.mvp.FeedAdapter;
import com.ralvotor.whitelabel.polls.PollItem;
import com.ralvotor.whitelabel.polls.VotedPoll;

import java.util.ArrayList;

public class FeedFragment extends Fragment {

    View rootView;
    protected Section category;
    Activity activity;
    private boolean dataLoaded;
    private FeedController controller;
    private ArrayList<VotedPoll> votedPolls = new ArrayList<>();
    public FeedAdapter pollAdapter;
    /**
     * Packs the section and its sibling group into the arguments bundle under "category" and
     * "categoriesGroup" so they survive recreation of the fragment; only "category" is read back
     * in this class.
     */
    static FeedFragment newInstance(Section category, ArrayList<Section> categoriesGroup) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        args.putParcelableArrayList("categoriesGroup",categoriesGroup);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces votedPolls with the list stored under the "VotedPolls" key, opening the manager
     * before the read and closing it right after.
     */
    private void loadVotedPolls(Context context) {
        votedPolls.clear();
        BookmarkManager manager = BookmarkManager.getInstance(context);
        manager.open();
        votedPolls = manager.getVotedPolls("VotedPolls");
        manager.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills category from the arguments only while it is still unset, so a value already held
        // by this instance is kept.
        if (category == null && getArguments() != null)
            category = getArguments().getParcelable("category");

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();

        // Created lazily so that a view rebuilt for the same fragment instance keeps using the
        // controller it already has.
        if (controller == null)
            controller = new FeedController();

        if (category != null) {
            // Only the "webpage" type, in any letter case, gets the web layout; every other type
            // is treated as a feed.
            if (category.type.equalsIgnoreCase("webpage"))
                inflateWebView(inflater, container);
            else
                inflateFeedView(inflater, container);



        } else {
            // Without a category there is nothing to show, so an error layout is returned and
            // navigation to the main activity is requested.
            rootView = inflater.inflate(R.layout.no_internet_goto_saved_article, container, false);
            TextView errorTV = rootView.findViewById(R.id.errorTV);
            errorTV.setText("Some thing went wrong");
            if (controller != null)
                controller.openMainActivity(activity);
        }

        return rootView;
    }

    private void inflateFeedView(LayoutInflater inflater, ViewGroup container) {

        rootView = inflater.inflate(R.layout.feedfragmentview, container, false);
        if (controller != null)
            controller.setupFeedView(rootView, activity, category, dataLoaded, getUserVisibleHint());

    }

    private void inflateWebView(LayoutInflater inflater, ViewGroup container) {

        rootView = inflater.inflate(R.layout.feedfragmentwebview, container, false);

        if (controller != null)
            controller.setupWebView(rootView, category, activity);
    }

    /**
     * For the home category, drops polls whose id matches a stored voted poll, ignoring case;
     * otherwise resets the controller's poll flags and inserts polls into its sections again. Both
     * paths end by redrawing the adapter.
     */
    void refreshPolls() {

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
                        // Stepping index back after the removal keeps the loop from skipping the
                        // item that shifts into this slot: removing index 2 of [a,b,c,d] moves d
                        // to index 2, which is then checked next.
                        pollList.remove(index);
                        index--;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            controller.adapter.setPollItems(pollList);
        }else{
            controller.pollsInjected = false;
            controller.pollsAdded = false;
            controller.insertPolls(activity,controller.sections, true);
        }
        controller.adapter.notifyDataSetChanged();

    }

    /**
     * A null pollAdapter or any other failure throws inside the try and is only printed.
     */
    void applyPolls(ArrayList<String> votedPolls){
        try{
            pollAdapter.setAllReadIds(votedPolls);
            pollAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (controller != null) {
                // The shimmer is stopped only for categories other than home.
                if (!controller.homeCategory) {
                    if (controller.shimmerLayout != null && controller.shimmerLayout.isShimmerStarted()) {
                        controller.shimmerLayout.stopShimmer();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the category when the page becomes visible, but only once data is marked loaded
        // and a controller exists.
        if (controller != null && isVisibleToUser && dataLoaded)
            controller.setupCategory(activity, category);


    }
}
