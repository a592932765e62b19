/*
 * Binds the five views of the course search screen into a SearchCoursesFragment by resource id and
 * clears them again on unbind. Each lookup throws an IllegalStateException if its id is missing
 * from the inflated layout or the view has another type, and unbind may run only once per binding.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.CustomSwipeToRefresh;

public class SearchCoursesFragment_ViewBinding implements Unbinder {
  private SearchCoursesFragment target;

  /**
   * ButterKnife.bind calls this constructor with the fragment's inflated view as source, so the
   * fields below are set before initList reads them.
   */
  public SearchCoursesFragment_ViewBinding(SearchCoursesFragment target, View source) {
    this.target = target;

    target.rvCourses = Utils.findRequiredViewAsType(source, R.id.RV_courses, "field 'rvCourses'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.courses_swipe_refresh, "field 'swipeRefreshLayout'", CustomSwipeToRefresh.class);
    target.mNoResultFound = Utils.findRequiredViewAsType(source, R.id.no_result_found_courses, "field 'mNoResultFound'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.cnst_search_courses, "field 'rootLayout'", ConstraintLayout.class);
    target.bottomProgressBar = Utils.findRequiredViewAsType(source, R.id.bottom_progress_bar_load, "field 'bottomProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SearchCoursesFragment target = this.target;
    // Guards against a second unbind, and the target is dropped before the view fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvCourses = null;
    target.swipeRefreshLayout = null;
    target.mNoResultFound = null;
    target.rootLayout = null;
    target.bottomProgressBar = null;
  }
}
