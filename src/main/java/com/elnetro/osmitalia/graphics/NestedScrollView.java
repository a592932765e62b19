package com.elnetro.osmitalia.graphics;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scroll view of the test screen, inflated from XML.
 */
public class NestedScrollView extends CustomNestedScrollView {

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
