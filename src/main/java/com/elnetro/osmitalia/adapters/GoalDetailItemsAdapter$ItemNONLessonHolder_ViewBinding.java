/*
 * Finds the six child views of a non-lesson row by resource id and stores them on an
 * ItemNONLessonHolder, then sets them back to null on unbind. This row has no duration text.
 * unbind may be called once per binding, because a second call finds target null and throws.
 */
package com.elnetro.osmitalia.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class GoalDetailItemsAdapter$ItemNONLessonHolder_ViewBinding implements Unbinder {
  private GoalDetailItemsAdapter.ItemNONLessonHolder target;

  public GoalDetailItemsAdapter$ItemNONLessonHolder_ViewBinding(GoalDetailItemsAdapter.ItemNONLessonHolder target,
      View source) {
    this.target = target;

    // Any id missing from the inflated layout makes the matching lookup throw, with the quoted
    // field name in the message.
    target.mViewLineAbove = Utils.findRequiredView(source, R.id.view_line_above_not_lesson, "field 'mViewLineAbove'");
    target.mViewLineBelow = Utils.findRequiredView(source, R.id.view_line_below_not_lesson, "field 'mViewLineBelow'");
    target.mImageViewCheck = Utils.findRequiredViewAsType(source, R.id.goal_detail_not_lesson_img, "field 'mImageViewCheck'", ImageView.class);
    // The title uses the same id as the lesson row's title, so the non-lesson layout must also
    // contain goal_detail_lesson_title.
    target.mTvLessonTitle = Utils.findRequiredViewAsType(source, R.id.goal_detail_lesson_title, "field 'mTvLessonTitle'", TextView.class);
    target.mDownloadNonLessonImage = Utils.findRequiredViewAsType(source, R.id.goal_detail_not_lesson_download, "field 'mDownloadNonLessonImage'", ImageView.class);
    target.mCircularProgressBarNonLesson = Utils.findRequiredViewAsType(source, R.id.downloadProgressBarGoalNonLesson, "field 'mCircularProgressBarNonLesson'", CircularProgressBar.class);
  }

  @Override
  public void unbind() {
    GoalDetailItemsAdapter.ItemNONLessonHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first lets a second unbind fail at the null check.
    this.target = null;

    target.mViewLineAbove = null;
    target.mViewLineBelow = null;
    target.mImageViewCheck = null;
    target.mTvLessonTitle = null;
    target.mDownloadNonLessonImage = null;
    target.mCircularProgressBarNonLesson = null;
  }
}
