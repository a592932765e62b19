/*
 * Limits when a RecyclerView takes over a touch gesture. It records where the tracked pointer went
 * down, and on each move it lets the base class intercept only once travel along an axis the
 * layout manager can scroll exceeds the touch slop. Until then it returns false, so children keep
 * receiving the events. setScrollingTouchSlop keeps the local slop in line with the value given to
 * the base class.
 */
package com.elnetro.osmitalia.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that only intercepts a move once it exceeds the touch slop
 * along an axis the layout manager can scroll.
 */
public class BetterRecyclerView extends RecyclerView {

    /**
     * Starting point of the tracked pointer, rounded to whole pixels, reset on every down and
     * pointer-down.
     */
    private int mInitialTouchX;
    private int mInitialTouchY;
    /**
     * Local copy of the slop that the base class is configured with, so that the axis check below
     * uses the same threshold.
     */
    private int mTouchSlop;
    /**
     * Id of the pointer whose movement is measured. It is replaced whenever a new pointer touches
     * down.
     */
    private int mScrollPointerId = INVALID_POINTER;
    private final static int INVALID_POINTER = -1;

    public BetterRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public BetterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts from the default scaled slop, which matches the base class until
        // setScrollingTouchSlop picks a different constant.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                mTouchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                mTouchSlop = vc.getScaledPagingTouchSlop();
                break;
            // Any other constant leaves mTouchSlop unchanged, while the base class still receives
            // it.
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final int actionIndex = event.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mScrollPointerId = event.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel, for example 10.6 becomes 11.
                mInitialTouchX = (int) (event.getX() + 0.5f);
                mInitialTouchY = (int) (event.getY() + 0.5f);
                // Defer to RecyclerView's intercept
                return super.onInterceptTouchEvent(event);

            case MotionEvent.ACTION_POINTER_DOWN:
                // The newest finger becomes the tracked one, and the baseline moves to its
                // position.
                mScrollPointerId = event.getPointerId(actionIndex);
                mInitialTouchX = (int) (event.getX(actionIndex) + 0.5f);
                mInitialTouchY = (int) (event.getY(actionIndex) + 0.5f);
                // Defer to RecyclerView's intercept
                return super.onInterceptTouchEvent(event);

            case MotionEvent.ACTION_MOVE:
                final int index = event.findPointerIndex(mScrollPointerId);
                // A negative index means the tracked pointer is not in this event, for example
                // after that finger lifted, since pointer-up never changes mScrollPointerId. The
                // gesture is then left to the children.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (event.getX(index) + 0.5f);
                final int y = (int) (event.getY(index) + 0.5f);
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - mInitialTouchX;
                    final int dy = y - mInitialTouchY;
                    // A layout manager must be attached before move events arrive, or this call
                    // throws a NullPointerException.
                    final boolean canScrollHorizontally = getLayoutManager()
                            .canScrollHorizontally();
                    final boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    boolean startScroll = false;

                    // Example with slop 8 on a list that scrolls vertically only: dx=20 and dy=5
                    // skip this block, and dy=5 fails the vertical test, so the move is not
                    // intercepted. With dy=12 it is intercepted.
                    if (canScrollHorizontally && Math.abs(dx) > mTouchSlop) {
                        // On a horizontal-only list, a move such as dx=10, dy=30 is mostly
                        // vertical, so it is not claimed.
                        if (Math.abs(dx) < Math.abs(dy) && !canScrollVertically) {
                            startScroll = false;
                        } else {
                            startScroll = true;
                        }
                    }
                    // When both axes scroll, exceeding the slop on either one is enough, whichever
                    // direction dominates.
                    if (canScrollVertically && Math.abs(dy) > mTouchSlop) {
                        if (Math.abs(dy) < Math.abs(dx) && !canScrollHorizontally) {
                            startScroll = false;
                        } else {
                            startScroll = true;
                        }
                    }

                    if (startScroll) {
                        // The base class then runs its own intercept logic on this move.
                        return super.onInterceptTouchEvent(event);
                    }
                    return false;

                } else {
                    // Defer to RecyclerView's intercept but no need to check axes
                    return super.onInterceptTouchEvent(event);
                }
        }
        // Defer to RecyclerView's intercept
        return super.onInterceptTouchEvent(event);
    }
}
