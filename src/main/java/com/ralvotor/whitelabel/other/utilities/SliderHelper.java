/*
 * A page transformer that scales and fades each page linearly with its distance from the centre of
 * the pager.
 */
package com.ralvotor.whitelabel.other.utilities;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Carousel look for a slider: the page in the middle is full size, its neighbours shrink and fade
 * towards the sides.
 */
public class SliderHelper implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    public SliderHelper(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the page in the middle, -1 and 1 for its neighbours.
        float offset = Math.min(1f, Math.abs(position));
        // Beyond one page away the offset is clamped to 1, so far pages stay at scale 0.85 and
        // alpha 0.6. At position 0.5 a page has scale 0.925 and alpha 0.8.
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
