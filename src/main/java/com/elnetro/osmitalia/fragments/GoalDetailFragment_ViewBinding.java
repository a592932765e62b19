/*
 * Binds GoalDetailFragment's views: the constructor looks up 22 views by id in the inflated layout
 * and assigns each to a field of the fragment, and unbind nulls those same 22 fields. The field
 * list covers a RecyclerView, a scroll view, a swipe-to-refresh layout, progress views, a
 * thumbnail area, a player container and a set of minimized-player controls. A field added to the
 * fragment with a binding must be added both here and in unbind, or it will be left unassigned or
 * will keep its view after unbinding.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class GoalDetailFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fragment's fields; it is cleared on unbind.
   */
  private GoalDetailFragment target;

  /**
   * Lookups use the view passed in as source, so it must be the fragment's inflated layout and
   * contain every id below.
   */
  public GoalDetailFragment_ViewBinding(GoalDetailFragment target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws if the id is missing or the view cannot be cast to
    // the given class, so a layout change that removes or retypes one of these views fails here at
    // bind time.
    target.mRvDetailGoal = Utils.findRequiredViewAsType(source, R.id.RV_detail_goal, "field 'mRvDetailGoal'", RecyclerView.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.goal_linear_layout_parent, "field 'mLinearLayout'", LinearLayout.class);
    target.containerProgress = Utils.findRequiredViewAsType(source, R.id.container_progress, "field 'containerProgress'", RelativeLayout.class);
    target.mScrollGoalDetail = Utils.findRequiredViewAsType(source, R.id.goal_detail_nested_scroll, "field 'mScrollGoalDetail'", ScrollView.class);
    // The linear_under_video_bar view is bound as a LinearLayout, so the layout must declare it
    // with that type.
    target.mVideoViewGoalDetail = Utils.findRequiredViewAsType(source, R.id.linear_under_video_bar, "field 'mVideoViewGoalDetail'", LinearLayout.class);
    target.mImageThumbnail = Utils.findRequiredViewAsType(source, R.id.image_goal_thumbail, "field 'mImageThumbnail'", ImageView.class);
    target.mTextGoalDuration = Utils.findRequiredViewAsType(source, R.id.text_goal_duration, "field 'mTextGoalDuration'", TextView.class);
    // The field name and its layout id differ, so a search for one will not find the other.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.goal_swipeeee, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mTextProgressNumber = Utils.findRequiredViewAsType(source, R.id.text_progress_number, "field 'mTextProgressNumber'", TextView.class);
    target.mGoalProgressBar = Utils.findRequiredViewAsType(source, R.id.goal_progress_bar, "field 'mGoalProgressBar'", ProgressBar.class);
    target.minimizedLayout = Utils.findRequiredViewAsType(source, R.id.minimizedLayout, "field 'minimizedLayout'", RelativeLayout.class);
    target.minimizedLessonTv = Utils.findRequiredViewAsType(source, R.id.minimizedLessonTv, "field 'minimizedLessonTv'", TextView.class);
    target.minimizedCourseTv = Utils.findRequiredViewAsType(source, R.id.minimizedCourseTv, "field 'minimizedCourseTv'", TextView.class);
    target.minimizedPlay = Utils.findRequiredViewAsType(source, R.id.minimizedPlay, "field 'minimizedPlay'", ImageView.class);
    target.minimizedClose = Utils.findRequiredViewAsType(source, R.id.minimizedClose, "field 'minimizedClose'", ImageView.class);
    target.closeSlider = Utils.findRequiredViewAsType(source, R.id.goal_close_slider, "field 'closeSlider'", ImageView.class);
    target.playerContainer = Utils.findRequiredViewAsType(source, R.id.goal_video_player_container, "field 'playerContainer'", FrameLayout.class);
    target.mTextRouteTitle = Utils.findRequiredViewAsType(source, R.id.text_goal_route_title, "field 'mTextRouteTitle'", TextView.class);
    target.mRelativeParent = Utils.findRequiredViewAsType(source, R.id.goal_relative_parent, "field 'mRelativeParent'", RelativeLayout.class);
    target.mThumbnailLayout = Utils.findRequiredViewAsType(source, R.id.goal_thumbnail_layout, "field 'mThumbnailLayout'", RelativeLayout.class);
    // This field is typed as a SeekBar, so the minimized_progress_bar view in the layout must be a
    // SeekBar.
    target.mMinimizedProgressBar = Utils.findRequiredViewAsType(source, R.id.minimized_progress_bar, "field 'mMinimizedProgressBar'", SeekBar.class);
    target.mMinimizedThumbnail = Utils.findRequiredViewAsType(source, R.id.smallThumbnail, "field 'mMinimizedThumbnail'", ImageView.class);
  }

  @Override
  public void unbind() {
    GoalDetailFragment target = this.target;
    // A second call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means a repeat call fails at the check above instead of nulling
    // the fields again.
    this.target = null;

    target.mRvDetailGoal = null;
    target.mLinearLayout = null;
    target.containerProgress = null;
    target.mScrollGoalDetail = null;
    target.mVideoViewGoalDetail = null;
    target.mImageThumbnail = null;
    target.mTextGoalDuration = null;
    target.swipeRefreshLayout = null;
    target.mTextProgressNumber = null;
    target.mGoalProgressBar = null;
    target.minimizedLayout = null;
    target.minimizedLessonTv = null;
    target.minimizedCourseTv = null;
    target.minimizedPlay = null;
    target.minimizedClose = null;
    target.closeSlider = null;
    target.playerContainer = null;
    target.mTextRouteTitle = null;
    target.mRelativeParent = null;
    target.mThumbnailLayout = null;
    target.mMinimizedProgressBar = null;
    target.mMinimizedThumbnail = null;
  }
}
