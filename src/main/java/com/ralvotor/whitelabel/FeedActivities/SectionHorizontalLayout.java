/*
 * Picks its posts as the carousel row does: it falls back to the sectionItems entry for index when
 * given none and not hidden, and stores any non-empty list back. It then lists the posts in a
 * horizontal RecyclerView through a FeedAdapter with the feed's default style. setAllReadIds must
 * be called before bind, because the list is handed to the adapter made in bind.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.config.FeedConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A home row that lists a section's posts side by side in a horizontal strip of cards sized by
 * the section's style; "More" opens the section on the main screen. Read posts are dimmed.
 */
public class SectionHorizontalLayout extends LinearLayout {

    /**
     * Starts as an empty list, so a bind without setAllReadIds passes no read ids.
     */
    private ArrayList<String> allReadIds = new ArrayList<>();

    public SectionHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllReadIds(ArrayList<String> allReadIds) {
        this.allReadIds = allReadIds;
    }

    public void bind(ArrayList<Post> posts, FeedConfig config, Activity activity, Section section,
                     HashMap<Integer, ArrayList<Post>> sectionItems, int index, boolean hidden, boolean adsEnabled) {
        // An empty, not hidden row reuses the posts stored for its index.
        if (posts.isEmpty() && !hidden)
            posts = sectionItems.get(index);
        setVisibility(posts.isEmpty() ? GONE : VISIBLE);
        if (posts.isEmpty())
            return;
        sectionItems.put(index, posts);
        ((TextView) findViewById(R.id.sectionName)).setText(section.title);
        // The cast requires the row to sit in MainActivityNewDesign.
        findViewById(R.id.moreTV).setOnClickListener(v -> ((MainActivityNewDesign) activity).openCategory(section, false, 0));
        RecyclerView list = findViewById(R.id.itemsRecyclerView);
        // Horizontal and not reversed, so the first post is at the left.
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        FeedAdapter adapter = new FeedAdapter(activity, posts, config.defaultStyle, R.layout.item_post_card, section);
        adapter.setReadIds(allReadIds);
        list.setAdapter(adapter);
    }
}
