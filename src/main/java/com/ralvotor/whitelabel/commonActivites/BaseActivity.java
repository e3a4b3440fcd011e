/*
 * Remembers the toolbar passed to setSupportActionBar and then calls applyToolbarStyle, the hook
 * where a screen calls setToolbarStyle; styling before a toolbar is set does nothing.
 */
package com.ralvotor.whitelabel.commonActivites;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

/**
 * Base of the app's screens: styles the toolbar once it is set as the action bar.
 */
public class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Stored after super so setToolbarStyle finds both the action bar and the toolbar.
        this.toolbar = toolbar;
        applyToolbarStyle();
    }

    /**
     * Called once the toolbar is set; screens that style their toolbar override it.
     */
    public void applyToolbarStyle() {
    }

    /**
     * Tints the toolbar title with color and shows navigationIconRes, tinted alike, as the up icon.
     */
    public void setToolbarStyle(int color, int navigationIconRes) {
        ActionBar actionBar = getSupportActionBar();
        // Returns quietly when no toolbar has been set yet.
        if (actionBar == null || toolbar == null)
            return;
        toolbar.setTitleTextColor(color);
        Drawable icon = ContextCompat.getDrawable(this, navigationIconRes);
        if (icon != null) {
            // mutate gives this icon its own state, so the tint does not reach other uses of the
            // same drawable resource.
            icon = icon.mutate();
            icon.setTint(color);
            actionBar.setHomeAsUpIndicator(icon);
        }
    }
}
