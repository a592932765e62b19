/*
 * Implements ButterKnife's Unbinder for MyCoursesFragment. The constructor looks up the view
 * pager, the tab layout and two relative layouts by id in the given view and assigns them to the
 * fragment's fields. A lookup fails when a view is missing or has the wrong type. unbind sets the
 * four fields to null and works only once.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.google.android.material.tabs.TabLayout;

public class MyCoursesFragment_ViewBinding implements Unbinder {
  private MyCoursesFragment target;

  public MyCoursesFragment_ViewBinding(MyCoursesFragment target, View source) {
    this.target = target;

    // The quoted field name appears in the error that is thrown when this id cannot be found.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager_myCourses, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout_myCourses, "field 'mTabLayout'", TabLayout.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.courses_parent_layout, "field 'parentLayout'", RelativeLayout.class);
    target.containerProgress = Utils.findRequiredViewAsType(source, R.id.container_progress, "field 'containerProgress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MyCoursesFragment target = this.target;
    // target is cleared on the first call, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabLayout = null;
    target.parentLayout = null;
    target.containerProgress = null;
  }
}
