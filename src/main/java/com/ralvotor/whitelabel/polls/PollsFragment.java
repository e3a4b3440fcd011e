/*
 * Shows polls in a swipeable pager, lets the user pick an option and vote, and then shows results,
 * a pending-results message or a share card. onCreateView reads the mode from the arguments.
 * "menu" fetches pages of polls through loadPolls and appends them to the shared polls list,
 * "receiver" fetches a single poll, and the other modes take a list from the arguments. Votes are
 * stored locally through BookmarkManager, and loadVotedPolls re-reads them before each vote-state
 * check. The submit button's text acts as the mode switch: updateVoteState and updateSubmitState
 * set it, and onClick reads it to choose between sharing and voting. Page fragments report the
 * chosen option through setSelectedOption, and submitVote posts it and saves a timestamp that
 * later loadPolls calls read.
 */
package com.ralvotor.whitelabel.polls;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.FeedActivities.BookmarkManager;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.config.GradientColors;
import com.ralvotor.whitelabel.other.network.ApiClient;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;
import com.ralvotor.whitelabel.other.utilities.AlarmReceiver;
import com.ralvotor.whitelabel.other.utilities.PollShareCardBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class PollsFragment extends Fragment implements View.OnClickListener, PollOptionContract.OptionSelectListener {
    /**
     * Index of the selected page, reduced modulo the poll count and fed to the page indicator; it
     * is public and starts at 0.
     */
    public int currentPosition = 0;
    private LinearLayout activePollLayout;
    private ScrollingPagerIndicator pageIndicator;
    /**
     * The list of polls on display. showPolls hands this same reference to the pager adapter, so
     * polls appended by later pages show up after notifyDataSetChanged without a new adapter. In
     * "story" and the argument-driven modes it is replaced from the arguments before any adapter
     * is built.
     */
    private ArrayList<PollItem> polls = new ArrayList<>();
    private LinearLayout pollsLayout;
    private ViewPager pollPager;
    /**
     * Index of the poll that voting, sharing and tracking act on; onPageSelected updates it.
     */
    private int currentIndex = 0;
    private TextView submitButton, noPollText, afterExpiryText;
    private ProgressBar progressBar;
    private Context context;
    private PollsPagerAdapter pagerAdapter;
    /**
     * loadVotedPolls empties this list and then replaces the field with a fresh list read from
     * storage. Page fragments built earlier therefore get the new list explicitly through
     * updateVotedPolls.
     */
    private ArrayList<VotedPoll> votedPolls = new ArrayList<>();
    private boolean alreadyVoted = false;
    private LinearLayout noInternetLayout;
    /**
     * selectedOptionId comes from page fragments through setSelectedOption, and submitVote sends
     * it without its last character. pollId is only read in "receiver" mode.
     */
    private String selectedOptionId, pollId;
    /**
     * Defaults to "menu" when no arguments are given. It is also handed to every page fragment the
     * adapter creates.
     */
    private String pollType = "menu";
    /**
     * Day-month-year, then hour (kk, 1-24), minute and second. Callers split formatted dates on
     * the single space into a date part and a time part, and the reminder code reads fixed
     * character positions of this pattern.
     */
    private String dateFormat = "dd-MM-yyyy kk:mm:ss";
    private ArrayList<PollOptionItem> shareItems;
    private LinearLayout inflatedLayout;
    /**
     * Position of the most recently selected page, compared against the position reported while
     * scrolling.
     */
    private int selectedPage = 0;
    /**
     * True when the scroll that leads to a selection started from the selected page. Scrolling
     * forward from page 2 reports position 2, equal to selectedPage, so it is true. Scrolling back
     * from page 4 to page 3 reports position 3 while selectedPage is 4, so it is false and the
     * next page is not requested again.
     */
    private boolean isCurrentPage = true;
    /**
     * Number of the last page requested; it starts at 1 and is raised before each further load.
     * The retry button asks for this same page again.
     */
    private int pageNumber = 1;
    private AlarmReceiver alarmReceiver;
    private PollPageFragment currentFragment;

    /**
     * Requests page pageNo of polls and appends to polls each entry that is not "suspended" and
     * whose start time has passed. The first page builds the pager through showPolls, and later
     * pages only refresh the indicator and the adapter.
     */
    private void loadPolls(int pageNo) {
        progressBar.setVisibility(View.VISIBLE);
        String url;
        // This timestamp is written by submitVote after a successful vote, under the PollsActivity
        // preference name.
        String time = Helper.readPreference(context, PollsActivity.class.getName(), "pollTimestamp");
        if (!TextUtils.isEmpty(time)) {
            long currentTime = System.currentTimeMillis();

            // If a vote was saved 10 minutes ago, 10 <= 15 and the URL ends with "/record/10/"
            // plus the stored timestamp. At 20 minutes the URL stops after the record segment, and
            // it does the same when no timestamp exists.
            long minutesSinceVote = Helper.getTimeDifference(Long.parseLong(time), currentTime, TimeUnit.MINUTES);
            if (minutesSinceVote <= 15) {  // a vote within the last 15 minutes: its timestamp is sent along
                url = AppConfig.resultPollsUrl + AppConfig.getInstance(context).feedKey + "/page/" + pageNo + "/record/" + 10 + "/" + time;
            } else {
                url = AppConfig.resultPollsUrl + AppConfig.getInstance(context).feedKey + "/page/" + pageNo + "/record/" + 10;
            }
        } else {
            url = AppConfig.resultPollsUrl + AppConfig.getInstance(context).feedKey + "/page/" + pageNo + "/record/" + 10;
        }
        ApiClient.getInstance(context).requestJson(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response whose "status" is false is handled like an empty page, except
                        // that the retry layout is also hidden.
                        if (response.optBoolean("status")) {
                            JSONArray jsonArray = response.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        // A JSONException from one entry skips only that entry;
                                        // the remaining entries are still read.
                                        PollItem pollItem = new PollItem(jsonArray.getJSONObject(i));
                                        if (!pollItem.getStatus().equalsIgnoreCase("suspended")) {
                                            // The start date is first re-formatted to dateFormat
                                            // so that getTimeInMillis can parse it. A poll whose
                                            // start time is equal to or later than now is dropped
                                            // from this load.
                                            String startDate = Helper.formatDate(pollItem.getStartDate(), dateFormat);
                                            long startTime = Helper.getTimeInMillis(startDate, dateFormat);// start date in milliseconds
                                            long current = System.currentTimeMillis();
                                            if (current > startTime) {// the poll is shown once its start date has passed
                                                polls.add(pollItem);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (pageNo == 1) {
                                    // If every entry on page 1 was filtered out, polls is empty
                                    // and showPolls shows the no-poll text instead of a pager.
                                    showPolls(currentIndex);
                                    // With two polls or fewer the second to last one is never
                                    // newly selected, so the next page is asked for now.
                                    if (polls.size() > 0 && polls.size() <= 2)
                                        loadPolls(++pageNumber);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    // The dot count follows the new total, because the adapter
                                    // reads the size of the same list.
                                    pageIndicator.setDotCount(polls.size());
                                    pagerAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A page with no polls (past the last one) ends the loading.
                                if (polls.size() <= 0)
                                    noPollText.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            if (polls.size() <= 0)
                                noPollText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // With nothing shown yet, the retry layout offers to load again.
                        progressBar.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(polls.size() <= 0 ? View.VISIBLE : View.GONE);
                    }
                }, false);
    }

    /**
     * Tracks a view of the poll at currentPosition, reloads the stored votes and compares ids
     * case-insensitively. If no vote is found, the button offers voting, or sharing once the end
     * date has passed. If a vote is found, updateSubmitState chooses between the pending-results
     * text and "Share".
     */
    private void updateVoteState(int currentPosition, ArrayList<PollItem> polls) {
        TrackingHelper.getInstance(context).trackPollView(polls.get(currentPosition).getId(), polls.get(currentPosition).getTitle());
        loadVotedPolls();
        boolean hasVoted = false;
        if (votedPolls != null && votedPolls.size() > 0) {
            for (int i = 0; i < votedPolls.size(); i++) {
                if (votedPolls.get(i).getPollId().equalsIgnoreCase(polls.get(currentPosition).getId())) {
                    hasVoted = true;
                    break;
                }
            }
        }
        if (!hasVoted) {
            try {
                afterExpiryText.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                // An ended poll that the user never voted in offers "Share" rather than a vote.
                // The button text is checked in that order: ended, then a custom button text, then
                // the default text.
                if (Helper.isDatePassed(polls.get(currentPosition).getEndDate())) {
                    submitButton.setText("Share");
                } else if (Helper.isValidString(polls.get(currentPosition).getButtonText())) {
                    submitButton.setText(polls.get(currentPosition).getButtonText());
                } else {
                    submitButton.setText("Submit your vote");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateSubmitState(currentPosition);
        }
    }

    /**
     * Must run before any load, because every loader uses the context and the views found here.
     */
    private void initViews(View view) {
        context = getContext();
        alarmReceiver = new AlarmReceiver();
        submitButton = view.findViewById(R.id.submitVoteTV);
        afterExpiryText = view.findViewById(R.id.afterExpiryPollTV);
        noPollText = view.findViewById(R.id.noPollTV);
        TextView tryAgainTV = view.findViewById(R.id.tryAgainTV);
        progressBar = view.findViewById(R.id.progress_bar);
        pollsLayout = view.findViewById(R.id.pollsLL);
        noInternetLayout = view.findViewById(R.id.noInternetLL);
        inflatedLayout = view.findViewById(R.id.inflatedLL);
        pageIndicator = view.findViewById(R.id.pageIndicatorView);
        pollPager = view.findViewById(R.id.pollVP);
        activePollLayout = view.findViewById(R.id.activePollLL);

        submitButton.setOnClickListener(this);
        tryAgainTV.setOnClickListener(this);

        // The submit button's gradient comes from the polls feature's pollSettings colors.
        applyGradientBackground(submitButton, AppConfig.getInstance(context).featureConfig.pollsConfig.pollSettings);

    }

    /**
     * Paints the view with a horizontal gradient built from the first two color codes. With fewer
     * than two codes the background is left unchanged. Color.parseColor throws for a string it
     * cannot read, so one bad code ends the call.
     */
    private void applyGradientBackground(final TextView view, GradientColors colors) {
        if (colors.colorCodes != null && colors.colorCodes.size() > 1) {
            final int startColor = Color.parseColor(colors.colorCodes.get(0));
            final int endColor = Color.parseColor(colors.colorCodes.get(1));
            ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // The gradient spans the view's current width, with stops at 0 and 0.5. The
                    // start color blends into the end color by the middle, and the right half
                    // stays the end color. The width comes from the view itself rather than from
                    // the resize arguments.
                    return new LinearGradient(0, 0, view.getWidth(), 0,
                            new int[]{
                                    startColor, endColor
                            },
                            new float[]{
                                    0f, 0.5f
                            }, Shader.TileMode.REPEAT);
                }
            };

            PaintDrawable paint = new PaintDrawable();
            paint.setShape(new RectShape());
            paint.setShaderFactory(shaderFactory);
            view.setBackground(paint);
        }
    }

    private void setCurrentFragment(PollPageFragment fragment) {
        currentFragment = fragment;
    }

    /**
     * Sets the vote state for the starting page, builds an adapter over pollItems, attaches the
     * indicator and selects position. It also adds a page listener that keeps currentIndex, the
     * button and the page fragment's votes in step with the selected page.
     */
    private void setupPager(final ArrayList<PollItem> pollItems, int position) {
        updateVoteState(position, pollItems);
        pagerAdapter = new PollsPagerAdapter(getChildFragmentManager(), context, pollItems, votedPolls);
        pollPager.setAdapter(pagerAdapter);
        pageIndicator.attachToPager(pollPager);
        pollPager.setCurrentItem(position);
        pagerAdapter.setOptionListener(this);
        selectedPage = position;
        pollPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                isCurrentPage = position == selectedPage;
            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
                currentIndex = position;
                updateVoteState(currentIndex, pollItems);
                // The fragment comes from the adapter's registry, which is filled when the pager
                // instantiates that page.
                PollPageFragment pageFragment = (PollPageFragment) pagerAdapter.getRegisteredFragment(position);
                setCurrentFragment(pageFragment);
                pageFragment.updateVotedPolls(votedPolls);
                // When position lies within 0..size-1 the modulo returns it unchanged; it only
                // keeps the index inside the list.
                currentPosition = position % pollItems.size();
                pageIndicator.setCurrentPosition(currentPosition);
                // the next page is loaded when the second to last poll is reached
                if (pollType.equalsIgnoreCase("menu") && position == pollItems.size() - 2 && isCurrentPage) {
                    // With 10 polls loaded, selecting position 8 by a forward swipe in "menu" mode
                    // requests page pageNumber + 1. Its polls are appended to this same pollItems
                    // list.
                    pageNumber++;
                    loadPolls(pageNumber);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fetches the details of pollId and replaces polls with that single poll before showing it.
     * The id is set from pollId whatever the response holds. A false status or an error only hides
     * the progress bar and the retry layout, so nothing is shown.
     */
    private void loadPollById() {
        progressBar.setVisibility(View.VISIBLE);
        String url;
        url = AppConfig.pollDetailUrl + AppConfig.getInstance(context).feedKey + "/pid/" + pollId;
        ApiClient.getInstance(context).requestJson(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optBoolean("status")) {
                            polls.clear();
                            PollItem pollItem = new PollItem(response.optJSONObject("data"));
                            pollItem.setId(pollId);
                            polls.add(pollItem);
                            showPollPager();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(View.GONE);
                    }
                }, false);
    }

    /**
     * Used in "story" mode. It decides from the stored votes whether the current poll was already
     * voted on, sets the button or the pending-results text, and builds a bare adapter with no
     * indicator or page listener.
     */
    private void showVotedPoll(int currentPosition) {
        pollsLayout.setVisibility(View.VISIBLE);
        loadVotedPolls();
        // Each non-matching vote resets alreadyVoted to false, and a match sets it to true and
        // stops the loop. An empty vote list leaves the previous value, which starts as false.
        for (int i = 0; i < votedPolls.size(); i++) {
            if (votedPolls.get(i).getPollId().equalsIgnoreCase(polls.get(currentPosition).getId())) {
                alreadyVoted = true;
                break;
            }
            alreadyVoted = false;
        }
        if (!alreadyVoted) {
            submitButton.setVisibility(View.VISIBLE);
            if (Helper.isValidString(polls.get(currentPosition).getButtonText())) {
                submitButton.setText(polls.get(currentPosition).getButtonText());
            } else
                submitButton.setText("Submit your vote");
        } else {
            try {
                // A voted poll with results due "after_poll_expiry" and an end date still ahead
                // shows the declared date and time instead of the share option. The date and time
                // are the two halves of the formatted end date.
                if (polls.get(currentPosition).getResultVisibility().equalsIgnoreCase("after_poll_expiry") && !Helper.isDatePassed(polls.get(currentPosition).getEndDate())) {
                    afterExpiryText.setVisibility(View.VISIBLE);
                    String endDate = Helper.formatDate(polls.get(currentPosition).getEndDate(), dateFormat);
                    String[] dateTime = endDate.split(" ");
                    afterExpiryText.setText("Thank you for submitting. Result will be declared on " + dateTime[0] + " at " + dateTime[1]);
                } else {
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setText("Share");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activePollLayout.setVisibility(View.VISIBLE);
        pagerAdapter = new PollsPagerAdapter(getChildFragmentManager(), context, polls, votedPolls);
        pollPager.setAdapter(pagerAdapter);
        pagerAdapter.setOptionListener(this);
        TrackingHelper.getInstance(context).trackPollView(polls.get(currentPosition).getId(), polls.get(currentPosition).getTitle());//tagging analytics
    }

    /**
     * Shows a single fetched poll ("receiver" mode). It does not update the vote state or the
     * indicator, and tracking uses currentIndex, which is still 0 here.
     */
    private void showPollPager() {
        progressBar.setVisibility(View.GONE);
        pollsLayout.setVisibility(View.VISIBLE);
        loadVotedPolls();
        activePollLayout.setVisibility(View.VISIBLE);
        pagerAdapter = new PollsPagerAdapter(getChildFragmentManager(), context, polls, votedPolls);
        pollPager.setAdapter(pagerAdapter);
        pagerAdapter.setOptionListener(this);
        TrackingHelper.getInstance(context).trackPollView(polls.get(currentIndex).getId(), polls.get(currentIndex).getTitle());//tagging analytics
    }

    /**
     * Hides the loading and retry views, then shows the indicator only when there are at least two
     * polls. With no polls it shows the no-poll text and builds no pager.
     */
    private void showPolls(int position) {
        progressBar.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        pollsLayout.setVisibility(View.VISIBLE);
        if (polls != null && polls.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setDotCount(polls.size());
            pageIndicator.setCurrentPosition(currentPosition);
        }
        if (polls != null && polls.size() > 0) {
            submitButton.setVisibility(View.VISIBLE);
            activePollLayout.setVisibility(View.VISIBLE);
        } else {
            noPollText.setVisibility(View.VISIBLE);
        }
        if (polls != null && polls.size() > 0)
            setupPager(polls, position);
    }

    /**
     * Posts the selected option of the current poll together with the device's ANDROID_ID. The
     * sent option id is selectedOptionId without its last character, so "abcd" is sent as "abc".
     * An exception while building the parameters is only logged, and the request still goes out
     * with whatever parameters were set.
     */
    private void submitVote() {
        progressBar.setVisibility(View.VISIBLE);
        String url;
        String optionId = "";
        url = AppConfig.updatePollResultUrl + AppConfig.getInstance(context).feedKey;
        HashMap<String, String> params = new HashMap<>();
        try {
            optionId = selectedOptionId.substring(0, selectedOptionId.length() - 1);
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            params.put("pid", polls.get(currentIndex).getId());
            params.put("oid", optionId);
            params.put("did", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A final copy of optionId so that the callback below can read the sent id.
        final String votedOptionId = optionId;
        ApiClient.getInstance(context).sendPostRequest(url, params, new ApiClient.ResponseWithMapListener() {
            @Override
            public void onError(VolleyError error) {
                // On a network error only the progress bar is hidden: nothing is stored, and the
                // selection and button stay as they were.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                // On success the vote is stored locally with the full selectedOptionId, the vote
                // list is reloaded and pushed to the visible page, and the time is saved. That
                // timestamp makes loadPolls add it to its URL for the next 15 minutes.
                if (response.optBoolean("status")) {
                    TrackingHelper.getInstance(context).trackPollVote(polls.get(currentIndex).getId(), polls.get(currentIndex).getTitle(), votedOptionId);
                    PollPageFragment fragment = (PollPageFragment) pagerAdapter.getRegisteredFragment(pollPager.getCurrentItem());
                    BookmarkManager bookmarkManager = BookmarkManager.getInstance(context);
                    bookmarkManager.open();
                    bookmarkManager.saveVotedPoll(polls.get(currentIndex).getId(), selectedOptionId);
                    bookmarkManager.close();
                    loadVotedPolls();
                    fragment.updateVotedPolls(votedPolls);//updating data to adapter
                    long currentTime = System.currentTimeMillis();
                    Helper.savePreference(context, PollsActivity.class.getName(), "pollTimestamp", String.valueOf(currentTime));
                    // "always" and "after_voting" show results at once and switch the button to
                    // "Share". "after_poll_expiry" hides the button, shows the declared date and
                    // schedules a reminder. Any other value changes nothing on screen.
                    if (polls.get(currentIndex).getResultVisibility().equalsIgnoreCase("always") || polls.get(currentIndex).getResultVisibility().equalsIgnoreCase("after_voting")) {
                        fragment.showResults();
                        submitButton.setText("Share");
                    } else if (polls.get(currentIndex).getResultVisibility().equalsIgnoreCase("after_poll_expiry")) {
                        submitButton.setVisibility(View.GONE);
                        afterExpiryText.setVisibility(View.VISIBLE);
                        try {
                            String endDate = Helper.formatDate(polls.get(currentIndex).getEndDate(), dateFormat);
                            // The reminder time is the end date shifted by an offset of 5 * 60
                            // through formatDateWithOffset. If it comes back invalid, no reminder
                            // is set.
                            String reminderDate = Helper.formatDateWithOffset(polls.get(currentIndex).getEndDate(), dateFormat, 5 * 60);
                            String[] dateTime = endDate.split(" ");
                            afterExpiryText.setText("Thank you for submitting. Result will be declared on " + dateTime[0] + " at " + dateTime[1]);
                            if (Helper.isValidString(reminderDate)) {
                                // reminderDate is read by fixed character positions of "dd-MM-yyyy
                                // kk:mm:ss": day 0-1, month 3-4, year 6-9, hour 11-12, minute
                                // 14-15. Changing dateFormat breaks this parsing. The month is
                                // passed zero-based, so month 1 becomes 0.
                                int day = Integer.parseInt(reminderDate.substring(0, 2));
                                int month = Integer.parseInt(reminderDate.substring(3, 5)) - 1;
                                int year = Integer.parseInt(reminderDate.substring(6, 10));
                                int hour = Integer.parseInt(reminderDate.substring(11, 13));
                                int mins = Integer.parseInt(reminderDate.substring(14, 16));
                                alarmReceiver.setPollReminder(context, year, month, day, hour, mins, polls.get(currentIndex).getTitle(), polls.get(currentIndex).getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * For a poll that was already voted on, it shows the pending-results text while results wait
     * for an end date that has not passed, and otherwise shows a visible "Share" button.
     * Exceptions are only logged.
     */
    private void updateSubmitState(int currentPosition) {
        try {
            if (polls.get(currentPosition).getResultVisibility().equalsIgnoreCase("after_poll_expiry") && !Helper.isDatePassed(polls.get(currentPosition).getEndDate())) {
                afterExpiryText.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                String date = Helper.formatDate(polls.get(currentPosition).getEndDate(), dateFormat);
                String[] dateTime = date.split(" ");
                afterExpiryText.setText("Thank you for submitting. Result will be declared on " + dateTime[0] + " at " + dateTime[1]);
            } else {
                afterExpiryText.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText("Share");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored votes under the "VotedPolls" key. BookmarkManager is opened before the read
     * and closed after it.
     */
    private void loadVotedPolls() {
        votedPolls.clear();
        BookmarkManager bookmarkManager = BookmarkManager.getInstance(context);
        bookmarkManager.open();
        votedPolls = bookmarkManager.getVotedPolls("VotedPolls");
        bookmarkManager.close();
    }

    /**
     * Tracks the share, has the visible page show its results, which returns the option items, and
     * passes the poll, those items and inflatedLayout to PollShareCardBuilder, whose constructor
     * builds the card. The poll comes from currentIndex and the fragment from the pager's current
     * item; onPageSelected keeps the two in step.
     */
    private void sharePoll() {
        TrackingHelper.getInstance(context).trackPollShare(polls.get(currentIndex).getId(), polls.get(currentIndex).getTitle());
        shareItems = ((PollPageFragment) pagerAdapter.getRegisteredFragment(pollPager.getCurrentItem())).showResults();
        new PollShareCardBuilder(context, polls.get(currentIndex), inflatedLayout, shareItems);
    }

    @Override
    public void setSelectedOption(String optionId) {
        this.selectedOptionId = optionId;
    }

    /**
     * Returns whether write-storage access is granted. When it is not, it requests the permission
     * with code 112 and returns false, and sharing then continues in onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        boolean status = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!status)
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    112);
        return status;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitVoteTV:
                if (submitButton.getText().toString().equalsIgnoreCase("Share")) {
                    if (checkStoragePermission()) {
                        sharePoll();
                    }
                } else {
                    if (Helper.isNetworkAvailable(context)) {
                        if (Helper.isValidString(selectedOptionId))
                            submitVote();
                        else
                            Toast.makeText(context, "Please select the option", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tryAgainTV:
                // The retry asks for pageNumber again. On page 1 that rebuilds the pager through
                // showPolls.
                if (Helper.isNetworkAvailable(context))
                    loadPolls(pageNumber);
                else {
                    progressBar.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_polls, container, false);
        initViews(view);
        // Arguments are read after initViews. A missing "pollType" key keeps "menu".
        if (getArguments() != null) {
            pollType = getArguments().getString("pollType", pollType);
            pollId = getArguments().getString("pollId");
        }
        // The mode ("pollType", "menu" without arguments) and "pollId" come from the arguments.
        // Only "menu" loads from the network with paging. "story" and any other type read
        // "pollModelAL" from the arguments, so those modes need arguments. "receiver" loads a
        // single poll by pollId.
        if (Helper.isValidString(pollType)) {
            if (pollType.equalsIgnoreCase("menu")) {
                if (Helper.isNetworkAvailable(context))
                    loadPolls(pageNumber);
                else {
                    progressBar.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (pollType.equalsIgnoreCase("story")) {
                    polls = getArguments().getParcelableArrayList("pollModelAL");
                    showVotedPoll(currentIndex);
                } else if (pollType.equalsIgnoreCase("receiver")) {
                    if (Helper.isNetworkAvailable(context))
                        loadPollById();
                    else {
                        progressBar.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    polls = getArguments().getParcelableArrayList("pollModelAL");
                    showPolls(currentIndex);
                }
            }
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 112 is the request code used by checkStoragePermission. A grant resumes sharing, and
            // a denial shows a toast.
            case 112:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sharePoll();
                } else {
                    Toast.makeText(context, "Please allow the permission to share this poll", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * An inner class, so getItem can read the enclosing fragment's pollType. It records which
     * fragment lives at each position, so the outer fragment can reach the page being shown.
     */
    public class PollsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds only the positions that are currently instantiated. It is filled in
         * instantiateItem and emptied in destroyItem, so a lookup for any other position returns
         * null.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();
        private Context context;
        private ArrayList<PollItem> polls;
        private PollOptionContract.OptionSelectListener optionListener;
        private ArrayList<VotedPoll> votedPolls;

        PollsPagerAdapter(FragmentManager fm, Context context, ArrayList<PollItem> polls, ArrayList<VotedPoll> votedPolls) {
            super(fm);
            this.context = context;
            this.polls = polls;
            this.votedPolls = votedPolls;
        }

        @Override
        public Fragment getItem(int position) {
            // The listener is passed as it is at creation time, so a page built before
            // setOptionListener runs would get null.
            return PollPageFragment.newInstance(context, polls, position, votedPolls, optionListener, pollType);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The superclass may return a fragment that already exists in the FragmentManager
            // without calling getItem. Registering here covers both that case and a newly created
            // fragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public void setOptionListener(PollOptionContract.OptionSelectListener listener) {
            this.optionListener = listener;
        }

        @Override
        public int getCount() {
            // The count follows the size of the list shared with the fragment, so appended polls
            // become pages once notifyDataSetChanged is called.
            return polls.size();
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }
}
