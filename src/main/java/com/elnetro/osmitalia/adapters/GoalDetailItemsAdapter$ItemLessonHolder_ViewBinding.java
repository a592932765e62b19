/*
 * Finds the seven child views of a lesson row by resource id and stores them in the public fields
 * of an ItemLessonHolder, then sets those fields back to null on unbind. The constructor has to
 * run before the holder reads its view fields. unbind works once per binding, because it clears
 * target and a second call then throws.
 */
package com.elnetro.osmitalia.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class GoalDetailItemsAdapter$ItemLessonHolder_ViewBinding implements Unbinder {
  private GoalDetailItemsAdapter.ItemLessonHolder target;

  /**
   * Each lookup throws an exception that names the field if the id is missing from the row layout.
   * A layout that drops any of these ids therefore makes the holder fail to build.
   */
  public GoalDetailItemsAdapter$ItemLessonHolder_ViewBinding(GoalDetailItemsAdapter.ItemLessonHolder target, View source) {
    this.target = target;

    target.mViewLineAbove = Utils.findRequiredView(source, R.id.view_line_above_lesson, "field 'mViewLineAbove'");
    target.mViewLineBelow = Utils.findRequiredView(source, R.id.view_line_below_lesson, "field 'mViewLineBelow'");
    target.mImageViewCheck = Utils.findRequiredViewAsType(source, R.id.goal_detail_lesson_img, "field 'mImageViewCheck'", ImageView.class);
    target.mTvLessonTitle = Utils.findRequiredViewAsType(source, R.id.goal_detail_lesson_title, "field 'mTvLessonTitle'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.goal_detail_lesson_time, "field 'mTvDuration'", TextView.class);
    target.mDownloadLessonImage = Utils.findRequiredViewAsType(source, R.id.goal_detail_lesson_download, "field 'mDownloadLessonImage'", ImageView.class);
    target.mCircularProgressBarLesson = Utils.findRequiredViewAsType(source, R.id.downloadProgressBarGoalLesson, "field 'mCircularProgressBarLesson'", CircularProgressBar.class);
  }

  @Override
  public void unbind() {
    GoalDetailItemsAdapter.ItemLessonHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind stops at the null check above
    // instead of nulling the fields again.
    this.target = null;

    target.mViewLineAbove = null;
    target.mViewLineBelow = null;
    target.mImageViewCheck = null;
    target.mTvLessonTitle = null;
    target.mTvDuration = null;
    target.mDownloadLessonImage = null;
    target.mCircularProgressBarLesson = null;
  }
}
