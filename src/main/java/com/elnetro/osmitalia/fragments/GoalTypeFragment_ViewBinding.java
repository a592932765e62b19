/*
 * Binds the goal list RecyclerView and the Continue button of a GoalTypeFragment layout into its
 * fields by id and class, and nulls them on unbind.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class GoalTypeFragment_ViewBinding implements Unbinder {
  private GoalTypeFragment target;

  public GoalTypeFragment_ViewBinding(GoalTypeFragment target, View source) {
    this.target = target;

    target.mGoalTypeRV = Utils.findRequiredViewAsType(source, R.id.RV_goal, "field 'mGoalTypeRV'", RecyclerView.class);
    target.mButtonContinue = Utils.findRequiredViewAsType(source, R.id.button_goal_type_next, "field 'mButtonContinue'", Button.class);
  }

  @Override
  public void unbind() {
    GoalTypeFragment target = this.target;
    // A binding can be cleared once; a second call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGoalTypeRV = null;
    target.mButtonContinue = null;
  }
}
