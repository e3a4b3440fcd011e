/*
 * Sets up the polls screen with an up button that closes it, and places PollsFragment in the
 * container.
 */
package com.ralvotor.whitelabel.polls;

import android.os.Bundle;
import android.view.MenuItem;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;

/**
 * The polls screen: hosts PollsFragment, which pages through the served polls. Its class name is
 * also the preference file in which PollsFragment keeps the time of the last vote.
 */
public class PollsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polls);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Polls");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragment already in the container, so a
        // new one is added only on first start.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.pollsContainer, new PollsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen; every other item goes to BaseActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
