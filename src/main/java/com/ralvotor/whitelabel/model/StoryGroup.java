/*
 * Pairs a section with its post list and an optional design, for the adapter to draw as one group.
 * All three are set at construction, and only the post list can be replaced later.
 */
package com.ralvotor.whitelabel.model;

import com.ralvotor.whitelabel.model.config.FeedConfig;

import java.util.ArrayList;

/**
 * A section together with the posts loaded for it and the design it is drawn with. The list
 * passed in is kept by reference, so callers that add to getPosts() change the group.
 */
public class StoryGroup {

    private Section section;
    private ArrayList<Post> posts;
    private FeedConfig sectionConfig;

    /**
     * label is the caller's name for the group (its section title); nothing reads it back.
     * sectionConfig may be null, and then the adapter resolves the design from the section.
     */
    public StoryGroup(Section section, ArrayList<Post> posts, String label, FeedConfig sectionConfig) {
        this.section = section;
        this.posts = posts;
        this.sectionConfig = sectionConfig;
    }

    public ArrayList<Post> getPosts() {
        return posts;
    }

    /**
     * Swaps the list reference; a list taken earlier from getPosts no longer belongs to the group.
     */
    public void setPosts(ArrayList<Post> posts) {
        this.posts = posts;
    }

    public Section getSection() {
        return section;
    }

    public FeedConfig getSectionConfig() {
        return sectionConfig;
    }
}
