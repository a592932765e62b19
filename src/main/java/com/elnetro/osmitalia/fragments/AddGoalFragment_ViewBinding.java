/*
 * Binds AddGoalFragment's add-goal layout to the view with ID linear_add_goal, failing with an
 * exception naming the field if it is missing or not a LinearLayout, and nulls it on unbind.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class AddGoalFragment_ViewBinding implements Unbinder {
  private AddGoalFragment target;

  public AddGoalFragment_ViewBinding(AddGoalFragment target, View source) {
    this.target = target;

    target.mAddGoalLayout = Utils.findRequiredViewAsType(source, R.id.linear_add_goal, "field 'mAddGoalLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AddGoalFragment target = this.target;
    // Unbinding twice throws because the target reference is dropped the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddGoalLayout = null;
  }
}
