/*
 * Finds the four views GoalCompanyTypeFragment binds by id in its inflated layout and assigns them
 * to the fragment's fields; unbind sets the same fields back to null. ButterKnife.bind in the
 * fragment's onCreateView is what triggers the lookup.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class GoalCompanyTypeFragment_ViewBinding implements Unbinder {
  private GoalCompanyTypeFragment target;

  /**
   * Each lookup fails with an exception if the id is absent from source or the view is not of the
   * stated class.
   */
  public GoalCompanyTypeFragment_ViewBinding(GoalCompanyTypeFragment target, View source) {
    this.target = target;

    target.mCompanyGoalTypeRV = Utils.findRequiredViewAsType(source, R.id.RV_company_goal, "field 'mCompanyGoalTypeRV'", RecyclerView.class);
    target.mButtonContinue = Utils.findRequiredViewAsType(source, R.id.button_company_goal_type_next, "field 'mButtonContinue'", Button.class);
    target.mTvNoResultFound = Utils.findRequiredViewAsType(source, R.id.tvNoResultGoalCompany, "field 'mTvNoResultFound'", TextView.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.company_goal_linear_layout, "field 'mLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GoalCompanyTypeFragment target = this.target;
    // A second unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCompanyGoalTypeRV = null;
    target.mButtonContinue = null;
    target.mTvNoResultFound = null;
    target.mLinearLayout = null;
  }
}
