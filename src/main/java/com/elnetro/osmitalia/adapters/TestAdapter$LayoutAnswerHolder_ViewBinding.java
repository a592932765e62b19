/*
 * Connects the views of a reviewed-question row to the fields of TestAdapter.LayoutAnswerHolder,
 * and later clears them. The constructor looks up each view by id in the row and casts it to the
 * field's type. unbind drops the holder reference first, then sets every field to null, and may
 * run only once.
 */
package com.elnetro.osmitalia.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class TestAdapter$LayoutAnswerHolder_ViewBinding implements Unbinder {
  private TestAdapter.LayoutAnswerHolder target;

  public TestAdapter$LayoutAnswerHolder_ViewBinding(TestAdapter.LayoutAnswerHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing from the
    // row or the view has a different type, so the row layout must contain all five ids with
    // matching view types.
    target.mTextRightAnswer = Utils.findRequiredViewAsType(source, R.id.text_question_answered_right_answer, "field 'mTextRightAnswer'", TextView.class);
    target.mTextWrongAnswer = Utils.findRequiredViewAsType(source, R.id.text_question_answered_wrong_answer, "field 'mTextWrongAnswer'", TextView.class);
    target.mTextQuestionTitle = Utils.findRequiredViewAsType(source, R.id.text_question_answered_title, "field 'mTextQuestionTitle'", TextView.class);
    target.mTestLinear = Utils.findRequiredViewAsType(source, R.id.layout_answered, "field 'mTestLinear'", LinearLayout.class);
    target.mLinearWrongAnswer = Utils.findRequiredViewAsType(source, R.id.linear_wrong_answer, "field 'mLinearWrongAnswer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TestAdapter.LayoutAnswerHolder target = this.target;
    // A second unbind finds target already null and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextRightAnswer = null;
    target.mTextWrongAnswer = null;
    target.mTextQuestionTitle = null;
    target.mTestLinear = null;
    target.mLinearWrongAnswer = null;
  }
}
