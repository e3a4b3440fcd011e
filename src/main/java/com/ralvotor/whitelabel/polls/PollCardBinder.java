/*
 * Fills a feed card with a list of polls, each question followed by its options, and sends a vote
 * when an option row is tapped. bind builds the rows, and each row's click calls vote, which posts
 * to the poll result endpoint through ApiClient. On a successful reply, vote records tracking,
 * saves the vote through BookmarkManager, shows a thank-you line and asks MainActivityNewDesign to
 * refresh its polls.
 */
package com.ralvotor.whitelabel.polls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.FeedActivities.BookmarkManager;
import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.other.network.ApiClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A poll card inside a feed: each poll's question with its options. Tapping an option votes as
 * the polls screen does, keeps the vote on this device and has the main screen drop voted polls.
 * The card is hidden when there is no poll.
 */
public class PollCardBinder {

    private final Context context;

    public PollCardBinder(Context context) {
        this.context = context;
    }

    public void bind(View itemView, Section section, ArrayList<PollItem> polls) {
        LinearLayout list = itemView.findViewById(R.id.cardList);
        TextView message = itemView.findViewById(R.id.cardText);
        // The views are cleared first because the card may be rebound with new polls. The
        // thank-you line from an earlier vote is hidden again for the same reason.
        list.removeAllViews();
        message.setVisibility(View.GONE);
        // A null or empty list hides the whole card. An empty list still reaches the loop but adds
        // no rows.
        itemView.setVisibility(polls == null || polls.isEmpty() ? View.GONE : View.VISIBLE);
        if (polls == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(context);
        for (PollItem poll : polls) {
            // A view is tracked every time the card is bound, so rebinding the same card records
            // the poll view again.
            TrackingHelper.getInstance(context).trackPollView(poll.getId(), poll.getTitle());
            TextView question = (TextView) inflater.inflate(R.layout.item_card_line, list, false);
            question.setText(poll.getTitle());
            list.addView(question);
            for (PollOptionItem option : poll.options) {
                View row = inflater.inflate(R.layout.item_poll_option, list, false);
                ((TextView) row.findViewById(R.id.optionTV)).setText(option.getTitle());
                // The lambda captures this row's poll and option and the card's message view, so
                // the reply updates this card.
                row.setOnClickListener(v -> vote(poll, option, message));
                list.addView(row);
            }
        }
    }

    private void vote(PollItem poll, PollOptionItem option, TextView message) {
        // Without a connection no request is sent, and the user sees only a toast.
        if (!Helper.isNetworkAvailable(context)) {
            Helper.showToast(context, "No Internet Connection");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // pid, oid and did carry the poll id, the option id and this device's id.
        params.put("pid", poll.getId());
        params.put("oid", option.getId());
        params.put("did", Helper.getDeviceId(context));
        // The feed key of the loaded config is appended to the endpoint, so the config must hold
        // its feed key before a vote is sent.
        String url = AppConfig.updatePollResultUrl + AppConfig.getInstance(context).feedKey;
        ApiClient.getInstance(context).sendPostRequest(url, params, new ApiClient.ResponseWithMapListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply without status true is dropped silently: nothing is tracked or saved,
                // and no message is shown.
                if (!response.optBoolean("status"))
                    return;
                TrackingHelper.getInstance(context).trackPollVote(poll.getId(), poll.getTitle(), option.getId());
                BookmarkManager manager = BookmarkManager.getInstance(context);
                // The store is opened only around the single write and closed right after it.
                manager.open();
                manager.saveVotedPoll(poll.getId(), option.getId());
                manager.close();
                message.setText("Thank you for voting");
                message.setVisibility(View.VISIBLE);
                // The polls are reloaded only when the card's context is MainActivityNewDesign. In
                // any other screen the card stays as it is, apart from the message.
                if (context instanceof MainActivityNewDesign)
                    ((MainActivityNewDesign) context).refreshPolls();
            }

            @Override
            public void onError(VolleyError error) {
                Helper.showToast(context, "Some thing went wrong");
            }
        });
    }
}
