/*
 * Linear layout manager whose smooth scrolls run at an adjustable pace. Each
 * smoothScrollToPosition call builds a new smooth scroller that gets its direction from this
 * layout manager. The scroller scales the default time per pixel by speed.
 */
package com.elnetro.osmitalia.graphics;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class VariableScrollSpeedLinearLayoutManager extends LinearLayoutManager {

    /**
     * Multiplier on milliseconds per pixel, so values above 1 slow scrolling and values below 1
     * speed it up.
     */
    private float speed;

    public VariableScrollSpeedLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout, float speed) {
        super(context, orientation, reverseLayout);
        this.speed = speed;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Nullable
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction toward the target comes from this layout manager, which accounts for
                // its orientation and reverse layout.
                return VariableScrollSpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Example: speed 2 doubles the time spent on each pixel, so a scroll over the same
                // distance takes twice as long.
                return super.calculateSpeedPerPixel(displayMetrics) * speed;
            }
        };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
