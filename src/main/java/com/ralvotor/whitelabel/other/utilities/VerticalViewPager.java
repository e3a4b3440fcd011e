/*
 * Makes a ViewPager page vertically with two cooperating parts. A page transformer moves each page
 * along y instead of x, and the touch handlers swap an event's coordinates before passing it to
 * the horizontal pager logic.
 */
package com.ralvotor.whitelabel.other.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that turns its pages upwards: a vertical swipe is handed to the ViewPager as the
 * horizontal one it expects, and each page is drawn shifted vertically instead of sideways. A tap
 * on a page that no view of the page takes reports that page's index.
 */
public class VerticalViewPager extends ViewPager {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener onItemClickListener;
    private final GestureDetector tapDetector;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Undo the sideways shift and move the page by its height instead.
                page.setTranslationX(page.getWidth() * -position);
                // Scaling by position moves a neighbour at position 1 exactly one page height
                // down, and a neighbour at -1 one height up.
                page.setTranslationY(page.getHeight() * position);
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps reach the detector only through onTouchEvent, so only taps that no child
                // view consumed are reported. The index reported is the current item.
                if (onItemClickListener != null && getAdapter() != null && getAdapter().getCount() > 0)
                    onItemClickListener.onItemClick(getCurrentItem());
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Maps y onto x (and x onto y), scaled to the view's sides. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Applying this mapping twice returns the original point: (x, y) goes to (y/h*w, x/w*h)
        // and back to (x, y). The event is changed in place and returned, not copied.
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the event's coordinates. This matters because the
        // children receive this same event when interception is declined.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        // The detector sees the unswapped event first. The swapped event is then consumed here, so
        // it is not swapped back.
        return super.onTouchEvent(swapXY(ev));
    }
}
