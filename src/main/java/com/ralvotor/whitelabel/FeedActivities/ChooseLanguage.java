package com.ralvotor.whitelabel.FeedActivities;

import android.os.Bundle;

import com.ralvotor.whitelabel.commonActivites.BaseActivity;

/**
 * Hosts the language picker. Its class name is the preference file of the chosen language.
 */
public class ChooseLanguage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ChooseLanguageFragment()).commit();
    }
}
