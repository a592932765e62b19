/*
 * Binds the goals screen's parent layout and progress overlay of a GoalsFragment by id and class,
 * and nulls them on unbind so the fragment holds no destroyed views.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class GoalsFragment_ViewBinding implements Unbinder {
  private GoalsFragment target;

  public GoalsFragment_ViewBinding(GoalsFragment target, View source) {
    this.target = target;

    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.goalsParentLayout, "field 'parentLayout'", RelativeLayout.class);
    target.goalsContainerProgress = Utils.findRequiredViewAsType(source, R.id.container_progress, "field 'goalsContainerProgress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    GoalsFragment target = this.target;
    // Unbinding twice throws because the target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentLayout = null;
    target.goalsContainerProgress = null;
  }
}
