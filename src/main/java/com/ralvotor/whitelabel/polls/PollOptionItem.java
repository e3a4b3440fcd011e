/*
 * Holds one poll option read from JSON and carried inside a PollItem's Parcel.
 */
package com.ralvotor.whitelabel.polls;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One answer of a poll: its id, text, optional image and the votes counted for it so far.
 */
public class PollOptionItem implements Parcelable {

    private String id = "";
    private String title = "";
    private String imageUrl = "";
    private int votes;

    public PollOptionItem(JSONObject json) {
        // optString and optInt return "" and 0 for a missing key, so an option without a votes
        // field counts as 0 in the shares.
        id = json.optString("id");
        title = json.optString("title");
        imageUrl = json.optString("image_url");
        votes = json.optInt("votes");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    protected PollOptionItem(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them: id, title, image URL,
        // then votes.
        id = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        votes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeInt(votes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PollOptionItem> CREATOR = new Creator<PollOptionItem>() {
        @Override
        public PollOptionItem createFromParcel(Parcel in) {
            return new PollOptionItem(in);
        }

        @Override
        public PollOptionItem[] newArray(int size) {
            return new PollOptionItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getVotes() {
        return votes;
    }
}
