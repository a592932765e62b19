/*
 * Binds five views of SearchLessonsFragment's inflated layout to its fields by id and nulls them
 * again on unbind; a missing view or a wrong view type fails at bind time.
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

public class SearchLessonsFragment_ViewBinding implements Unbinder {
  private SearchLessonsFragment target;

  /**
   * Each lookup throws if the id is absent from the source view or has a different type, so the
   * bound fields are non-null once the constructor returns.
   */
  public SearchLessonsFragment_ViewBinding(SearchLessonsFragment target, View source) {
    this.target = target;

    target.rvLessons = Utils.findRequiredViewAsType(source, R.id.RV_lessons, "field 'rvLessons'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.lessons_swipe_refresh, "field 'swipeRefreshLayout'", CustomSwipeToRefresh.class);
    target.mNoResultFound = Utils.findRequiredViewAsType(source, R.id.no_result_found_lessons, "field 'mNoResultFound'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.cnst_search_lessons, "field 'rootLayout'", ConstraintLayout.class);
    target.bottomProgressBar = Utils.findRequiredViewAsType(source, R.id.bottom_progress_bar_load, "field 'bottomProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SearchLessonsFragment target = this.target;
    // A second unbind throws, because the first call already nulled the target reference; after a
    // successful unbind every bound field of the fragment is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvLessons = null;
    target.swipeRefreshLayout = null;
    target.mNoResultFound = null;
    target.rootLayout = null;
    target.bottomProgressBar = null;
  }
}
