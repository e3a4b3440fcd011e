/*
 * Chooses a post list and fills a ViewPager of cards with it. bind takes the caller's posts; when
 * these are empty and the row is not hidden, it falls back to the list stored earlier in
 * sectionItems under index. Any non-empty result is stored back there, so a rebind with an empty
 * fetch keeps the last posts. The header text and colours come from config.headerStyle when
 * present. The second bind runs the first, then pulls the side pages in and shrinks them.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.config.FeedConfig;
import com.ralvotor.whitelabel.model.config.HeaderStyle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A home row that shows a section's posts as a swipeable carousel of cards under the section's
 * header; "More" opens the section on the main screen. The posts shown are kept in the adapter's
 * sectionItems under the row's index. The row is hidden while the section has no posts.
 */
public class SectionCarouselLayout extends LinearLayout {

    public SectionCarouselLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(ArrayList<Post> posts, FeedConfig config, Activity activity, boolean showReadState, Section section,
                     HashMap<Integer, ArrayList<Post>> sectionItems, int index, boolean hidden, boolean adsEnabled) {
        // Example: posts empty and hidden false uses the stored list. Posts empty and hidden true
        // stays empty, and the row goes GONE.
        if (posts.isEmpty() && !hidden)
            posts = sectionItems.get(index);
        setVisibility(posts.isEmpty() ? GONE : VISIBLE);
        if (posts.isEmpty())
            return;
        // Stored so a later bind with no posts can reuse this list.
        sectionItems.put(index, posts);
        TextView title = findViewById(R.id.sectionName);
        TextView more = findViewById(R.id.moreTV);
        title.setText(section.title);
        HeaderStyle header = config.headerStyle;
        // Without a header style, the layout's own text and colours stay in place.
        if (header != null) {
            title.setTextColor(Color.parseColor(header.titleColor));
            title.setTextSize(header.titleTextSize);
            more.setText(header.moreButton.text);
            more.setTextColor(Color.parseColor(header.moreButton.textColor));
        }
        // "More" casts the activity to MainActivityNewDesign, so this row must be hosted by that
        // activity.
        more.setOnClickListener(v -> ((MainActivityNewDesign) activity).openCategory(section, false, 0));
        ViewPager pager = findViewById(R.id.carouselPager);
        // The adapter is given this row and the feed's default style, and draws each card with the
        // title_on_image_my_feed layout.
        FeaturedPagerAdapter adapter = new FeaturedPagerAdapter(activity, posts, this, config.defaultStyle,
                R.layout.title_on_image_my_feed, section);
        pager.setAdapter(adapter);
    }

    /** The zoom carousel: the same cards, the side pages shrunk around the current one. */
    public void bind(ArrayList<Post> posts, Activity activity, boolean showReadState, Section section,
                     HashMap<Integer, ArrayList<Post>> sectionItems, int index, boolean hidden, boolean adsEnabled,
                     FeedConfig config, int viewType) {
        bind(posts, config, activity, showReadState, section, sectionItems, index, hidden, adsEnabled);
        ViewPager pager = findViewById(R.id.carouselPager);
        // A negative margin of one eighth of the screen width overlaps the pages, e.g. -135 px on
        // a 1080 px screen, so the neighbours show at the sides.
        pager.setPageMargin(-getResources().getDisplayMetrics().widthPixels / 8);
        pager.setPageTransformer(false, (View page, float position) -> {
            // Example: the current page (position 0) keeps scale 1. A page halfway off (0.5) gets
            // 0.925. Pages at 1 or further get the floor of 0.85.
            float scale = 1 - Math.min(1, Math.abs(position)) * 0.15f;
            page.setScaleX(scale);
            page.setScaleY(scale);
        });
    }
}
