/*
 * Paints its own white GradientDrawable as background. The radius becomes the view's elevation,
 * the corners reshape that drawable, and the margins go into the layout params the parent gave.
 */
package com.ralvotor.whitelabel.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame that casts a shadow around its content: a white shape with its own corner radii,
 * raised by the shadow radius and kept apart from its neighbours by the shadow margins.
 */
public class ShadowLayout extends FrameLayout {

    private final GradientDrawable shape = new GradientDrawable();

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.setColor(Color.WHITE);
        setBackground(shape);
    }

    public void setShadowRadius(float radius) {
        // Elevation makes the platform draw the shadow from the background's outline.
        setElevation(radius);
    }

    /** Radii of the top-left, top-right, bottom-right and bottom-left corners. */
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // GradientDrawable takes an x and a y radius per corner, so each value is given twice.
        shape.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        // Clips children to the rounded outline so content does not poke out at the corners.
        setClipToOutline(true);
    }

    public void setShadowMargin(int left, int top, int right, int bottom) {
        // Does nothing until the view has margin-capable layout params, for example before it is
        // added to a parent.
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(left, top, right, bottom);
            requestLayout();
        }
    }
}
