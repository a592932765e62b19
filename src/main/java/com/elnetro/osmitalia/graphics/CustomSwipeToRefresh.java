/*
 * Keeps a swipe-to-refresh layout from taking gestures that begin moving sideways. It records the
 * x position on each down event. Once horizontal travel exceeds the touch slop, that gesture is
 * declined until the next down, and intercepts return false.
 */
package com.elnetro.osmitalia.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private float prevX;

    /**
     * Stays true for the rest of the gesture once set, even if the finger later moves vertically.
     */
    private boolean declined;

    private int touchSlop;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                prevX = event.getX();
                declined = false; // New action
                break;

            case MotionEvent.ACTION_MOVE:
                // Example with slop 8: moving 12 px sideways sets declined. A later vertical pull
                // in the same gesture is still not intercepted.
                float dX = Math.abs(event.getX() - prevX);

                // Decline horizontal scroll
                if (declined || dX > touchSlop) {
                    declined = true; // Memorize
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }
}
