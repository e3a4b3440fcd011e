/*
 * Holds one feed story or placeholder row. It is filled either from a server JSON object or from a
 * Parcel when passed between Android components. The JSON constructor maps each snake_case key
 * onto a String field with optString, so missing keys leave "". writeToParcel and the Parcel
 * constructor share one fixed order: all Strings as one array, then the live flag byte, then the
 * poll list. equals and hashCode key on the id without regard to case, so the same story from two
 * loads collapses in sets and list lookups.
 */
package com.ralvotor.whitelabel.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvotor.whitelabel.polls.PollItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One story of a feed, read from a post object of the server. Every String field is "" when its
 * key is missing, because callers compare them without a null check. Placeholder posts (ads,
 * polls) are made with Post(Context) and only get their type set.
 */
public class Post implements Parcelable {

    /** "news", "videos", "photos", "audio", "review", "astro", or a placeholder type such as
     * "topAds", "nativeAds", "bannerAds" and "post_type_polls". */
    public String type = "";
    public String id = "";
    public String link = "";
    public String title = "";
    public String summary = "";
    public String description = "";
    /** HTML body. */
    public String content = "";
    public String imageUrl = "";
    public String thumbnailUrl = "";
    /** YouTube watch URL; callers take the video id after "?v=". */
    public String videoUrl = "";
    public String categoryName = "";
    public String categoryId = "";
    public String categorySlug = "";
    public String byline = "";
    public String author = "";
    public String movieTitle = "";
    public String genre = "";
    public String director = "";
    public String cast = "";
    public String rating = "";
    public String maxRating = "";
    public String releaseDate = "";
    /** Publication time as a numeric string, used to sort newest first. */
    public String timestamp = "";
    public String date = "";
    private boolean live;
    private ArrayList<PollItem> polls;

    /**
     * The context is not read; type and every other String stay "" until the caller assigns them.
     */
    public Post(Context context) {
    }

    public Post(JSONObject json) {
        // optString returns "" for a missing key, which keeps the no-null rule of the fields.
        type = json.optString("type");
        id = json.optString("id");
        link = json.optString("link");
        title = json.optString("title");
        summary = json.optString("summary");
        description = json.optString("description");
        content = json.optString("content");
        imageUrl = json.optString("image_url");
        thumbnailUrl = json.optString("thumbnail_url");
        videoUrl = json.optString("video_url");
        categoryName = json.optString("category_name");
        categoryId = json.optString("category_id");
        categorySlug = json.optString("category_slug");
        byline = json.optString("byline");
        author = json.optString("author");
        movieTitle = json.optString("movie_title");
        genre = json.optString("genre");
        director = json.optString("director");
        cast = json.optString("cast");
        rating = json.optString("rating");
        maxRating = json.optString("max_rating");
        releaseDate = json.optString("release_date");
        timestamp = json.optString("timestamp");
        date = json.optString("date");
        // Only the value 1 marks a live story.
        live = json.optInt("is_live") == 1;
    }

    public boolean isLive() {
        return live;
    }

    /** The polls grouped into a "post_type_polls" placeholder; null for every other post. */
    public ArrayList<PollItem> getPolls() {
        return polls;
    }

    public void setPolls(ArrayList<PollItem> polls) {
        this.polls = polls;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** Posts with the same id are one story; posts without an id (placeholders) are only equal to themselves. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A placeholder with an empty id matches only itself, which the check above catches. A
        // post with an id never matches a placeholder, since "" differs from any non-empty id.
        if (!(o instanceof Post) || id.isEmpty()) return false;
        return id.equalsIgnoreCase(((Post) o).id);
    }

    @Override
    public int hashCode() {
        // Lower-casing keeps the hash in step with equalsIgnoreCase: "AB7" and "ab7" are equal,
        // and both hash as "ab7". Empty ids fall back to the identity hash, matching the
        // identity-only equality above.
        return id.isEmpty() ? System.identityHashCode(this) : id.toLowerCase().hashCode();
    }

    protected Post(Parcel in) {
        // The indexes must follow the exact order of the array written in writeToParcel; a new
        // field needs the same index in both places.
        String[] values = in.createStringArray();
        type = values[0];
        id = values[1];
        link = values[2];
        title = values[3];
        summary = values[4];
        description = values[5];
        content = values[6];
        imageUrl = values[7];
        thumbnailUrl = values[8];
        videoUrl = values[9];
        categoryName = values[10];
        categoryId = values[11];
        categorySlug = values[12];
        byline = values[13];
        author = values[14];
        movieTitle = values[15];
        genre = values[16];
        director = values[17];
        cast = values[18];
        rating = values[19];
        maxRating = values[20];
        releaseDate = values[21];
        timestamp = values[22];
        date = values[23];
        live = in.readByte() != 0;
        // Reads back what writeTypedList stored, so a post that had null polls comes back with
        // null polls.
        polls = in.createTypedArrayList(PollItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{type, id, link, title, summary, description, content,
                imageUrl, thumbnailUrl, videoUrl, categoryName, categoryId, categorySlug, byline,
                author, movieTitle, genre, director, cast, rating, maxRating, releaseDate,
                timestamp, date});
        // The live flag travels as one byte, 1 or 0.
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeTypedList(polls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
