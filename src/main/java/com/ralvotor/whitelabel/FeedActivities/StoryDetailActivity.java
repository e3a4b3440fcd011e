/*
 * Builds a FeedFragmentAdapter with a default style over the list that ListUtils.getPosts returns,
 * and moves the pager to the requested story without animation.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.model.config.SectionStyle;

/**
 * Pages through the posts that ListUtils.setPosts handed over, with native ad pages between them,
 * starting at the "position" extra (a String).
 */
public class StoryDetailActivity extends BaseActivity {

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_detail);
        pager = findViewById(R.id.pager);
        FeedFragmentAdapter adapter = new FeedFragmentAdapter(this, ListUtils.getPosts(), null, new SectionStyle(), 0,
                getSupportFragmentManager());
        pager.setAdapter(adapter);
        String position = getIntent().getStringExtra("position");
        // The extra is an index into the post list. pagerPosition maps it to a pager page, since
        // ad pages sit between stories. With no extra the pager opens on page 0.
        pager.setCurrentItem(position != null ? adapter.pagerPosition(Integer.parseInt(position)) : 0, false);
    }
}
