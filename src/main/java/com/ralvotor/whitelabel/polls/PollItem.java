/*
 * Holds one poll parsed from a server JSON object and carries it between screens as a Parcelable.
 * The JSON constructor reads every field with the opt methods, so a missing key leaves an empty
 * string or a 0 position, and the options array becomes PollOptionItem objects. The Parcel
 * constructor and writeToParcel must list the fields in the same order. compareTo lets a list of
 * polls be sorted into feed order.
 */
package com.ralvotor.whitelabel.polls;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One poll as the server sends it. A null object gives an empty poll. Polls order by their
 * position in the category feed.
 */
public class PollItem implements Parcelable, Comparable<PollItem> {

    /**
     * Every string starts empty, so a poll built from null JSON returns "" from its getters, never
     * null.
     */
    private String id = "";
    private String title = "";
    private String status = "";
    private String startDate = "";
    private String endDate = "";
    private String buttonText = "";
    /** "always", "after_voting" or "after_poll_expiry". */
    private String resultVisibility = "";
    private int position;
    private String date = "";
    private String imageUrl = "";
    /** "all" or the number of options to show. */
    private String visibleOptionCount = "";
    private String pollType = "";
    public ArrayList<PollOptionItem> options = new ArrayList<>();

    public PollItem(JSONObject json) {
        // A null object leaves every field at its default and the option list empty.
        if (json == null)
            return;
        id = json.optString("id");
        title = json.optString("title");
        status = json.optString("status");
        startDate = json.optString("start_date");
        endDate = json.optString("end_date");
        buttonText = json.optString("button_text");
        resultVisibility = json.optString("result_visibility");
        // optInt gives 0 when the key is missing or not a number, and such polls sort first.
        position = json.optInt("position");
        date = json.optString("date");
        imageUrl = json.optString("image_url");
        visibleOptionCount = json.optString("visible_option_count");
        pollType = json.optString("poll_type");
        JSONArray items = json.optJSONArray("options");
        // A missing options array, or an entry that is not an object, is skipped instead of
        // failing the whole poll.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject option = items.optJSONObject(i);
            if (option != null)
                options.add(new PollOptionItem(option));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getResultVisibility() {
        return resultVisibility;
    }

    /** The index in the category feed at which the poll is shown. */
    public int getPosition() {
        return position;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVisibleOptionCount() {
        return visibleOptionCount;
    }

    public String getPollType() {
        return pollType;
    }

    @Override
    public int compareTo(PollItem other) {
        // Integer.compare orders by ascending position without the overflow that a subtraction
        // could cause. Polls with equal positions compare as equal.
        return Integer.compare(position, other.position);
    }

    protected PollItem(Parcel in) {
        // These indices match the array built in writeToParcel, so a new field must go at the same
        // place in both.
        String[] values = in.createStringArray();
        id = values[0];
        title = values[1];
        status = values[2];
        startDate = values[3];
        endDate = values[4];
        buttonText = values[5];
        resultVisibility = values[6];
        date = values[7];
        imageUrl = values[8];
        visibleOptionCount = values[9];
        pollType = values[10];
        // position is read after the string array and the options last, in the same order
        // writeToParcel writes them.
        position = in.readInt();
        options = in.createTypedArrayList(PollOptionItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{id, title, status, startDate, endDate, buttonText,
                resultVisibility, date, imageUrl, visibleOptionCount, pollType});
        dest.writeInt(position);
        dest.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PollItem> CREATOR = new Creator<PollItem>() {
        @Override
        public PollItem createFromParcel(Parcel in) {
            return new PollItem(in);
        }

        @Override
        public PollItem[] newArray(int size) {
            return new PollItem[size];
        }
    };
}
