/*
 * Binds eight views from a GoalTimeFragment layout into the fragment's fields when constructed,
 * and clears them again on unbind. The constructor resolves each field by view id and expected
 * class from the source view, so a layout without one of these ids, or with a view of another
 * class, fails at bind time rather than later. The binding keeps its target only until unbind.
 * unbind must be called at most once per binding.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class GoalTimeFragment_ViewBinding implements Unbinder {
  private GoalTimeFragment target;

  /**
   * Must run after the layout is inflated, since every lookup searches the given source view;
   * assignment order does not matter because the lookups are independent.
   */
  public GoalTimeFragment_ViewBinding(GoalTimeFragment target, View source) {
    this.target = target;

    target.mSeekbarDeadline = Utils.findRequiredViewAsType(source, R.id.seekbar_goal_deadline, "field 'mSeekbarDeadline'", SeekBar.class);
    target.mSeekbarStudyTime = Utils.findRequiredViewAsType(source, R.id.seekbar_goal_study_time, "field 'mSeekbarStudyTime'", SeekBar.class);
    target.mHintBoxStudyTime = Utils.findRequiredViewAsType(source, R.id.linear_hintbox_study_time, "field 'mHintBoxStudyTime'", RelativeLayout.class);
    target.mHintBoxDeadline = Utils.findRequiredViewAsType(source, R.id.linear_hintbox_deadline, "field 'mHintBoxDeadline'", RelativeLayout.class);
    target.mTextViewStudyTime = Utils.findRequiredViewAsType(source, R.id.textView_study_time, "field 'mTextViewStudyTime'", TextView.class);
    target.mTextViewDeadline = Utils.findRequiredViewAsType(source, R.id.textView_deadline, "field 'mTextViewDeadline'", TextView.class);
    target.mButtonContinue = Utils.findRequiredViewAsType(source, R.id.button_goal_time_next, "field 'mButtonContinue'", Button.class);
    target.mTvSliderWeeklyTime = Utils.findRequiredViewAsType(source, R.id.text_slider_weekly_time, "field 'mTvSliderWeeklyTime'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field nulled first, so a second unbind finds null
    // and throws instead of clearing twice.
    GoalTimeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the view references the fragment held, and after this point the
    // fragment must not touch them.
    target.mSeekbarDeadline = null;
    target.mSeekbarStudyTime = null;
    target.mHintBoxStudyTime = null;
    target.mHintBoxDeadline = null;
    target.mTextViewStudyTime = null;
    target.mTextViewDeadline = null;
    target.mButtonContinue = null;
    target.mTvSliderWeeklyTime = null;
  }
}
