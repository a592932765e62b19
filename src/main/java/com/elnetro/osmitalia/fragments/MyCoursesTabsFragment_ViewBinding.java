/*
 * Implements ButterKnife's Unbinder for MyCoursesTabsFragment. The constructor finds the course
 * list, the swipe-refresh layout and the no-result text by id and writes them into the fragment.
 * unbind sets them to null, and a second unbind throws.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.CustomSwipeToRefresh;

public class MyCoursesTabsFragment_ViewBinding implements Unbinder {
  private MyCoursesTabsFragment target;

  public MyCoursesTabsFragment_ViewBinding(MyCoursesTabsFragment target, View source) {
    this.target = target;

    // Throws with the quoted field name if the id is absent or the view is not a RecyclerView.
    target.tabsRV = Utils.findRequiredViewAsType(source, R.id.RVtabs, "field 'tabsRV'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.courses_swipe_refresh, "field 'swipeRefreshLayout'", CustomSwipeToRefresh.class);
    target.mNoResultFound = Utils.findRequiredViewAsType(source, R.id.no_result_found_courses, "field 'mNoResultFound'", TextView.class);
  }

  @Override
  public void unbind() {
    MyCoursesTabsFragment target = this.target;
    // The first unbind sets target to null, so a repeat call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabsRV = null;
    target.swipeRefreshLayout = null;
    target.mNoResultFound = null;
  }
}
