package com.ralvotor.whitelabel.FeedActivities;

import com.ralvotor.whitelabel.model.Post;

import java.util.ArrayList;

/**
 * Hands post lists to the screens that show them; only an index travels in the intent.
 */
public class ListUtils {

    private static ArrayList<Post> posts = new ArrayList<>();
    private static ArrayList<Post> galleryPosts = new ArrayList<>();

    /** The posts of the story pager. */
    public static void setPosts(ArrayList<Post> list) {
        posts = list;
    }

    public static ArrayList<Post> getPosts() {
        return posts;
    }

    /** The posts of the photo gallery. */
    public static void setGalleryPosts(ArrayList<Post> list) {
        galleryPosts = list;
    }

    public static ArrayList<Post> getGalleryPosts() {
        return galleryPosts;
    }
}
