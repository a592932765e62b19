/*
 * Connects GoalOverviewFragment's five annotated view fields to views in an inflated layout and
 * releases them again. The constructor looks up each view by ID in source with
 * Utils.findRequiredViewAsType, which throws if a view is absent or has another type. unbind nulls
 * the same fields and the stored target.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class GoalOverviewFragment_ViewBinding implements Unbinder {
  private GoalOverviewFragment target;

  public GoalOverviewFragment_ViewBinding(GoalOverviewFragment target, View source) {
    this.target = target;

    target.mTvGoalDeadline = Utils.findRequiredViewAsType(source, R.id.textView_goal_overview_deadline, "field 'mTvGoalDeadline'", TextView.class);
    target.mTvGoalTime = Utils.findRequiredViewAsType(source, R.id.textView_goal_overview_time, "field 'mTvGoalTime'", TextView.class);
    target.mTvGoal = Utils.findRequiredViewAsType(source, R.id.textView_overview_goal, "field 'mTvGoal'", TextView.class);
    target.mGoalReminderSwitch = Utils.findRequiredViewAsType(source, R.id.switch_goal_reminder_overview, "field 'mGoalReminderSwitch'", Switch.class);
    target.mButtonContinue = Utils.findRequiredViewAsType(source, R.id.button_goal_confirm, "field 'mButtonContinue'", Button.class);
  }

  @Override
  public void unbind() {
    GoalOverviewFragment target = this.target;
    // Unbinding works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvGoalDeadline = null;
    target.mTvGoalTime = null;
    target.mTvGoal = null;
    target.mGoalReminderSwitch = null;
    target.mButtonContinue = null;
  }
}
