/*
 * Rescales the image on every frame change with no translation, so the picture sits at the
 * top-left corner and any overflow falls off the bottom or the right.
 */
package com.ralvotor.whitelabel.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image scaled to fill the view's width and height, cut at the bottom (never at the top), so
 * that the top of a picture stays in sight.
 */
public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Example: an 800 by 800 image in a 1080 by 600 view gets scale 1.35, becomes 1080 by
            // 1080, and loses 480 px at the bottom.
            float scale = Math.max((r - l) / (float) drawable.getIntrinsicWidth(), (b - t) / (float) drawable.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        }
        return changed;
    }
}
