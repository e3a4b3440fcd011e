/*
 * bind either shows the posts cached in sectionItems or, for a hidden row, fetches page 1 through
 * FeedPresenter, caches it and then shows it. show wraps the posts in a one-section FeedAdapter
 * whose clicks go back to onSectionClicked, and hands the row's design to that adapter as an
 * override. Subclasses decide what opening a section means.
 */
package com.ralvotor.whitelabel.mvp;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.StoryGroup;
import com.ralvotor.whitelabel.model.config.FeedConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A home row that lists one section's first posts in the section's own card design. The posts
 * are loaded once and kept in the adapter's sectionItems under the row's index; the title and
 * "More" open the section through onSectionClicked.
 */
public abstract class FeedSectionBinder {

    public abstract void onSectionClicked(Section section);

    public void bind(View itemView, Activity activity, Section section, FeedConfig sectionConfig,
                     HashMap<Integer, ArrayList<Post>> sectionItems, int index, boolean hidden, boolean adsEnabled) {
        TextView title = itemView.findViewById(R.id.sectionName);
        title.setText(section.title);
        title.setOnClickListener(v -> onSectionClicked(section));
        itemView.findViewById(R.id.moreTV).setOnClickListener(v -> onSectionClicked(section));
        RecyclerView list = itemView.findViewById(R.id.itemsRecyclerView);
        // Each bind sets a fresh layout manager. Nested scrolling is turned off so the inner list
        // scrolls with the outer feed.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setNestedScrollingEnabled(false);
        if (!hidden) {
            // When the row is not hidden, the list cached under index is shown as is and no
            // request is sent.
            show(list, activity, section, sectionConfig, sectionItems.get(index));
            return;
        }
        ArrayList<Section> sections = new ArrayList<>();
        sections.add(section);
        // reset true with page 1 makes the presenter report replace, and homeMode false asks for
        // PAGE_SIZE posts rather than a slice. Any error, including an empty page, hides the whole
        // row, and the loading callback does nothing.
        FeedPresenter.getInstance(activity).fetchFeed(true, 1, sections, (groups, position, replace) -> {
            // Caching under index lets a later bind that passes hidden false show these posts
            // without another request.
            sectionItems.put(index, groups.get(0).getPosts());
            show(list, activity, section, sectionConfig, groups.get(0).getPosts());
        }, () -> itemView.setVisibility(View.GONE), pullToRefresh -> {
        }, false, false);
    }

    private void show(RecyclerView list, Activity activity, Section section, FeedConfig sectionConfig, ArrayList<Post> posts) {
        ArrayList<StoryGroup> groups = new ArrayList<>();
        groups.add(new StoryGroup(section, posts, section.title, sectionConfig));
        ArrayList<Section> items = new ArrayList<>();
        items.add(section);
        FeedAdapter adapter = new FeedAdapter(groups, false, items, activity, false) {
            @Override
            public void onFeedItemClicked(Section feedItem) {
                onSectionClicked(feedItem);
            }

            @Override
            public void onLoadStateChanged(boolean isLoading) {
            }
        };
        // The row's design goes to the adapter as an override, in addition to travelling inside
        // the StoryGroup.
        adapter.setSectionConfigOverride(sectionConfig);
        list.setAdapter(adapter);
    }
}
