/*
 * Picks the config text by comparing the extra with the MenuLabels constants, renders it as HTML,
 * and closes on the up arrow.
 */
package com.ralvotor.whitelabel.commonActivites;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.MenuLabels;

/**
 * Shows one of the config's texts, named by the "content" extra (a MenuLabels label, which is
 * also the title): about us, privacy policy or terms of use.
 */
public class ContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        setSupportActionBar(findViewById(R.id.toolbar));
        String content = getIntent().getStringExtra("content");
        // The action bar exists here because setSupportActionBar ran on the line before.
        getSupportActionBar().setTitle(content);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppConfig config = AppConfig.getInstance(this);
        String text = null;
        // Any other label, or a missing extra, leaves text null, and an empty page is shown.
        if (MenuLabels.ABOUT_US.equals(content))
            text = config.appDescription;
        else if (MenuLabels.PRIVACY_POLICY.equals(content))
            text = config.privacyPolicy;
        else if (MenuLabels.TERMS_OF_USE.equals(content))
            text = config.termsCondition;
        ((TextView) findViewById(R.id.contentTV)).setText(Html.fromHtml(text == null ? "" : text));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes the screen instead of relying on a declared parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
