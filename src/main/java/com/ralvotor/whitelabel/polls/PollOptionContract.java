/*
 * A RecyclerView adapter for the option rows of one poll. The constructor settles everything up
 * front: which list to show, the total of its votes, whether taps are taken and which row starts
 * selected. Binding colours the selected row, loads an option image with Picasso and, in result
 * mode, fills the percentage text and bar. A tap moves the selection, redraws the old and new
 * rows, and passes the option id with a trailing comma to OptionSelectListener.
 */
package com.ralvotor.whitelabel.polls;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The option rows of one poll, up to optionsToShow of them, with the option images when the poll
 * has any. A tap on a poll page selects the row and reports the option id followed by a ","
 * separator. When resultOptions is given the rows are those options, each with its share of all
 * their votes. The "share_card" mode shows rows only and takes no taps. The rows of an image poll
 * follow hasImageOption, so pollType is not needed here.
 */
public class PollOptionContract extends RecyclerView.Adapter<PollOptionContract.OptionHolder> {

    public interface OptionSelectListener {
        void setSelectedOption(String optionId);
    }

    private Activity activity;
    private ArrayList<PollOptionItem> options;
    private boolean hasImageOption;
    private int optionsToShow;
    private OptionSelectListener listener;
    private boolean showResults;
    private int totalVotes;
    private int selectedPosition;

    public PollOptionContract(Activity activity, ArrayList<PollOptionItem> options, boolean hasImageOption, int optionsToShow,
                              OptionSelectListener listener, ArrayList<VotedPoll> votedPolls, String pollId,
                              ArrayList<PollOptionItem> resultOptions, int selectedPosition, String pollType, String mode) {
        this.activity = activity;
        this.showResults = resultOptions != null;
        // When resultOptions is given it replaces the options list entirely, and showResults turns
        // on the percentage views.
        this.options = showResults ? resultOptions : options;
        this.hasImageOption = hasImageOption;
        this.optionsToShow = optionsToShow;
        boolean shareCard = "share_card".equalsIgnoreCase(mode);
        this.listener = shareCard ? null : listener;
        // -1 means that no row is selected, so a share card starts with nothing highlighted.
        this.selectedPosition = shareCard ? -1 : selectedPosition;
        // The total is summed over the list actually shown, so the percentages in result mode are
        // shares among those options only.
        for (PollOptionItem option : this.options)
            totalVotes += option.getVotes();
        // The option this device voted for is shown selected, and the poll takes no other vote.
        for (int i = 0; votedPolls != null && i < votedPolls.size(); i++) {
            // A saved vote for this poll, matched by id ignoring case, removes the listener, so
            // the rows take no taps even when taps were allowed.
            if (votedPolls.get(i).getPollId().equalsIgnoreCase(pollId)) {
                this.listener = null;
                // A saved option id carries the trailing comma that the tap listener adds, so each
                // id gets a comma before the comparison. For option "7", a saved "7," selects that
                // row and overrides the selectedPosition argument.
                for (int j = 0; j < this.options.size(); j++)
                    if ((this.options.get(j).getId() + ",").equals(votedPolls.get(i).getOptionId()))
                        this.selectedPosition = j;
            }
        }
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(activity).inflate(R.layout.item_poll_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final OptionHolder holder, int position) {
        PollOptionItem option = options.get(position);
        holder.title.setText(option.getTitle());
        // Each bind sets the background in both cases because a recycled holder keeps the colour
        // of the row it showed before.
        holder.itemView.setBackgroundColor(position == selectedPosition ? Color.parseColor("#FFE0E0") : Color.TRANSPARENT);
        if (hasImageOption && Helper.isValidString(option.getImageUrl())) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(option.getImageUrl()).placeholder(R.drawable.placeholder_default_image).into(holder.image);
        } else {
            // In an image poll, a row without a usable image keeps an invisible slot so its title
            // lines up with rows that have an image. Text-only polls drop the slot.
            holder.image.setVisibility(hasImageOption ? View.INVISIBLE : View.GONE);
        }
        if (showResults) {
            // Zero total votes shows 0% instead of dividing by zero. One vote out of three rounds
            // 33.3 to 33%, so the shown shares need not add up to 100.
            int percent = totalVotes == 0 ? 0 : Math.round(option.getVotes() * 100f / totalVotes);
            holder.result.setVisibility(View.VISIBLE);
            holder.result.setText(percent + "%");
            holder.resultBar.setVisibility(View.VISIBLE);
            holder.resultBar.setProgress(percent);
        } else {
            holder.result.setVisibility(View.GONE);
            holder.resultBar.setVisibility(View.GONE);
        }
        // A null listener clears any click handler left on the recycled view, so rows of a voted
        // poll or a share card ignore taps.
        holder.itemView.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = selectedPosition;
                // The holder's current adapter position is used instead of the bind-time position,
                // which can be stale after rows move.
                selectedPosition = holder.getAdapterPosition();
                // Only the two changed rows are rebound, not the whole list.
                if (previous >= 0)
                    notifyItemChanged(previous);
                notifyItemChanged(selectedPosition);
                listener.setSelectedOption(options.get(selectedPosition).getId() + ",");
            }
        });
    }

    @Override
    public int getItemCount() {
        // optionsToShow caps the number of rows. A value above the list size shows every option,
        // and 0 shows none.
        return Math.min(optionsToShow, options.size());
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        TextView title, result;
        ImageView image;
        ProgressBar resultBar;

        OptionHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.optionTV);
            result = itemView.findViewById(R.id.optionResultTV);
            image = itemView.findViewById(R.id.optionIV);
            resultBar = itemView.findViewById(R.id.optionResultPB);
        }
    }
}
