/*
 * Shows the user's personalised feed by hosting a UserFeedFragment under a toolbar styled from
 * AppConfig, and lets the user edit the categories behind it. onCreate reads the category list
 * from a parcelable extra before setupFeed runs. The toolbar pencil opens a CategoryPickerDialog
 * over that list. When the dialog reports completion, the hosted fragment is found again by its
 * tag and told to reset the feed and reload its category preferences.
 */
package com.ralvotor.whitelabel.PersonalisedFeed;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify.IconValue;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.theme.ButtonTheme;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.utilities.CategoryPickerDialog;

import java.util.ArrayList;

public class UserPersonalFeedActivity extends BaseActivity {

    private ArrayList<Section> categories;
    private Fragment fragment;
    private UserPersonalFeedActivity activity;

    private void setupFeed() {

        // Set first because later code, including the picker callback, uses this field as its
        // Context.
        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Helper.applyToolbarStyle(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title text comes from the premium config and is painted end to end in the button
        // theme's text colour. Color.parseColor throws if that string is not a valid colour.
        Spannable text = new SpannableString(AppConfig.getInstance(activity).getPremiumConfig().titleConfig.getTitle());
        text.setSpan(new ForegroundColorSpan(Color.parseColor(AppConfig.getInstance(this).designConfig.buttonTheme.textColor)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(text);

        fragment = new UserFeedFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag is the fragment's simple class name, and onSelectionDone looks the fragment up
        // by that same tag, so the two must stay in step.
        transaction.replace(R.id.fragment_frame_for_bottom_view, fragment, fragment.getClass().getSimpleName()).commit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_personal_feed);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // Without extras, categories stays null and the edit action does nothing.
            categories = bundle.getParcelableArrayList("original_categories_to_be_pass");
        }
        setupFeed();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        IconDrawable editIcon = new IconDrawable(this, IconValue.fa_pencil)
                .color(Color.parseColor(AppConfig.getInstance(this).designConfig.buttonTheme.iconColor)).actionBarSize();


        // Item id 1 is the value onOptionsItemSelected tests for to open the picker.
        MenuItem pencil = menu.add(Menu.NONE, 1, Menu.NONE, "Edit Category");
        pencil.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        pencil.setIcon(editIcon);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == 1) {// edit category
            // A missing or empty list skips the dialog entirely.
            if (categories != null && categories.size() > 0) {
                ButtonTheme buttonTheme = AppConfig.getInstance(activity).designConfig.buttonTheme;



                CategoryPickerDialog categoryPickerDialog = new CategoryPickerDialog(activity, categories, buttonTheme);
                categoryPickerDialog.setListener(new CategoryPickerDialog.SelectionListener() {
                    @Override
                    public void onSelectionDone() {

                        // A found fragment is refreshed in place. Otherwise the activity starts a
                        // new copy of itself with the same list under the same extra key and
                        // finishes the current one.
                        UserFeedFragment f = (UserFeedFragment) getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
                        if (f != null) {
                            f.resetFeed();
                            f.loadCategoryPreferences();
                        } else {
                            Intent intent = new Intent(activity, UserPersonalFeedActivity.class);
                            intent.putExtra("original_categories_to_be_pass", categories);
                            activity.startActivity(intent);
                            finish();
                        }
                        // The Snackbar is anchored to the content view. If making or showing it
                        // throws, the same message appears as a Toast instead.
                        try{
                        Snackbar.make(activity.findViewById(android.R.id.content), "Category Updated Successfully", Snackbar.LENGTH_SHORT).show();}
                        catch (Exception e){
                            Toast.makeText(activity, "Category Updated Successfully", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            categoryPickerDialog.showCategoryDialog(false);
            }
        }
        // Handled ids still pass to the superclass, so BaseActivity can also react to them.
        return super.onOptionsItemSelected(item);
    }


}
