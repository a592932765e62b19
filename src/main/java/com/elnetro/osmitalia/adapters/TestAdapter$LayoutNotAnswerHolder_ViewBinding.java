/*
 * Looks up the title, the answers radio group and the outer layout of an unanswered-question row
 * by id and stores them in TestAdapter.LayoutNotAnswerHolder; unbind later sets those fields back
 * to null. The binding holds the holder only until unbind, which throws if called a second time.
 */
package com.elnetro.osmitalia.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class TestAdapter$LayoutNotAnswerHolder_ViewBinding implements Unbinder {
  private TestAdapter.LayoutNotAnswerHolder target;

  public TestAdapter$LayoutNotAnswerHolder_ViewBinding(TestAdapter.LayoutNotAnswerHolder target,
      View source) {
    this.target = target;

    target.mQuestionTitle = Utils.findRequiredViewAsType(source, R.id.text_question_not_answered_title, "field 'mQuestionTitle'", TextView.class);
    // This view must be a RadioGroup in the layout; TestAdapter fills it with one RadioButton per
    // answer each time the row is bound.
    target.mRadioGroupAnswers = Utils.findRequiredViewAsType(source, R.id.radio_group_question_not_answered, "field 'mRadioGroupAnswers'", RadioGroup.class);
    target.mTestLinear = Utils.findRequiredViewAsType(source, R.id.layout_not_answered, "field 'mTestLinear'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TestAdapter.LayoutNotAnswerHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQuestionTitle = null;
    target.mRadioGroupAnswers = null;
    target.mTestLinear = null;
  }
}
