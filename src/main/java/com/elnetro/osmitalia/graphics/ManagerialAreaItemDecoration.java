/*
 * Adds the same pixel offset to all four sides of every item in a RecyclerView. Neighbouring items
 * are therefore separated by twice the offset, for example 8 px gives a 16 px gap and 8 px at the
 * list edges.
 */
package com.elnetro.osmitalia.graphics;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ManagerialAreaItemDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public ManagerialAreaItemDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public ManagerialAreaItemDecoration(@NonNull Context context, int itemOffsetId) {
        // Converts a dimension resource id to whole pixels for the main constructor.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever the base call put into outRect.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }

}
