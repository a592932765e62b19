/*
 * Binds three views of a CurrentGoalFragment layout to the fragment's fields when it is built, and
 * sets those fields back to null in unbind. findRequiredViewAsType throws with the field's name
 * when an id is missing or has another type.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class CurrentGoalFragment_ViewBinding implements Unbinder {
  private CurrentGoalFragment target;

  public CurrentGoalFragment_ViewBinding(CurrentGoalFragment target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.goals_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mSwitchAllReminder = Utils.findRequiredViewAsType(source, R.id.switch_goal_reminder_overview, "field 'mSwitchAllReminder'", Switch.class);
    target.mRVcurrentGoals = Utils.findRequiredViewAsType(source, R.id.current_goals_RV, "field 'mRVcurrentGoals'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CurrentGoalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any second unbind throws.
    this.target = null;

    target.mRefreshLayout = null;
    target.mSwitchAllReminder = null;
    target.mRVcurrentGoals = null;
  }
}
