/*
 * A ViewPager that watches touches for single taps and reports the current page to an
 * OnItemClickListener, while swipes go through the normal pager handling.
 */
package com.ralvotor.whitelabel.other.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A slider pager that reports a tap on its page as the index of that page in its list.
 */
public class InfiniteViewPager extends ViewPager {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener onItemClickListener;
    private final GestureDetector tapDetector;

    public InfiniteViewPager(Context context) {
        this(context, null);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With no adapter or no pages there is nothing to report, and the check also keeps
                // the modulo below from dividing by zero.
                int count = getAdapter() == null ? 0 : getAdapter().getCount();
                if (onItemClickListener != null && count > 0)
                    onItemClickListener.onItemClick(getCurrentItem() % count);
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector is fed every event before the children see it. Its result is ignored and
        // super alone decides interception, so taps are noticed without blocking swipes or the
        // children's clicks.
        tapDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }
}
