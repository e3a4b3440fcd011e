package com.ralvotor.whitelabel.FeedActivities;

import android.os.Bundle;

import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Section;

import java.util.ArrayList;

/**
 * Shows the brief stories of one section (extra "section") in the vertical brief pager; the
 * pager's end page closes it.
 */
public class BriefActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Section section = getIntent().getParcelableExtra("section");
        ArrayList<Section> sections = new ArrayList<>();
        sections.add(section);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, BriefPagerFragment.newInstance(section, sections,
                        AppConfig.getInstance(this).designConfig.newsFeedConfig))
                .commit();
    }
}
