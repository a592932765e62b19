/*
 * Implements ButterKnife's Unbinder for ManagerialAreaFragment. The constructor finds the four
 * bound views in the inflated layout by id and writes them into the fragment's fields. unbind sets
 * those fields back to null, and the binding can be cleared only once.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.BetterRecyclerView;
import com.elnetro.osmitalia.graphics.CustomSwipeToRefresh;

public class ManagerialAreaFragment_ViewBinding implements Unbinder {
  private ManagerialAreaFragment target;

  public ManagerialAreaFragment_ViewBinding(ManagerialAreaFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted field name is used in
    // that error message.
    target.managerialSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.explore_swipe_layout, "field 'managerialSwipeRefresh'", CustomSwipeToRefresh.class);
    target.mNoResultText = Utils.findRequiredViewAsType(source, R.id.no_result_found, "field 'mNoResultText'", TextView.class);
    target.managerialRV = Utils.findRequiredViewAsType(source, R.id.explore_managerial_area_RV, "field 'managerialRV'", BetterRecyclerView.class);
    target.imgScrollDown = Utils.findRequiredViewAsType(source, R.id.img_arrow_scroll, "field 'imgScrollDown'", ImageView.class);
  }

  @Override
  public void unbind() {
    ManagerialAreaFragment target = this.target;
    // A second unbind throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.managerialSwipeRefresh = null;
    target.mNoResultText = null;
    target.managerialRV = null;
    target.imgScrollDown = null;
  }
}
