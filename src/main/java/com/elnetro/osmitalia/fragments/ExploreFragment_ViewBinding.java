/*
 * Assigns ExploreFragment's three bound view fields from the inflated layout, where
 * Utils.findRequiredViewAsType requires each view to exist with the given type, and sets them back
 * to null on unbind.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class ExploreFragment_ViewBinding implements Unbinder {
    private ExploreFragment target;

    public ExploreFragment_ViewBinding(ExploreFragment target, View source) {
        this.target = target;

        target.frameExploreContainer = Utils.findRequiredViewAsType(source, R.id.frame_layout_explore_container, "field 'frameExploreContainer'", FrameLayout.class);
        target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.explore_parent_layout, "field 'mParentLayout'", RelativeLayout.class);
        target.mContainerProgress = Utils.findRequiredViewAsType(source, R.id.container_progress, "field 'mContainerProgress'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ExploreFragment target = this.target;
        // Because target is cleared on the first call, a second unbind throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frameExploreContainer = null;
        target.mParentLayout = null;
        target.mContainerProgress = null;
    }
}
