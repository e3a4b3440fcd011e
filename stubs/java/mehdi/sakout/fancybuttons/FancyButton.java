/*
 * Stand-in for FancyButton (com.github.medyo:fancybuttons), which the registry does not serve: a
 * LinearLayout holding one centred label (android:text), drawn as a rounded, bordered rectangle
 * that takes the focus colour while pressed. Only the members the app calls.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyButton extends LinearLayout {

    private final TextView label;
    private final GradientDrawable shape = new GradientDrawable();
    private int backgroundColor = Color.TRANSPARENT;
    private int focusBackgroundColor = Color.TRANSPARENT;
    private int borderWidth;
    private int borderColor = Color.TRANSPARENT;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        label = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label.setText(a.getText(0));
        a.recycle();
        addView(label);
        setBackground(shape);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        shape.setColor(isPressed() ? focusBackgroundColor : backgroundColor);
    }

    public void setFocusBackgroundColor(int color) {
        focusBackgroundColor = color;
    }

    public void setRadius(int radius) {
        shape.setCornerRadius(radius);
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        shape.setStroke(borderWidth, borderColor);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        shape.setStroke(borderWidth, borderColor);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The super constructor reports states before this class's fields are set.
        if (shape != null)
            shape.setColor(isPressed() ? focusBackgroundColor : backgroundColor);
    }
}
