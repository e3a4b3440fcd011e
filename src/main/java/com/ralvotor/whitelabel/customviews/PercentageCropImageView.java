/*
 * Recomputes the image matrix whenever the frame or the drawable changes. The picture is scaled to
 * cover the view, centred across, and shifted up by a share of its overflow.
 */
package com.ralvotor.whitelabel.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image scaled to fill the view and cropped around a point a given share of its height from
 * the top (a third by default), so faces near the top of a picture stay in view.
 */
public class PercentageCropImageView extends AppCompatImageView {

    private float cropYCenterOffsetPct = 0.33f;

    public PercentageCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public PercentageCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Runs after super so that getWidth and getHeight already hold the new size.
        applyCrop();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyCrop();
    }

    private void applyCrop() {
        Drawable drawable = getDrawable();
        if (getScaleType() == ScaleType.MATRIX && drawable != null && drawable.getIntrinsicWidth() > 0
                && drawable.getIntrinsicHeight() > 0 && getWidth() > 0) {
            float width = getWidth();
            float height = getHeight();
            float scale = Math.max(width / drawable.getIntrinsicWidth(), height / drawable.getIntrinsicHeight());
            float extraHeight = drawable.getIntrinsicHeight() * scale - height;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Example: a 1000 by 1000 image in a 1000 by 500 view has scale 1 and 500 px of extra
            // height; shifting up 165 px cuts 165 px at the top and 335 at the bottom.
            matrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2, -extraHeight * cropYCenterOffsetPct);
            setImageMatrix(matrix);
        }
    }
}
