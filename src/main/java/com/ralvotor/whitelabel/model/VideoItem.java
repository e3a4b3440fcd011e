/*
 * Holds the four strings of one gallery video and moves them between components as a Parcel;
 * getThumbnailUrl returns the cover image.
 */
package com.ralvotor.whitelabel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One gallery video, built from the keys video_id, cover_image, title and video_url.
 */
public class VideoItem implements Parcelable {

    private String videoId;
    private String coverImage;
    private String title;
    private String videoUrl;

    /**
     * Values are stored as given, and none is checked for null.
     */
    public VideoItem(String videoId, String coverImage, String title, String videoUrl) {
        this.videoId = videoId;
        this.coverImage = coverImage;
        this.title = title;
        this.videoUrl = videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** The cover image. */
    public String getThumbnailUrl() {
        return coverImage;
    }

    protected VideoItem(Parcel in) {
        // Fields are read in the same order writeToParcel writes them: id, cover image, title,
        // URL. Swapping two lines in only one of the methods would silently exchange those values.
        videoId = in.readString();
        coverImage = in.readString();
        title = in.readString();
        videoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a null field comes back as null.
        dest.writeString(videoId);
        dest.writeString(coverImage);
        dest.writeString(title);
        dest.writeString(videoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
