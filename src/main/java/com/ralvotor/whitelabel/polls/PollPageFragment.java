/*
 * Shows one poll as a page. onCreateView reads the poll at position from the shared list, fills
 * the image and question, and passes the options list to showOptions. showOptions is the one place
 * that builds the option adapter. Every change (a new voted list, a tap, a request for results)
 * ends by building a fresh adapter rather than updating the old one. The tapped row and the
 * results flag are kept in fields, so each new adapter starts from them.
 */
package com.ralvotor.whitelabel.polls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.customviews.TopCropImageView;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One page of the poll pager: the poll's image and question over its option rows. Results show
 * once this device has voted and the poll's result visibility allows it ("always", "after_voting",
 * or "after_poll_expiry" once the poll has ended), or when showResults() is called.
 */
public class PollPageFragment extends Fragment {
    private ArrayList<PollItem> polls;
    private int position;
    private ArrayList<VotedPoll> votedPolls;
    private PollOptionContract.OptionSelectListener optionListener;
    private String pollType;
    private RecyclerView optionsList;
    /**
     * Index into poll.options of the tapped row; it stays -1 while none is tapped and is passed to
     * the adapter as such.
     */
    private int selectedPosition = -1;
    /**
     * Once showResults sets this, it stays true, so every later rebuild shows results whatever the
     * votes or visibility.
     */
    private boolean resultsShown = false;

    /**
     * The lists are the parent's own, kept as they are: the page reads the poll at position when
     * its view is made.
     */
    public static PollPageFragment newInstance(Context context, ArrayList<PollItem> polls, int position, ArrayList<VotedPoll> votedPolls, PollOptionContract.OptionSelectListener optionListener, String pollType) {
        PollPageFragment fragment = new PollPageFragment();
        fragment.polls = polls;
        fragment.position = position;
        fragment.votedPolls = votedPolls;
        fragment.optionListener = optionListener;
        fragment.pollType = pollType;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poll_page, container, false);
        PollItem poll = polls.get(position);
        TopCropImageView pollImage = view.findViewById(R.id.pollIV);
        // With no valid image URL, the image view keeps the visibility the layout gives it.
        if (Helper.isValidString(poll.getImageUrl())) {
            pollImage.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(poll.getImageUrl()).placeholder(R.drawable.placeholder_default_image).into(pollImage);
        }
        ((TextView) view.findViewById(R.id.pollQuestionTV)).setText(poll.getTitle());
        optionsList = view.findViewById(R.id.pollOptionsRV);
        optionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        showOptions();
        return view;
    }

    /**
     * Replaces the voted list and rebuilds the options. Before the view exists only the list is
     * stored, and onCreateView reads it later.
     */
    public void updateVotedPolls(ArrayList<VotedPoll> votedPolls) {
        this.votedPolls = votedPolls;
        showOptions();
    }

    /**
     * Shows the results on this page; answers the poll's options, the most voted first.
     */
    public ArrayList<PollOptionItem> showResults() {
        resultsShown = true;
        showOptions();
        // Sorting a copy leaves poll.options, which the adapter holds, in its served order.
        ArrayList<PollOptionItem> ranked = new ArrayList<>(polls.get(position).options);
        Collections.sort(ranked, new Comparator<PollOptionItem>() {
            @Override
            public int compare(PollOptionItem a, PollOptionItem b) {
                // Comparing b before a puts the most votes first, so votes 3, 7, 5 rank as 7, 5,
                // 3. Collections.sort is stable, so equal counts keep their served order.
                return Integer.compare(b.getVotes(), a.getVotes());
            }
        });
        return ranked;
    }

    private void showOptions() {
        if (optionsList == null)
            return;  // the view is not made yet; onCreateView shows the options
        final PollItem poll = polls.get(position);
        boolean voted = false;
        // A null list counts as not voted. Ids match without regard to case, and one match is
        // enough.
        for (int i = 0; votedPolls != null && i < votedPolls.size(); i++)
            voted |= votedPolls.get(i).getPollId().equalsIgnoreCase(poll.getId());
        String visibility = poll.getResultVisibility();
        // Only these three values allow results; any other visibility keeps them hidden even after
        // a vote.
        boolean allowed = visibility.equalsIgnoreCase("always") || visibility.equalsIgnoreCase("after_voting")
                || (visibility.equalsIgnoreCase("after_poll_expiry") && Helper.isDatePassed(poll.getEndDate()));
        boolean hasImageOption = false;
        for (PollOptionItem option : poll.options)
            hasImageOption |= Helper.isValidString(option.getImageUrl());
        // The tapped row is remembered here, so that a new adapter keeps it selected.
        PollOptionContract.OptionSelectListener listener = new PollOptionContract.OptionSelectListener() {
            @Override
            public void setSelectedOption(String optionId) {
                for (int i = 0; i < poll.options.size(); i++)
                    if ((poll.options.get(i).getId() + ",").equals(optionId))
                        selectedPosition = i;
                // The outer listener hears every tap, whether or not a row matched.
                optionListener.setSelectedOption(optionId);
            }
        };
        // The options go in as results only after showResults, or when this device voted and
        // visibility allows; otherwise null is passed in their place.
        optionsList.setAdapter(new PollOptionContract(getActivity(), poll.options, hasImageOption, poll.options.size(), listener,
                votedPolls, poll.getId(), resultsShown || (voted && allowed) ? poll.options : null, selectedPosition, pollType, "poll_page"));
    }
}
