/*
 * Looks up 25 views of CourseDetailFragment by ID in its layout and stores them in the fragment's
 * fields: title, thumbnails, minimized-player controls, like, favourite, share and download
 * layouts, the video player container, a ViewPager with its TabLayout, the coordinator and the app
 * bar. unbind sets every one of those fields back to null and breaks the link to the fragment.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class CourseDetailFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from the constructor until unbind; null afterwards means the bindings are
   * already cleared.
   */
  private CourseDetailFragment target;

  public CourseDetailFragment_ViewBinding(CourseDetailFragment target, View source) {
    this.target = target;

    // Each lookup is required: an ID absent from the layout, or bound to a view of a different
    // class, stops the constructor with an exception naming the field. Any layout used with this
    // fragment must therefore contain all 25 views.
    target.tvTrainingTitle = Utils.findRequiredViewAsType(source, R.id.courseTitle, "field 'tvTrainingTitle'", TextView.class);
    target.courseDetailMain = Utils.findRequiredViewAsType(source, R.id.detailFragmentMain, "field 'courseDetailMain'", RelativeLayout.class);
    target.closeSlider = Utils.findRequiredViewAsType(source, R.id.closeSlider, "field 'closeSlider'", ImageView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.minimizedPlay = Utils.findRequiredViewAsType(source, R.id.minimizedPlay, "field 'minimizedPlay'", ImageView.class);
    target.minimizedClose = Utils.findRequiredViewAsType(source, R.id.minimizedClose, "field 'minimizedClose'", ImageView.class);
    target.likeImage = Utils.findRequiredViewAsType(source, R.id.likeImage, "field 'likeImage'", ImageView.class);
    target.smallThumbnail = Utils.findRequiredViewAsType(source, R.id.smallThumbnail, "field 'smallThumbnail'", ImageView.class);
    target.favouriteImage = Utils.findRequiredViewAsType(source, R.id.favouriteImage, "field 'favouriteImage'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpagerCourses, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    // The minimized progress bar is fetched as a SeekBar, so the view with this ID must be a
    // SeekBar or one of its subclasses, or the type check throws.
    target.minimized_progress_bar = Utils.findRequiredViewAsType(source, R.id.minimized_progress_bar, "field 'minimized_progress_bar'", SeekBar.class);
    target.likeLayout = Utils.findRequiredViewAsType(source, R.id.likeLayout, "field 'likeLayout'", LinearLayout.class);
    target.buttonAnteprima = Utils.findRequiredViewAsType(source, R.id.buttonAnteprima, "field 'buttonAnteprima'", Button.class);
    target.tvLikeCount = Utils.findRequiredViewAsType(source, R.id.tvLikeCount, "field 'tvLikeCount'", TextView.class);
    target.minimizedLessonTv = Utils.findRequiredViewAsType(source, R.id.minimizedLessonTv, "field 'minimizedLessonTv'", TextView.class);
    target.minimizedCourseTv = Utils.findRequiredViewAsType(source, R.id.minimizedCourseTv, "field 'minimizedCourseTv'", TextView.class);
    target.favouriteLayout = Utils.findRequiredViewAsType(source, R.id.favouriteLayout, "field 'favouriteLayout'", RelativeLayout.class);
    target.shareLayout = Utils.findRequiredViewAsType(source, R.id.shareLayout, "field 'shareLayout'", RelativeLayout.class);
    target.downloadAllLayout = Utils.findRequiredViewAsType(source, R.id.downloadAllLayout, "field 'downloadAllLayout'", LinearLayout.class);
    target.playerContainer = Utils.findRequiredViewAsType(source, R.id.video_player_container, "field 'playerContainer'", FrameLayout.class);
    target.thumbnailLayout = Utils.findRequiredViewAsType(source, R.id.allThumbnail, "field 'thumbnailLayout'", RelativeLayout.class);
    target.minimizedLayout = Utils.findRequiredViewAsType(source, R.id.minimizedLayout, "field 'minimizedLayout'", RelativeLayout.class);
    // The field name and the ID differ here: coordinatorLayout takes the view with ID sligingTest.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.sligingTest, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // The AppBarLayout comes from course_detail_app_bar_scroll_Area; the ID's casing must match
    // the layout's exactly.
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.course_detail_app_bar_scroll_Area, "field 'mAppBarLayout'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    CourseDetailFragment target = this.target;
    // Clearing target first makes a repeated unbind fail at once instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the fragment's hold on the old view tree; code in the fragment
    // that reads these fields after unbind gets null.
    target.tvTrainingTitle = null;
    target.courseDetailMain = null;
    target.closeSlider = null;
    target.thumbnail = null;
    target.minimizedPlay = null;
    target.minimizedClose = null;
    target.likeImage = null;
    target.smallThumbnail = null;
    target.favouriteImage = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.minimized_progress_bar = null;
    target.likeLayout = null;
    target.buttonAnteprima = null;
    target.tvLikeCount = null;
    target.minimizedLessonTv = null;
    target.minimizedCourseTv = null;
    target.favouriteLayout = null;
    target.shareLayout = null;
    target.downloadAllLayout = null;
    target.playerContainer = null;
    target.thumbnailLayout = null;
    target.minimizedLayout = null;
    target.coordinatorLayout = null;
    target.mAppBarLayout = null;
  }
}
